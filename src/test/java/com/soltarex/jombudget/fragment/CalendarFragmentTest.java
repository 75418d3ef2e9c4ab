/*
 * Tests for the home calendar tab in Robolectric. Each test writes transaction rows straight into
 * the database, hosts a CalendarFragment inside MainActivity, lays out its grid by hand and taps
 * cells. It then reads the cell texts, the day table and any started intents. setUp fixes the
 * currency preferences, sets account 1 as selected and opens the writable database. Rows must be
 * inserted, and makePro called where needed, before open(), so the fragment's first load sees
 * them. tearDown restores the default locale, clears recorded billing items and resets the
 * database, so no state carries into the next test.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.ProLicenseActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.adapter.CalendarAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The home calendar tab: the current month's grid, its day table and the day actions. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default locale is captured when the test object is built, so tearDown can put it back
     * after a test that switches to a Monday-first locale.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Dates are written to tt_ddt and looked up in CalendarAdapter.dates with this pattern, so
     * cell lookups only match when the grid stores its dates the same way.
     */
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
    private SQLiteDatabase db;
    private MainActivity activity;
    private CalendarFragment calendar;
    private int expenseCategory;
    private int incomeCategory;

    @Before
    public void setUp() {
        AppPreferences preferences = new AppPreferences(app);
        preferences.setCurrencyDefaultCode("MYR");
        preferences.setCurrencySymbol("RM");
        // Account 1 matches the tt_account value that add() always writes, so a single-account
        // view sees every seeded row.
        AppState.selectedAccountId = 1;
        AppState.currentPeriod = new String[0];
        LedgerEntry currency = new LedgerEntry();
        currency.setCurrency("RM");
        currency.setNotes("MYR");
        // The currency symbol goes in the entry's currency field and the code in its notes,
        // mirroring the preferences set above, so amounts come out prefixed with "RM".
        new AccountDao(app).updateAllCurrency(currency);
        // Any category of the right type will do, so the first one returned for each type supplies
        // the ids used by add().
        expenseCategory = new CategoryDao(app).getCategories("E").get(0).getId();
        incomeCategory = new CategoryDao(app).getCategories("I").get(0).getId();
        db = WalletDbHelper.getInstance(app).getWritableDatabase();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    /**
     * Inserts a transaction on account 1 with the given type, amount, category and yyyy-MM-dd
     * date, bypassing the app's own save path.
     */
    private void add(String type, double amount, String date, int category) {
        db.execSQL("INSERT INTO CC_TRANSACTION(tt_amount, tt_category, tt_account, tt_type, tt_ddt) VALUES (?,?,1,?,?)",
                new Object[]{amount, category, type, date});
    }

    /** Pro, as bought: the billing stand-in reports the pro item and the upgrade screen records it. */
    private void makePro() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        IInAppBillingService.Stub.recordOwnedItem(app.getPackageName(), "inapp_finex_pro"); // ProLicenseActivity.PRO_SKU
        // setup() drives the upgrade screen through its lifecycle, and idling the main looper lets
        // its queued work finish before the calendar is opened.
        Robolectric.buildActivity(ProLicenseActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        calendar = new CalendarFragment();
        // commitNow attaches the fragment at once, so calendar.getView() is non-null when the
        // helpers below run.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, calendar).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /** A day of this month that is not today (today starts out selected). */
    private String otherDay() {
        Calendar day = Calendar.getInstance();
        // On the 10th this picks the 11th, and on any other day it picks the 10th. Both exist in
        // every month, so the result is always in the current month and never today.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10);
        return iso.format(day.getTime());
    }

    private GridView grid() {
        View root = calendar.getView();
        // Views are not laid out on their own here. An exact 1080 by 6000 measure gives the grid
        // room to create a child view for every cell, so getChildAt can reach any day.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return (GridView) root.findViewById(R.id.gridview);
    }

    private View cell(String date) {
        // The index in CalendarAdapter.dates is used both as the adapter position and as the child
        // index, which holds because the freshly laid-out grid starts at its first item.
        int position = CalendarAdapter.dates.indexOf(date);
        assertTrue(date + " not in the grid", position >= 0);
        return grid().getChildAt(position);
    }

    private void tap(String date) {
        grid().performItemClick(cell(date), CalendarAdapter.dates.indexOf(date), 0);
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) calendar.getView().findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDayTotalsOnTheirDayAndTheDayTable() {
        String day = otherDay();
        add("I", 100, day, incomeCategory);
        add("E", 40, day, expenseCategory);
        add("E", 20, day, expenseCategory);
        makePro();
        open();

        View cell = cell(day);
        // substring(8) takes the day digits and parsing drops the leading zero. For example,
        // "2024-03-05" yields "5", the way the cell label shows it.
        assertEquals(String.valueOf(Integer.parseInt(day.substring(8))), text(cell, R.id.calTvDate));
        assertEquals("100.00", text(cell, R.id.calTvIncome));
        // The two expense rows, 40 and 20, add up to 60.00 on the cell.
        assertEquals("60.00", text(cell, R.id.calTvExpense));

        tap(day);
        assertEquals(day, text(R.id.calendarTvCurrentDate));
        assertEquals("1", text(R.id.calendarTableCountIncome));
        assertEquals("RM 100.00", text(R.id.calendarTableTotalIncome));
        assertEquals("2", text(R.id.calendarTableCountExpenses));
        assertEquals("RM 60.00", text(R.id.calendarTableTotalExpenses));
        // The average expense is the total divided by the count: 60 / 2 = 30.00.
        assertEquals("RM 30.00", text(R.id.calendarTableAverageExpenses));

        // All accounts: amounts in the main currency's symbol.
        AppState.selectedAccountId = 0;
        // With account 0 selected, onAccountSelected reloads the table across all accounts. The
        // starting amount stays 0.00 because nothing was recorded before that day.
        calendar.onAccountSelected();
        ShadowLooper.idleMainLooper();
        assertEquals("RM 100.00", text(R.id.calendarTableTotalIncome));
        assertEquals("RM 0.00", text(R.id.calendarTableStartingAmount));
    }

    @Test
    public void mondayFirstLocaleShowsEveryDayOfTheMonth() {
        // The UK locale makes weeks start on Monday. Checking the last day of each of 24 months
        // catches a grid that drops trailing days when the first column shifts.
        Locale.setDefault(Locale.UK);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 24; i++) {
            Calendar last = (Calendar) month.clone();
            last.add(Calendar.MONTH, -i);
            // getActualMaximum gives each month's real length. For example, February 2024 gives
            // 29, so the seeded row always falls on the month's last day.
            last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
            add("E", 7, iso.format(last.getTime()), expenseCategory);
        }
        open();

        for (int i = 0; i < 24; i++) {
            month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            assertEquals("7.00", text(cell(iso.format(month.getTime())), R.id.calTvExpense));
            // Going back to day 1 before stepping a month keeps the arithmetic on a day every
            // month has. The next iteration then takes the maximum of the right month.
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, -1);
            // The previous-month control moves the fragment back one month, in step with the
            // expected month computed above.
            calendar.getView().findViewById(R.id.previousMonthLayout).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void secondTapOffersAddAndViewForThatDay() {
        String day = otherDay();
        makePro();
        open();

        tap(day);
        // The first tap selects the day and the second tap on the selected day opens the options
        // list.
        tap(day);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the options starts TransactionActivity with the tapped day as both ends of the
        // range.
        options.getListView().performItemClick(null, 0, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(day, add.getStringExtra("KEY_DATE_FROM_PARAM"));
        assertEquals(day, add.getStringExtra("KEY_DATE_TO_PARAM"));

        // The day is still selected, so one more tap shows the options again, and item 1 opens the
        // transaction list.
        tap(day);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(day, view.getStringExtra("KEY_DATE_FROM_PARAM"));
        // The type extra names both expense and income, joined as shown, so the list covers both
        // kinds for that day.
        assertEquals("E','I", view.getStringExtra("KEY_TYPE_TRANS_PARAM"));
    }

    @Test
    public void dayTapWithoutProOrTrialShowsLicenceDialog() {
        // makePro is never called, so no pro item is recorded. The tap shows the licence dialog
        // and leaves the current-date label empty.
        open();
        tap(otherDay());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("licensePro") instanceof LicenseDialog);
        assertEquals("", text(R.id.calendarTvCurrentDate));
    }
}
