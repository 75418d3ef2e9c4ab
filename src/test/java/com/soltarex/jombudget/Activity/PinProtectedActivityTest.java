/*
 * Tests the PIN keypad screen. A PINPROTECTED_REQUESTCODE extra selects its mode: 250 sets a new
 * PIN and 251 removes the stored one. type() presses the digit buttons for each character. Results
 * are read from the password stored in AppPreferences, the latest toast, and the activity's result
 * code and finishing state.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinProtectedActivityTest {

    /**
     * Indexed by digit value, so DIGITS[3] is btn_three.
     */
    private static final int[] DIGITS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    private static PinProtectedActivity start(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinProtectedActivity.class)
                .putExtra("PINPROTECTED_REQUESTCODE", requestCode);
        return Robolectric.buildActivity(PinProtectedActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns a digit character into its index, so '7' gives 7; any character
            // outside 0-9 would index out of range.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    @Test
    public void settingAPinNeedsTheSameFourDigitsTwice() {
        PinProtectedActivity activity = start(250);
        type(activity, "12");
        // Typing 12, pressing back and then typing 345 leaves 1345 as the first entry, because
        // back drops the 2; 5678 is then a wrong confirmation, so pinProtectedFalse is shown and
        // nothing is stored.
        activity.findViewById(R.id.btn_back).performClick();
        type(activity, "345");
        type(activity, "5678");
        assertEquals(activity.getString(R.string.pinProtectedFalse), ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences.getPassword());
        assertFalse(activity.isFinishing());

        // After a failed confirmation the screen starts over, so the PIN must again be entered
        // twice before it is saved.
        type(activity, "1345");
        type(activity, "1345");
        assertEquals("1345", preferences.getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removingThePinChecksTheOldOne() {
        preferences.setPassword("2468");
        PinProtectedActivity activity = start(251);
        // A wrong old PIN leaves the stored one unchanged and keeps the screen open; only the
        // matching PIN clears it and finishes with RESULT_OK.
        type(activity, "2469");
        assertEquals(activity.getString(R.string.pinProtectedMismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("2468", preferences.getPassword());
        assertFalse(activity.isFinishing());

        type(activity, "2468");
        assertEquals("", preferences.getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
