/*
 * Tests for the home summary tab. AppState.calendar is pinned to 15 March 2024, AsyncTasks run
 * inline, and transactions, budgets and recurring entries are seeded with raw SQL.
 * CalendarPagerFragment is then hosted in MainActivity, and the HomeSummaryFragment whose ARG_POS
 * argument matches a page number is found among the fragment manager's fragments. Each found page
 * is measured and laid out by hand so its RecyclerView rows exist. The tests cover period
 * balances, the budget row, income and expense taps, approving a pending recurring entry, and the
 * first-run tutorial. tearDown resets the database.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dialog.RecurringDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.pager.CalendarPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The home summary tab: CalendarPagerFragment paging HomeSummaryFragment (March 2024 is page 500). */
@RunWith(RobolectricTestRunner.class)
public class HomeSummaryFragmentTest {

    private Context context;
    private SQLiteDatabase db;
    private MainActivity activity;
    private int expenseCategory;
    private int incomeCategory;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Running AsyncTasks inline makes every load finish before the next line, so the
        // assertions see loaded values.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppPreferences preferences = new AppPreferences(context);
        preferences.setCurrencyDefaultCode("MYR");
        preferences.setCurrencySymbol("RM");
        // Tutorial 2 starts disabled so its overlay stays out of most tests. The last test turns
        // it back on.
        preferences.setTutorialEnabled(2, false);
        // Pinning the calendar to March 2024 ties page 500 to March and page 501 to April.
        AppState.calendar = new GregorianCalendar(2024, Calendar.MARCH, 15);
        AppState.currentPeriod = new String[0];
        AppState.selectedAccountId = 1;
        preferences.setAccountId(1);
        LedgerEntry currency = new LedgerEntry();
        currency.setCurrency("RM");
        currency.setNotes("MYR");
        new AccountDao(context).updateAllCurrency(currency);
        expenseCategory = new CategoryDao(context).getCategories("E").get(0).getId();
        incomeCategory = new CategoryDao(context).getCategories("I").get(0).getId();
        db = WalletDbHelper.getInstance(context).getWritableDatabase();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Like the calendar test's helper, but tt_inout is also written as given. Ordinary rows pass
     * an empty string.
     */
    private void add(String type, double amount, String date, int category, String inout) {
        db.execSQL("INSERT INTO CC_TRANSACTION(tt_amount, tt_category, tt_account, tt_type, tt_inout, tt_ddt) VALUES (?,?,1,?,?,?)",
                new Object[]{amount, category, type, inout, date});
    }

