/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), which is not served
 * here. The stand-in ads never load, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
