/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which is not served
 * here. An ad request carries nothing: no ad is ever loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
