/*
 * Lets the user choose the reporting interval from seven options, and for the custom option a
 * start and an end date. A plain choice clears the stored custom range, recomputes
 * AppState.currentPeriod for the current time, saves the interval and notifies the target
 * fragment. The custom choice at index 6 runs a two-step date flow instead. showDatePicker opens a
 * calendar picker whose result comes back to onDateSet, where stage decides whether the date is
 * the start or the end. The range, period and interval are saved and the listener is called only
 * after a valid end date.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntervalPickerDialog extends DialogFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

    private IntervalListener listener;
    private AppPreferences prefs;
    private Calendar startDate, endDate;
    private String type = "";

    // state
    private int stage = 0; // 0: first date, 1: second date

    // interval chosen before the custom dates are picked
    private int intervalIndex = 0;

    /**
     * Builds the suffix for the custom option label. It is empty when no range is stored or the
     * stored start is empty. Otherwise it is a new line followed by both dates, so a stored start
     * S and end E give "(S - E)".
     */
    private String rangeText() {
        String[] r = prefs.getCustomDateRange();
        if (r == null || r[0].isEmpty()) return "";
        // Display format for user
        return "\n(" + r[0] + " - " + r[1] + ")";
    }

    /**
     * The picker is not cancelable, so the user cannot back out between the two date steps. Each
     * picked date returns through onDateSet on this fragment.
     */
    private void showDatePicker() {
        CalendarDatePickerDialogFragment dp = new CalendarDatePickerDialogFragment()
                .setThemeLight()
                .setOnDateSetListener(this);
        dp.setCancelable(false);
        dp.show(getActivity().getSupportFragmentManager(), "TAG_DATEPICKER");
    }

    /**
     * Shown when the end date is not after the start. Retry reopens the picker while stage stays
     * 1, so the next date is again taken as the end. Cancel sets stage back to 0 and closes
     * without reopening the picker.
     */
    private void showRangeError() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.error_endDate_earlier))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Start over with the start date (reset stage 0)
                        stage = 0;
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDatePicker();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(getActivity());
        // The target fragment must implement IntervalListener, or this cast throws
        // ClassCastException.
        listener = (IntervalListener) getTargetFragment();
        Bundle b = getArguments();
        if (b!= null) {
            type = b.getString("KEY_TYPE_PARAM", "");
    }}
    
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
        // The first call stores the start date and immediately opens the picker again for the end
        // date.
        if (stage == 0) {
            startDate = Calendar.getInstance();
            // Calendar.set replaces only year, month and day; the time-of-day fields keep the
            // moment when getInstance was called.
            startDate.set(year, month, day);
            stage++;
            showDatePicker();
            return;
        }
        if (stage == 1) {
            endDate = Calendar.getInstance();
            endDate.set(year, month, day);
            // sanity check
            DateFormat fmt = com.soltarex.jombudget.icons.DateUtils.getDisplayDateFormat();

            Date sd = startDate.getTime();
            Date ed = endDate.getTime();

            // An end date equal to or before the start is rejected, and nothing is saved.
            if (ed.before(sd) || ed.equals(sd)) {
                showRangeError();
                return;
            }

            // Both dates are stored as text in the format from DateUtils.getDisplayDateFormat.
            prefs.setCustomDateRange(fmt.format(startDate.getTime())
                    , fmt.format(endDate.getTime()));
            AppState.calendar = Calendar.getInstance();
            // intervalIndex is 6 here, set when the custom option was chosen.
            AppState.currentPeriod = DateRangeFormatter.formatRange(intervalIndex, AppState.calendar);

            // Persist selection
            prefs.setInterval(intervalIndex);

            // Notify listener AFTER dates are saved
            listener.onIntervalChanged();

            dismiss();  // Dismiss the Dialog
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Build options dynamically
        String[] options;
            // Option order matters: each label's position is the interval index that is saved and
            // passed to formatRange, and index 6 is the custom range. The preselected row is
            // parsed from AppState.currentPeriod[3], so that element must hold the index as
            // digits.
            options = new String[] {getResources().getString(
                    R.string.intervalAll),
                    getResources().getString(R.string.intervalDaily),
                    getResources().getString(R.string.intervalWeekly),
                    getResources().getString(R.string.intervalMonthly),
                    getResources().getString(
                            R.string.intervalMonthlyBasedIncome, String.valueOf(prefs.getInitialDay())),
                    getResources().getString(R.string.intervalYearly),
                    getResources().getString(R.string.intervalCustomDate, rangeText())};

        // Pre-select current interval
        int selected = Integer.parseInt(AppState.currentPeriod[3]);

        builder.setTitle(getResources().getString(R.string.select_interval));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });


        // which is the index of the tapped option. For 0 to 5 everything is saved at once. For 6
        // the dialog stays open while the date pickers run, and onDateSet dismisses it after the
        // end date is accepted.
        builder.setSingleChoiceItems(options, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 6) {
                    intervalIndex = which;  // remember for after dates
                    stage = 0;
                    showDatePicker();
                } else {
                    // Clearing the custom range makes rangeText return an empty suffix next time.
                    prefs.setCustomDateRange("","");
                    AppState.calendar = Calendar.getInstance();
                    AppState.currentPeriod = DateRangeFormatter.formatRange(which, AppState.calendar);
                    prefs.setInterval(which);

                    // Notify listener AFTER dates are saved
                    listener.onIntervalChanged();

                    dialog.dismiss();  // Dismiss the Dialog
                }
            }
        });
        return builder.create();
    }

    public interface IntervalListener {
        public void onIntervalChanged();
    }
}
