/*
 * Drives a form's own account or category picker: it clicks the form's select row, runs queued
 * main-looper work so the picker dialog appears, lays out the picker's list, and clicks the row
 * whose name text matches the label exactly.
 */
package com.soltarex.jombudget.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;

/** Picks an account or category in the template and recurring forms through their own pickers. */
final class FormPicks {
    private FormPicks() {}

    /** Taps the form's row (accountSelect / categorySelect), then the picker row with this label. */
    static void pick(AppCompatActivity form, int selectRow, String tag, String label) {
        form.findViewById(selectRow).performClick();
        // The click only posts the dialog show, so the main looper is idled to let the fragment
        // commit before findFragmentByTag looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = (RecyclerView) picker.getDialog().findViewById(R.id.recycler_with_header_view);
        // A RecyclerView binds no child rows until it is measured and laid out, and only rows that
        // fit in the 480x4000 box are bound and searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.list_trans_acc_name)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching this line means no bound row's name matched, so the helper fails with the label
        // it was looking for.
        throw new AssertionError("no row " + label);
    }
}
