/*
 * Checks the date report held in GridPagerFragment against seven transactions spread over two
 * years. setUp fixes the US locale so month titles read in English, makes a new account through
 * ReportFixture and selects the period from formatRange(3, now), under which the rows are the
 * months of this year; the first test then switches to formatRange(5, now), which groups the rows
 * by year. The tall screen qualifier keeps every row laid out so that rows can be found by adapter
 * position, and @After clears the billing stub and resets the database.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.pager.GridPagerFragment;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

/** The report by date: one row per month of the year, or per year of all the data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SummaryFragmentTest {

    private ReportFixture data;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        data = new ReportFixture();
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, Calendar.getInstance());
        // January holds expenses of 10 and 15, income of 100, a transfer out of 5 (inout "0") and
        // a transfer in of 7 (inout "1"); this year's March holds one expense of 20 and last
        // year's March one of 99.
        data.add("E", data.food, 10, data.year, Calendar.JANUARY, 5, null);
        data.add("E", data.fuel, 15, data.year, Calendar.JANUARY, 6, null);
        data.add("I", data.salary, 100, data.year, Calendar.JANUARY, 7, null);
        data.add("T", data.food, 5, data.year, Calendar.JANUARY, 8, "0");
        data.add("T", data.food, 7, data.year, Calendar.JANUARY, 9, "1");
        data.add("E", data.food, 20, data.year, Calendar.MARCH, 3, null);
        data.add("E", data.food, 99, data.year - 1, Calendar.MARCH, 3, null);
    }

    @After
    public void tearDown() throws Exception {
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    @Test
    public void groupsByMonthThenByYear() {
        MainActivity activity = data.host(new GridPagerFragment());
        RecyclerView list = ReportFixture.currentList(activity);
        // Only January and March have data this year, and last year's 99 is outside the period, so
        // there are two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("January " + data.year, ReportFixture.text(list, 0, R.id.report_date_title));
        // January has income of 100 from 1 transaction and expenses of 10 + 15 = 25 from 2. Its
        // balance is 100 - 25 - 5 + 7 = 77 over all 5 transactions, so transfers count in the
        // balance but not in the expense total.
        assertEquals("100.0", ReportFixture.text(list, 0, R.id.report_date_income_amount));
        assertEquals("1", ReportFixture.text(list, 0, R.id.report_date_income_count));
        assertEquals("25.0", ReportFixture.text(list, 0, R.id.report_date_expense_amount));
        assertEquals("2", ReportFixture.text(list, 0, R.id.report_date_expense_count));
        assertEquals("77.0", ReportFixture.text(list, 0, R.id.report_date_balance_amount));
        assertEquals("5", ReportFixture.text(list, 0, R.id.report_date_balance_count));
        assertEquals("7.0", ReportFixture.text(list, 0, R.id.report_date_transferIn_amount));
        assertEquals("5.0", ReportFixture.text(list, 0, R.id.report_date_transferOut_amount));
        assertEquals("1", ReportFixture.text(list, 0, R.id.report_date_transferOut_count));
        assertEquals("$", ReportFixture.text(list, 0, R.id.report_date_balance_currency));
        // March: no transfers, so their rows hide; a negative balance is red.
        assertEquals("March " + data.year, ReportFixture.text(list, 1, R.id.report_date_title));
        // March's balance is 0 - 20 = -20.
        assertEquals("-20.0", ReportFixture.text(list, 1, R.id.report_date_balance_amount));
        assertEquals(View.GONE, ReportFixture.<View>row(list, 1, R.id.report_date_transferIn_row).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.colorRed),
                ReportFixture.<TextView>row(list, 1, R.id.report_date_balance_amount).getCurrentTextColor());

        // The new period applies to the pager that is already hosted: after settling, its current
        // list holds one row per year, oldest first.
        AppState.currentPeriod = DateRangeFormatter.formatRange(5, Calendar.getInstance());
        new GridPagerFragment().onIntervalChanged();
        ReportFixture.settle();
        list = ReportFixture.currentList(activity);
        assertEquals(String.valueOf(data.year - 1), ReportFixture.text(list, 0, R.id.report_date_title));
        // This year's expenses are 10 + 15 + 20 = 45, again leaving out the transfer of 5, and the
        // balance counts all 6 of this year's transactions.
        assertEquals("99.0", ReportFixture.text(list, 0, R.id.report_date_expense_amount));
        assertEquals(String.valueOf(data.year), ReportFixture.text(list, 1, R.id.report_date_title));
        assertEquals("45.0", ReportFixture.text(list, 1, R.id.report_date_expense_amount));
        assertEquals("6", ReportFixture.text(list, 1, R.id.report_date_balance_count));
    }

    @Test
    public void rowTapNeedsProAndOpensTheGroupsTransactions() {
        MainActivity activity = data.host(new GridPagerFragment());
        RecyclerView list = ReportFixture.currentList(activity);
        // Row 1 is March; without pro the tap only shows the licensePro dialog and starts nothing.
        ReportFixture.<View>row(list, 1, R.id.report_date_main).performClick();
        ReportFixture.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After the purchase is recorded, the same row views are tapped again, without the list
        // being read again.
        data.recordPro();
        ReportFixture.<View>row(list, 1, R.id.report_date_main).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), opened.getComponent().getClassName());
        // The opened list covers the whole tapped month, from its first day to its last, for the
        // selected account.
        assertEquals(data.year + "-03-01", opened.getStringExtra("KEY_DATE_FROM_PARAM"));
        assertEquals(data.year + "-03-31", opened.getStringExtra("KEY_DATE_TO_PARAM"));
        assertEquals(String.valueOf(data.account), opened.getStringExtra("KEY_ACCOUNT_PARAM"));
    }
}
