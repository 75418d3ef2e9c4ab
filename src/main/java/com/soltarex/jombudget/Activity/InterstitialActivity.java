/*
 * Exists only to show one full-screen ad and then close. onCreate starts loading an interstitial,
 * and the listener shows it once it has loaded. The activity finishes when the ad is closed or
 * fails to load, which returns the user to the caller.
 */
package com.soltarex.jombudget.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltarex.jombudget.R;

public class InterstitialActivity extends Activity {

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        // Create an interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_home_footer));

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad
        interstitialAd.loadAd(adRequest);

        // Set an AdListener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Without these finish calls, the user would be left on this otherwise empty
                // screen.
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    private void showAd() {
        // The isLoaded check keeps show from being called on an ad that is not ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
