/*
 * Checks that InputValidator treats a field as filled only when its text holds something besides
 * blanks, run under Robolectric so real EditText and TextView objects can be built without a
 * device.
 */
package com.soltarex.jombudget.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void aFieldCountsAsFilledOnlyWithTextOtherThanBlanks() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        assertFalse(InputValidator.isFilled(field));
        field.setText("   ");
        assertFalse(InputValidator.isValid(field));
        // A leading blank is allowed as long as other text follows it.
        field.setText(" 12.50");
        assertTrue(InputValidator.isFilled(field));
        assertTrue(InputValidator.isValid(field));

        TextView label = new TextView(RuntimeEnvironment.getApplication());
        assertFalse(InputValidator.hasText(label));
        label.setText("Food");
        assertTrue(InputValidator.hasText(label));
    }
}
