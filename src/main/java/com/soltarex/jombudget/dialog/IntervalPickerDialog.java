package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.p;
import android.support.v7.app.d;

import com.codetroopers.betterpickers.calendardatepicker.b;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.util.DateRangeFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Single-choice list of intervals. The custom option at index 6 opens two date pickers in turn,
 * start then end; every other option applies immediately.
 */
public class IntervalPickerDialog extends p implements b.b_2 {

    private IntervalListener listener;
    private AppPreferences prefs;
    private Calendar startDate, endDate;
    private String type = "";

    // state
    private int stage = 0; // 0: first date, 1: second date

    // interval chosen before the custom dates are picked
    private int intervalIndex = 0;

    /**
     * Returns the saved custom range as an extra bracketed line, or "" when none is saved.
     * Choosing any other interval stores empty strings, which hides it.
     */
    private String rangeText() {
        String[] r = prefs.getCustomDateRange();
        if (r == null || r[0].isEmpty()) return "";
        // Display format for user
        return "\n(" + r[0] + " - " + r[1] + ")";
    }

    /**
     * Each call opens a fresh picker. The same callback receives both the start and the end date,
     * told apart by stage.
     */
    private void showDatePicker() {
        b dp = new b()
                .ae()
                .a(this);
        dp.b(false);
        dp.a(m().f(), "TAG_DATEPICKER");
    }

    /**
     * Shown when the end is not after the start. Retry leaves stage at 1, so the reopened picker
     * supplies the end date again.
     */
    private void showRangeError() {
        new d.a_2(m())
                .a(n().getString(R.string.error))
                .b(n().getString(R.string.error_endDate_earlier))
                .a(false)
                .b(n().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Start over with the start date (reset stage 0)
                        stage = 0;
                        dialog.dismiss();
                    }
                })
                .a(n().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDatePicker();
                    }
                })
                .c();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        prefs = new AppPreferences(m());
        listener = (IntervalListener) k();
        Bundle b = j();
        if (b!= null) {
            type = b.getString("KEY_TYPE_PARAM", "");
    }}
    
    @Override
    public void a(b dialog, int year, int month, int day) {
        // The first pick stores the start and immediately asks for the end.
        if (stage == 0) {
            startDate = Calendar.getInstance();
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

            // The end must be strictly later than the start; an equal date is rejected too.
            if (ed.before(sd) || ed.equals(sd)) {
                showRangeError();
                return;
            }

            // Saved in the display format, the same strings rangeText later shows.
            prefs.setCustomDateRange(fmt.format(startDate.getTime())
                    , fmt.format(endDate.getTime()));
            AppState.calendar = Calendar.getInstance();
            // intervalIndex holds 6 here, set when the custom option was tapped.
            AppState.names = DateRangeFormatter.formatRange(intervalIndex, AppState.calendar);

            // Persist selection
            prefs.setInterval(intervalIndex);

            // Notify listener AFTER dates are saved
            listener.onIntervalChanged();

            a();  // Dismiss the Dialog
        }
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        d.a_2 builder = new d.a_2(m());

        // Build options dynamically
        String[] options;
            options = new String[] {n().getString(
                    R.string.intervalAll),
                    n().getString(R.string.intervalDaily),
                    n().getString(R.string.intervalWeekly),
                    n().getString(R.string.intervalMonthly),
                    n().getString(
                            R.string.intervalMonthlyBasedIncome, String.valueOf(prefs.getInitialDay())),
                    n().getString(R.string.intervalYearly),
                    n().getString(R.string.intervalCustomDate, rangeText())};

        // Pre-select current interval
        int selected = Integer.parseInt(AppState.names[3]);

        builder.a(n().getString(R.string.select_interval));
        builder.b(n().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });


        builder.a(options, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 6 is the position of intervalCustomDate in options. Reordering that array means
                // changing this check.
                if (which == 6) {
                    intervalIndex = which;  // remember for after dates
                    showDatePicker();
                } else {
                    // Clearing the custom range makes rangeText show nothing for it next time.
                    prefs.setCustomDateRange("","");
                    AppState.calendar = Calendar.getInstance();
                    // AppState and preferences are updated before the listener runs, so it sees
                    // the new interval.
                    AppState.names = DateRangeFormatter.formatRange(which, AppState.calendar);
                    prefs.setInterval(which);

                    // Notify listener AFTER dates are saved
                    listener.onIntervalChanged();

                    dialog.dismiss();  // Dismiss the Dialog
                }
            }
        });
        return builder.b();
    }

    public interface IntervalListener {
        public void onIntervalChanged();
    }
}
