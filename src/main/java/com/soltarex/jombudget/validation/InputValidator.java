/*
 * Static text-view checks used before saving; isValid and hasText give the same answer as
 * isFilled.
 */
package com.soltarex.jombudget.validation;

import android.widget.TextView;

/**
 * Checks on form fields before a save.
 */
public class InputValidator {

    /**
     * True when the view holds text other than blanks.
     */
    public static boolean isFilled(TextView view) {
        // trim drops every character up to and including the space, so a view holding only tabs or
        // line breaks also counts as empty.
        return view.getText().toString().trim().length() > 0;
    }

    public static boolean isValid(TextView view) {
        return isFilled(view);
    }

    public static boolean hasText(TextView view) {
        return isFilled(view);
    }
}
