/*
 * Drives MyAppWidgetProvider the way a launcher would under Robolectric. setUp seeds two accounts
 * in different currencies, a MYR-to-USD rate and dated transactions, and each test then places a
 * widget through ShadowAppWidgetManager. tap clicks a button on the rendered view and replays the
 * last recorded broadcast into a new provider object. assertShown reads the income, expense and
 * account texts of the widget named by widgetId, which a test can reassign to inspect another
 * placed widget. TestDb.reset drops the database after each test, so the seeds start clean.
 */
package com.soltarex.jombudget.Widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The home-screen widget as the launcher drives it: placed, its buttons tapped, updated again. */
@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        // The US locale fixes the decimal point in strings such as RM 100.00 and the digits
        // written by addTransaction's date format.
        Locale.setDefault(Locale.US);
        AppPreferences prefs = new AppPreferences(context);
        prefs.setCurrencyDefaultCode("MYR");
        prefs.setCurrencySymbol("RM");
        SQLiteDatabase db = WalletDbHelper.getInstance(context).getWritableDatabase();
        db.execSQL("INSERT INTO CC_CONVERSION (CV_BASECURRENCY, CV_CURRENCY, CV_VALUE) VALUES ('MYR', 'USD', '4')");
        // Balances are set directly to Cash 120 MYR and Saving 10 USD. With the rate of 4, the
        // all-accounts balance is 120 + 10 x 4 = 160.
        db.execSQL("UPDATE CC_ACCOUNT SET ac_currency = 'RM', ac_currency_code = 'MYR', ac_amount = 120 WHERE ac_name = 'Cash'");
        db.execSQL("UPDATE CC_ACCOUNT SET ac_currency = '$', ac_currency_code = 'USD', ac_amount = 10 WHERE ac_name = 'Saving'");
        // Today brings Cash income 100, Cash expense 30 and Saving expense 10, and three days back
        // brings Cash income 50 and Saving income 5. The 999 Cash expense forty days back lies
        // outside both the 7- and 30-day periods, so it never reaches a total.
        addTransaction(db, "Cash", "I", 100, 0);
        addTransaction(db, "Cash", "E", 30, 0);
        addTransaction(db, "Saving", "E", 10, 0);
        addTransaction(db, "Cash", "I", 50, -3);
        addTransaction(db, "Saving", "I", 5, -3);
        addTransaction(db, "Cash", "E", 999, -40);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Robolectric would hand every broadcast to one registered provider object.
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * The category is simply the lowest ct_id and the account is found by name. A negative daysAgo
     * moves the day back, and the day is stored as yyyy-MM-dd text.
     */
    private void addTransaction(SQLiteDatabase db, String account, String type, double amount, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysAgo);
        db.execSQL("INSERT INTO CC_TRANSACTION (tt_amount, tt_category, tt_account, tt_type, tt_ddt) VALUES (?, "
                + "(SELECT MIN(ct_id) FROM CC_CATEGORY), (SELECT ac_id FROM CC_ACCOUNT WHERE ac_name = ?), ?, ?)",
                new Object[]{amount, account, type, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())});
    }

    /** The button's broadcast goes, as on a device, to a new provider object. */
    private void tap(int id) {
        // performClick sends the button's broadcast, which Robolectric records. With the receivers
        // cleared, only the onReceive call below handles it.
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        new MyAppWidgetProvider().onReceive(context, sent.get(sent.size() - 1));
    }

    private void assertShown(String income, String expense, String account) {
        View view = widgets.getViewFor(widgetId);
        assertEquals(income, ((TextView) view.findViewById(R.id.summary_balance_cincome)).getText().toString());
        assertEquals(expense, ((TextView) view.findViewById(R.id.summary_balance_cexpenses)).getText().toString());
        assertEquals(account, ((TextView) view.findViewById(R.id.summary_balance_caccount)).getText().toString());
    }

    @Test
    public void showsPeriodTotalsStepsThroughAccountsAndKeepsTheChoice() {
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_big_transaction);
        // Today, all accounts: the USD expense is converted to MYR (10 x 4).
        assertShown("RM 100.00", "RM 70.00", "RM 160.00 - All accounts");

        tap(R.id.btnTitle7days);
        // Seven days adds the older rows, so income is 100 + 50 + 5 x 4 = 170 and expenses stay at
        // 70.
        assertShown("RM 170.00", "RM 70.00", "RM 160.00 - All accounts");

        // Back from the start wraps to the last account; its figures stay in its own currency.
        tap(R.id.btnAccountBack);
        assertShown("$ 5.00", "$ 10.00", "$ 10.00 - Saving");

        // The system hands the next update to a new provider object.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        new MyAppWidgetProvider().onReceive(context, update);
        // A provider object that never saw the taps rebuilds the same Saving and 7-day view, so
        // both choices come from stored state. The 7-day button also keeps its highlight colour.
        assertShown("$ 5.00", "$ 10.00", "$ 10.00 - Saving");
        View view = widgets.getViewFor(widgetId);
        assertEquals(context.getResources().getColor(R.color.color85), ((ColorDrawable) view.findViewById(R.id.btnTitle7days).getBackground()).getColor());

        // Next from Saving wraps to all accounts, and one more Next gives Cash: 7-day income 100 +
        // 50 = 150, expense 30, balance 120.
        tap(R.id.btnAccountNext);
        assertShown("RM 170.00", "RM 70.00", "RM 160.00 - All accounts");
        tap(R.id.btnAccountNext);
        assertShown("RM 150.00", "RM 30.00", "RM 120.00 - Cash");
        tap(R.id.btnTitleToday);
        assertShown("RM 100.00", "RM 30.00", "RM 120.00 - Cash");
    }

    @Test
    public void thirtyDaysAndAChosenAccountDeletedSinceFallBackToAllAccounts() {
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_big_transaction);
        // Thirty days still leaves out the 40-day-old 999 expense, so the totals stay at 170 and
        // 70.
        tap(R.id.btnTitle30days);
        assertShown("RM 170.00", "RM 70.00", "RM 160.00 - All accounts");
        tap(R.id.btnAccountBack);
        // Saving, reached by Back, is deleted outside the widget. The next redraw no longer finds
        // it and falls back to all accounts, which now hold only Cash's 150, 30 and 120.
        WalletDbHelper.getInstance(context).getWritableDatabase().execSQL("DELETE FROM CC_ACCOUNT WHERE ac_name = 'Saving'");
        tap(R.id.btnTitle30days);
        assertShown("RM 150.00", "RM 30.00", "RM 120.00 - All accounts");
    }

    @Test
    public void twoPlacedWidgetsStepToTheSameAccount() {
        int first = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_big_transaction);
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_big_transaction);
        // Two Next taps on the second widget reach Cash. The untouched first widget shows Cash
        // too, so the account choice is shared and every placed widget is redrawn.
        tap(R.id.btnAccountNext);
        tap(R.id.btnAccountNext);
        assertShown("RM 100.00", "RM 30.00", "RM 120.00 - Cash");
        widgetId = first;
        assertShown("RM 100.00", "RM 30.00", "RM 120.00 - Cash");
    }

    @Test
    public void plusButtonOpensTransactionScreen() {
        widgetId = widgets.createWidget(MyAppWidgetProvider.class, R.layout.widget_big_transaction);
        tap(R.id.btnTransaction);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a broadcast's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK, so the mask tests that bit alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