    private void openSummary() {
        activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, new CalendarPagerFragment()).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private View page(int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only summary pages carry the ARG_POS argument, so a page is matched by its position,
            // not by its order in the list.
            if (fragment instanceof HomeSummaryFragment && fragment.getArguments().getInt("ARG_POS") == position) {
                View view = fragment.getView();
                // A 1080 by 4000 exact measure and layout makes the page's RecyclerView create its
                // rows, so row() can reach them with getChildAt.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 4000);
                return view;
            }
        }
        // Reached when the pager never created the requested page.
        throw new AssertionError("no page " + position);
    }

    private static View row(View page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void periodShowsOpeningBalanceIncomeExpenseAndBalance() {
        add("I", 500, "2024-02-10", incomeCategory, "");
        add("E", 200, "2024-02-11", expenseCategory, "");
        add("I", 100, "2024-03-02", incomeCategory, "");
        add("E", 150, "2024-03-03", expenseCategory, "");
        // This type T row of 40 counts in none of the figures below. The opening balance is
        // February's 500 - 200 = 300. March shows income 100 and expense 150, and its balance is
        // 300 + 100 - 150 = 250.
        add("T", 40, "2024-03-04", expenseCategory, "0");
        openSummary();

        View march = page(500);
        assertEquals("March 2024", text(march, R.id.display_current_date));
        assertEquals("RM 300.00", text(march, R.id.summary_remaining_total));
        assertEquals("RM 100.00", text(march, R.id.summary_balance_cincome));
        assertEquals("RM 150.00", text(march, R.id.summary_balance_cexpenses));
        assertEquals("RM 250.00", text(march, R.id.summary_balance_total));

        // Clicking next moves the pager to 501. April opens with March's closing 250 and has no
        // income.
        march.findViewById(R.id.nextMonthLayout).performClick();
        assertEquals(501, ((ViewPager) activity.findViewById(R.id.pagerMain)).getCurrentItem());
        View april = page(501);
        assertEquals("April 2024", text(april, R.id.display_current_date));
        assertEquals("RM 250.00", text(april, R.id.summary_remaining_total));
        assertEquals("RM 0.00", text(april, R.id.summary_balance_cincome));
        assertEquals("RM 250.00", text(april, R.id.summary_balance_total));
    }

    @Test
    public void budgetRowShowsSpentAgainstLimitAndListsItsTransactions() {
        // The budget's category column holds the category id as a string, with a limit of 500.
        db.execSQL("INSERT INTO CC_BUDGET(bg_category, bg_name, bg_amount, bg_time) VALUES (?, 'Food', 500, 2)",
                new Object[]{String.valueOf(expenseCategory)});
        add("E", 150, "2024-03-03", expenseCategory, "");
        // The April row falls outside March, so March's spent amount stays 150 and 500 - 150
        // leaves 350.
        add("E", 99, "2024-04-03", expenseCategory, "");
        openSummary();

        View march = page(500);
        assertEquals("RM 500.00", text(march, R.id.summary_budget_total_amount));
        assertEquals("RM 150.00", text(march, R.id.summary_budget_spent_amount));
        assertEquals("RM 350.00", text(march, R.id.summary_budget_remains_amount));

        // Row 1 is the budget row. Tapping it opens the transaction list filtered to the budget's
        // category, the expense type and a range starting on 1 March.
        row(march, 1).performClick();
        Intent intent = nextStarted();
        assertEquals(TransactionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(expenseCategory), intent.getStringExtra("A_TRANSACTION_PARAM_KEY"));
        assertEquals("2024-03-01", intent.getStringExtra("KEY_DATE_FROM_PARAM"));
        assertEquals("E", intent.getStringExtra("KEY_TYPE_TRANS_PARAM"));
    }

    @Test
    public void budgetRowWithoutBudgetsShowsNoRecord() {
        openSummary();
        // With no budget rows, the tap starts nothing and shows a dialog with the no-record
        // message instead.
        row(page(500), 1).performClick();
        assertNull(nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.budget_no_record),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void incomeTapOpensThePeriodsIncomeOrSaysNoData() {
        add("I", 100, "2024-03-02", incomeCategory, "");
        openSummary();

        page(500).findViewById(R.id.incomeLayout).performClick();
        Intent intent = nextStarted();
        assertEquals(TransactionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("I", intent.getStringExtra("KEY_TYPE_TRANS_PARAM"));
        assertEquals("2024-03-01", intent.getStringExtra("KEY_DATE_FROM_PARAM"));
        assertEquals("2024-03-31", intent.getStringExtra("KEY_DATE_TO_PARAM"));
        // The income list covers all of March, 1 to 31, and gets the selected account id as a
        // string.
        assertEquals("1", intent.getStringExtra("KEY_ACCOUNT_PARAM"));

        page(500).findViewById(R.id.expenseLayout).performClick();
        // There are no expenses in March, so the expense tap toasts the no-data message and starts
        // nothing.
        assertNull(nextStarted());
        assertEquals(context.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void approvingPendingEntryStoresItsTransactionAndMovesTheCounts() {
        // Recurring rule 7 charges 75 as an expense, and one entry for it on 5 March is stored
        // with status 0. The page counts it as 1 pending and 0 approved.
        db.execSQL("INSERT INTO CC_RECURRING(RR_ID, RR_ACCOUNT, RR_AMOUNT, RR_TYPE, RR_CATEGORY, RR_NOTES, RR_MDT) VALUES (7, 1, 75, 'E', ?, 'Rent', 0)",
                new Object[]{expenseCategory});
        db.execSQL("INSERT INTO CC_RECURRING_TRANS(RT_RECURRINGID, RT_STATUS, RT_CDT, RT_MDT, RT_DDT) VALUES (7, 0, 0, 0, '2024-03-05')");
        openSummary();
        assertEquals("1", text(page(500), R.id.recurringPendingText));
        assertEquals("0", text(page(500), R.id.recurringApprovedText));

        page(500).findViewById(R.id.recurringPending).performClick();
        ShadowLooper.idleMainLooper();
        RecurringDialog dialog = (RecurringDialog) activity.getSupportFragmentManager().findFragmentByTag("recurringDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.recycler_with_header_view);
        // The dialog's list is measured and laid out by hand so its first row, with the approve
        // button, exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.getChildAt(0).findViewById(R.id.rApproveBtn).performClick();
        ShadowLooper.idleMainLooper();

        // Approving stores a transaction that copies the rule's account, category, type and
        // amount, and links it back through TT_RECURRINGID 7.
        Cursor stored = db.rawQuery("SELECT tt_account, tt_category, tt_type, tt_amount, TT_RECURRINGID FROM CC_TRANSACTION", null);
        assertTrue(stored.moveToFirst());
        assertEquals(1, stored.getInt(0));
        assertEquals(expenseCategory, stored.getInt(1));
        assertEquals("E", stored.getString(2));
        assertEquals(75, stored.getDouble(3), 0.001);
        assertEquals(7, stored.getInt(4));
        Cursor entry = db.rawQuery("SELECT RT_STATUS FROM CC_RECURRING_TRANS", null);
        assertTrue(entry.moveToFirst());
        // The entry's status changes from 0 to 2. The same page then shows 0 pending and 1
        // approved without being reopened.
        assertEquals(2, entry.getInt(0));
        assertEquals("0", text(page(500), R.id.recurringPendingText));
        assertEquals("1", text(page(500), R.id.recurringApprovedText));
    }

    @Test
    public void addButtonAndFirstRunTutorialOpenTheForm() {
        new AppPreferences(context).setTutorialEnabled(2, true);
        openSummary();
        // Opening the summary with the tutorial enabled turns its flag off and adds a
        // TapTargetView to the window.
        assertTrue(!new AppPreferences(context).isTutorialEnabled(2));
        assertNotNull(findTapTarget(activity.getWindow().getDecorView()));

        page(500).findViewById(R.id.fab_summary).performClick();
        assertEquals(TransactionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree. It returns the first TapTargetView found, or null when
     * the tree holds none.
     */
    private static TapTargetView findTapTarget(View view) {
        if (view instanceof TapTargetView) {
            return (TapTargetView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TapTargetView found = findTapTarget(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
