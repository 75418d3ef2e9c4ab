/*
 * Checks the category report held in ChartPagerFragment for the current month. setUp selects the
 * period from formatRange(3, now) and the expense chart, then stores three expenses and one income
 * this month, plus one expense a year earlier that the period leaves out. The test reads the
 * category rows and the pie, switches to income, and with pro opens a category's transactions.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.pager.ChartPagerFragment;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

/** The report by category for this month: each category's total and share, and the pie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TransactionFragmentTest {

    private ReportFixture data;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        data = new ReportFixture();
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, Calendar.getInstance());
        new AppPreferences(data.context).setChartSelection("E");
        // Days 1 to 3 of the current month keep every row inside this month, whatever today's date
        // is.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        data.add("E", data.food, 20, data.year, month, 1, null);
        data.add("E", data.food, 10, data.year, month, 2, null);
        data.add("E", data.fuel, 10, data.year, month, 3, null);
        data.add("I", data.salary, 200, data.year, month, 1, null);
        data.add("E", data.fuel, 50, data.year - 1, month, 1, null);
    }

    @After
    public void tearDown() throws Exception {
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    @Test
    public void categoriesTotalsSharesAndPieThenIncome() {
        MainActivity activity = data.host(new ChartPagerFragment());
        RecyclerView list = ReportFixture.currentList(activity);
        // Rows 0 and 1 are the buttons row and the pie header, followed by one row per expense
        // category: food with 20 + 10 = 30 and fuel with 10, so four items.
        assertEquals(4, list.getAdapter().getItemCount());
        // The order of the two category rows isn't fixed here: food sits at row 2 or row 3, and 5
        // - food gives the other row.
        int food = data.food.getName().equals(ReportFixture.text(list, 2, R.id.report_category_title)) ? 2 : 3;
        assertEquals("$30.00", ReportFixture.text(list, food, R.id.report_category_amount));
        assertEquals(data.fuel.getName(), ReportFixture.text(list, 5 - food, R.id.report_category_title));
        assertEquals("$10.00", ReportFixture.text(list, 5 - food, R.id.report_category_amount));

        PieChart pie = ReportFixture.row(list, 1, R.id.report_category_header_pieChart);
        PieDataSet slices = pie.getData().getDataSet();
        // Slice index food - 2 maps the food row to its slice and 3 - food maps the fuel row.
        // Food's 30 of 40 is 75%, fuel's 10 of 40 is 25%, and the center text ends with the total
        // of 40.00.
        assertEquals(data.food.getName(), slices.getEntryForIndex(food - 2).getLabel());
        assertEquals(75f, slices.getEntryForIndex(food - 2).getValue(), 0.01f);
        assertEquals(25f, slices.getEntryForIndex(3 - food).getValue(), 0.01f);
        assertTrue(pie.getCenterText().toString().endsWith("$ 40.00"));

        ReportFixture.<View>row(list, 0, R.id.buttonINCOME).performClick();
        ReportFixture.settle();
        // The income button both saves "I" as the chart choice and reloads the list.
        assertEquals("I", new AppPreferences(data.context).getChartSelection());
        list = ReportFixture.currentList(activity);
        // The salary of 200 is the only income, so there is one category row, holding 100% of the
        // pie.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(data.salary.getName(), ReportFixture.text(list, 2, R.id.report_category_title));
        assertEquals(100f, ReportFixture.<PieChart>row(list, 1, R.id.report_category_header_pieChart)
                .getData().getDataSet().getEntryForIndex(0).getValue(), 0.01f);

        // With pro, a row opens its category's transactions of the period.
        data.recordPro();
        ReportFixture.<View>row(list, 2, R.id.report_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The opened list carries the category id and the start date of the current month's
        // period.
        assertEquals(String.valueOf(data.salary.getId()), opened.getStringExtra("A_TRANSACTION_PARAM_KEY"));
        assertEquals(DateRangeFormatter.formatRange(3, Calendar.getInstance())[0], opened.getStringExtra("KEY_DATE_FROM_PARAM"));
    }
}
