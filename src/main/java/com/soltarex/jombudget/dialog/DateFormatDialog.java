/*
 * Shows the date formats from DateUtils.getAllDateFormats as a single-choice list and reports the
 * chosen index to the fragment set as this dialog's target. The stored preference sets the checked
 * row when the dialog is built. Tapping a row only moves selectedIndex. OK sends the index to
 * onDateFormatSelected, and Cancel closes the dialog without any callback.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.DateUtils;

import java.util.Arrays;
import java.util.List;

public class DateFormatDialog extends DialogFragment {
    private DateFormatListener listener;
    private AppPreferences preferenceHelper;

    /**
     * Position in the getAllDateFormats order. It starts from AppPreferences.getDate and changes
     * with each row tap.
     */
    private int selectedIndex;

    // No Args Constructor
    public DateFormatDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // The target fragment must implement DateFormatListener, or this cast throws.
        listener = (DateFormatListener) getTargetFragment();

        preferenceHelper = new AppPreferences(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        // Reading the preference here means each rebuild of the dialog starts from the stored
        // index rather than from an earlier, unconfirmed tap.
        if(preferenceHelper != null)
            selectedIndex = preferenceHelper.getDate();

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.select_dateFormat));

        List<String> dateFormatItems = Arrays.asList(DateUtils.getAllDateFormats());

        final ArrayAdapter<String> dateFormatAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice);

        for (String dateFormat : dateFormatItems)
            dateFormatAdapter.add(dateFormat);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses only; the listener is not told, so the stored format stays as it was.
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // send the selected date index
                listener.onDateFormatSelected(selectedIndex);
            }
        });

        // selectedIndex marks the checked row. Taps update it without closing the dialog, so only
        // OK delivers a value.
        builder.setSingleChoiceItems(dateFormatAdapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        });

        return builder.create();
    }

    public interface DateFormatListener {

        void onDateFormatSelected(int index);
    }
}
