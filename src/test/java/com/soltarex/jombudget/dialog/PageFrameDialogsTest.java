/*
 * Opens the period picker and the account switch on a page fragment and follows their effects on
 * AppPreferences, AppState and the page's callbacks. The custom period runs through two
 * betterpickers date dialogs, one for the start and one for the end, found by the tag
 * TAG_DATEPICKER and driven by pickDate. AppState holds static fields that outlive a test, so
 * setUp resets the current period and the account test sets the selected account itself. The page
 * only counts callbacks, so every assertion on a count is exact.
 */
package com.soltarex.jombudget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Locale;

/** The period picker and the account switch, opened on a page the way BaseFragment opens them. */
@RunWith(RobolectricTestRunner.class)
public class PageFrameDialogsTest {

    public static class Page extends Fragment
            implements IntervalPickerDialog.IntervalListener, AccountPickerDialog.AccountSelectListener {
        /**
         * Count the callbacks, so a refused or cancelled pick shows up as no change.
         */
        int intervalChanges, accountChanges;

        @Override
        public void onIntervalChanged() {
            intervalChanges++;
        }

        @Override
        public void onAccountSelected() {
            accountChanges++;
        }
    }

    private AppCompatActivity activity;
    private Page page;
    private FragmentManager fm;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        page = new Page();
        fm.beginTransaction().add(page, "page").commitNow();
        // Reset on every run, because the static period would otherwise carry over from an earlier
        // test.
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, Calendar.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private void pickDate(int year, int month, int day) {
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) fm.findFragmentByTag("TAG_DATEPICKER");
        // Months count from 0, so 2 comes out as Mar in the stored strings. The done button then
        // confirms the pick.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void periodPickerSetsACustomRange() {
        IntervalPickerDialog dialog = new IntervalPickerDialog();
        dialog.setTargetFragment(page, 310);
        dialog.show(fm, "DIALOG_INTERVAL_V");
        fm.executePendingTransactions();
        ListView options = ((AlertDialog) dialog.getDialog()).getListView();
        // Option 6 is the custom range, as getInterval returning 6 at the end confirms.
        options.performItemClick(options.getChildAt(6), 6, 6);
        fm.executePendingTransactions();

        // A start whose end picker is cancelled is dropped when the option is chosen again.
        pickDate(2024, 0, 1);
        ((CalendarDatePickerDialogFragment) fm.findFragmentByTag("TAG_DATEPICKER")).getView()
                .findViewById(com.codetroopers.betterpickers.R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        // After the cancelled end, choosing the option again restarts with a start picker.
        options.performItemClick(options.getChildAt(6), 6, 6);
        fm.executePendingTransactions();

        // An end before the start is refused and nothing is stored.
        pickDate(2024, 2, 15);
        // The end picker stays open after the error, so the next pickDate is an end date again.
        pickDate(2024, 2, 1);
        AppPreferences prefs = new AppPreferences(activity);
        // The refused pair stores nothing, so the first stored value stays empty, and the page
        // gets no onIntervalChanged.
        assertEquals("", prefs.getCustomDateRange()[0]);
        assertEquals(0, page.intervalChanges);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error dialog must be dismissed before the date picker can be used again.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        pickDate(2024, 2, 31);
        // The stored strings use the dd-MMM-yyyy form.
        assertArrayEquals(new String[]{"15-Mar-2024", "31-Mar-2024"}, prefs.getCustomDateRange());
        assertEquals(6, prefs.getInterval());
        // Element 3 of the shared period holds the chosen option as text.
        assertEquals("6", AppState.currentPeriod[3]);
        assertEquals(1, page.intervalChanges);
        // The interval 6 labels give the start and end in yyyy-MM-dd form, then a display label
        // joining the two stored strings.
        assertArrayEquals(new String[]{"2024-03-15", "2024-03-31", "15-Mar-2024 - 31-Mar-2024"},
                new AppHelper(activity).getDateRangeLabels(6, 0, 0));
    }

    @Test
    public void accountSwitchChangesTheCurrentAccount() {
        AppState.selectedAccountId = 0;
        Bundle extras = new Bundle();
        extras.putInt("ACCOUNT_PARAM_KEY", AppState.selectedAccountId);
        AccountPickerDialog dialog = new AccountPickerDialog();
        dialog.setTargetFragment(page, 310);
        dialog.setArguments(extras);
        dialog.show(fm, "DIALOG_INTERVAL_V");
        fm.executePendingTransactions();
        ShadowLooper.idleMainLooper();

        RecyclerView list = dialog.getDialog().findViewById(com.soltarex.jombudget.R.id.image_recycler);
        // The three rows are all accounts followed by the two seeded accounts.
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        assertNotNull(row);
        // Row 2 matches index 2 of getSummaries, which is Saving.
        row.itemView.performClick();

        LedgerEntry saving = new AppHelper(activity).getSummaries().get(2);
        assertEquals("Saving", saving.getCode());
        assertEquals((int) saving.getId(), AppState.selectedAccountId);
        AppPreferences prefs = new AppPreferences(activity);
        // The choice is saved in preferences as well as AppState, under the same key the account
        // map uses.
        assertEquals(saving.getId(), prefs.getAccountMap().get("PEARLTECH_EBUDGET_KEY_ACCOUNT"));
        assertEquals("Saving", AppState.actionBarTitle);
        // The subtitle shows the string the dialog builds for Saving, which is (0.00) in this
        // fresh database.
        assertEquals("(0.00)", AppState.actionBarSubtitle);
        assertEquals(1, page.accountChanges);
    }
}
