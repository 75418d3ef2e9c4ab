/*
 * Checks that the interstitial screen closes itself when no ad is shown: after setup, idling the
 * main looper runs whatever work setup posted, and the activity must then be finishing.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    @Test
    public void finishesWhenNoAdLoads() {
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
