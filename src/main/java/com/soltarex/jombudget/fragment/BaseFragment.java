package com.soltarex.jombudget.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dialog.AccountPickerDialog;
import com.soltarex.jombudget.dialog.IntervalPickerDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.util.PeriodStepper;

import java.util.Calendar;

/**
 * Base Fragment class.
 */
public class BaseFragment extends android.support.v4.app.Fragment
        implements AccountPickerDialog.AccountSelectListener,
        IntervalPickerDialog.IntervalListener {

    protected AdView adView;
    protected boolean loaded = false;
    protected TextView currentDateText;
    protected RelativeLayout previousMonthLayout;
    protected RelativeLayout nextMonthLayout;
    protected AppPreferences appPreferences;
    protected SharedPreferences preferences;
    protected AppHelper appHelper;
    // appHelper's role under the names CalendarFragment and TransactionListFragment use; each
    // sets its own.
    protected AppHelper licenseManager, valueFormatter;
    protected boolean useTransferFormat;

    public BaseFragment() {
    }

    /**
     * The calendar is created once and shared through AppState. AppState.currentPeriod holds the period
     * labels: index 2 is the text shown and index 3 is the range type as a string. Type "0" clears
     * indexes 0 and 1. Without existing names, the labels are built with range type 3.
     */
    protected void initDate() {
        if (AppState.calendar == null) {
            AppState.calendar = Calendar.getInstance();
        }

        if (AppState.currentPeriod != null && AppState.currentPeriod.length > 0) {
            if (AppState.currentPeriod[3].equals("0")) {
                AppState.currentPeriod[0] = "";
                AppState.currentPeriod[1] = "";
            }
            currentDateText.setText(AppState.currentPeriod[2]);

        } else {
            AppState.currentPeriod = DateRangeFormatter.formatRange(3, AppState.calendar);
            currentDateText.setText(AppState.currentPeriod[2]);
        }
    }

    /**
     * The flip animation starts before the period changes, so the new label is set while the flip
     * is running.
     */
    protected void moveToPrevious() {
        // Set the animation to play on the view.
        android.animation.AnimatorSet mFlipAnimation = (android.animation.AnimatorSet) android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.flip);
        mFlipAnimation.setTarget(currentDateText);
        mFlipAnimation.start();

        // Step the period backward and update the display.
        PeriodStepper.stepBackward();
        updateDateDisplay();
    }

    protected void moveToNext() {
        // Set the animation to play on the view.
        android.animation.AnimatorSet mFlipAnimation = (android.animation.AnimatorSet) android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.flip);
        mFlipAnimation.setTarget(currentDateText);
        mFlipAnimation.start();

        // Step the period forward and update the display.
        PeriodStepper.stepForward();
        updateDateDisplay();
    }

    protected void updateDateDisplay() {
        // The range type is re-read from names[3], and 0 is used when it is null. names itself
        // must already be set, as initDate ensures.
        AppState.currentPeriod = DateRangeFormatter.formatRange(AppState.currentPeriod[3] != null ? Integer.parseInt(AppState.currentPeriod[3]) : 0, AppState.calendar);
        currentDateText.setText(AppState.currentPeriod[2]);
    }

    protected void showAccountDialog() {
        Bundle extras = new Bundle();
        // AppState.selectedAccountId is passed as the picker's current selection.
        extras.putInt("ACCOUNT_PARAM_KEY", AppState.selectedAccountId);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        AccountPickerDialog aListDialog = new AccountPickerDialog();
        aListDialog.setTargetFragment(this, 310);
        aListDialog.setArguments(extras);
        // Both pickers share request code 310 and the same fragment tag.
        aListDialog.show(fm, "DIALOG_INTERVAL_V");
    }

    protected void showIntervalDialog() {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        IntervalPickerDialog aListDialog = new IntervalPickerDialog();
        aListDialog.setTargetFragment(this, 310);
        aListDialog.show(fm, "DIALOG_INTERVAL_V");
    }

    protected void updateHeader() {
        if (AppState.actionBarTitle != null && !AppState.actionBarTitle.isEmpty()) {
            ((MainActivity)getActivity()).setHeaderText(true,
                    AppState.actionBarTitle,
                    AppState.actionBarSubtitle);
        }
    }

    /**
     * No-op defaults, so subclasses override only the callbacks they use.
     */
    @Override
    public void onAccountSelected() {

    }

    @Override
    public void onIntervalChanged() {

    }

    @Override
    public void onResume() {
        // The ad view can be null on screens without ads. Here it is called after super, while the
        // two overrides below call it before super.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
