/*
 * Tests for the home chart tab, hosted through BudgetPagerFragment with help from ReportFixture,
 * which seeds transactions, records pro status and finds list rows. setUp fixes the locale, sets
 * the period, stores "E" as the chart selection and seeds entries in the current year plus one in
 * the year before. Row 0 of the page list holds the type buttons, row 1 the pie and row 2 the
 * monthly bars. Switching type rebuilds the list, so views must be fetched again afterwards.
 * Export needs pro ownership and storage permission, and it toasts instead when a period has no
 * data.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.pager.BudgetPagerFragment;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/** The home chart tab: a pie by category and bars by month for a yearly period. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChartSummaryFragmentTest {

    /**
     * The shared fixture supplies the context, the categories food, fuel and salary, and the
     * current year.
     */
    private ReportFixture data;

    @Before
    public void setUp() {
        // A fixed US locale keeps the number formatting and month labels such as "Jan" stable
        // whatever the machine's default is.
        Locale.setDefault(Locale.US);
        data = new ReportFixture();
        // The period is set before any fragment exists, so the first query already uses it.
        AppState.currentPeriod = DateRangeFormatter.formatRange(5, Calendar.getInstance());
        new AppPreferences(data.context).setChartSelection("E");
        data.add("E", data.food, 10, data.year, Calendar.JANUARY, 5, null);
        data.add("E", data.fuel, 15, data.year, Calendar.JANUARY, 20, null);
        data.add("E", data.food, 20, data.year, Calendar.MARCH, 3, null);
        data.add("I", data.salary, 50, data.year, Calendar.FEBRUARY, 10, null);
        // This row is in last year's March, so it must stay out of this period's pie and its March
        // bar.
        data.add("E", data.food, 99, data.year - 1, Calendar.MARCH, 3, null);
    }

    @After
    public void tearDown() throws Exception {
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    @Test
    public void chartsHoldThePeriodsSumsAndSwitchToIncome() {
        MainActivity activity = data.host(new BudgetPagerFragment());
        RecyclerView list = ReportFixture.currentList(activity);

        PieChart pie = ReportFixture.row(list, 1, R.id.pieChart);
        PieDataSet slices = pie.getData().getDataSet();
        // Only the expense categories food and fuel appear, because the selection is "E" and the
        // salary row is income.
        assertEquals(2, slices.getEntryCount());
        // The test does not fix slice order, so it finds fuel's index by label and takes food as
        // the other one. Food is 10 + 20 = 30 of 45, or 66.67 percent, and fuel is 15 of 45, or
        // 33.33 percent.
        int fuel = data.fuel.getName().equals(slices.getEntryForIndex(0).getLabel()) ? 0 : 1;
        assertEquals(data.food.getName(), slices.getEntryForIndex(1 - fuel).getLabel());
        assertEquals(66.67f, slices.getEntryForIndex(1 - fuel).getValue(), 0.01f);
        assertEquals(33.33f, slices.getEntryForIndex(fuel).getValue(), 0.01f);
        // The centre text ends with the period total: 10 + 15 + 20 = 45.00.
        assertTrue(pie.getCenterText().toString().endsWith("$ 45.00"));
        // A tapped slice shows its category and amount; clearing it brings the total back.
        pie.highlightValue(new Highlight(fuel, 0), true);
        assertTrue(pie.getCenterText().toString().startsWith(data.fuel.getName() + "\n$ 15"));
        pie.highlightValue(null, true);
        assertTrue(pie.getCenterText().toString().endsWith("45.00"));

        BarChart bars = ReportFixture.row(list, 2, R.id.barChart);
        BarDataSet months = (BarDataSet) bars.getData().getDataSetByIndex(0);
        // There is one bar per month, indexed by Calendar's month constants from 0 to 11.
        assertEquals(12, months.getEntryCount());
        // January holds 10 + 15 = 25. February is 0 because its only row is income. March is 20
        // because last year's 99 is excluded.
        assertEquals(25f, months.getEntryForIndex(Calendar.JANUARY).getY(), 0.01f);
        assertEquals(0f, months.getEntryForIndex(Calendar.FEBRUARY).getY(), 0.01f);
        assertEquals(20f, months.getEntryForIndex(Calendar.MARCH).getY(), 0.01f);
        assertEquals("Jan", bars.getXAxis().getFormattedLabel(0));

        // The income button stores "I" as the chart selection and rebuilds the rows. That is why
        // the list and charts are looked up again below.
        ReportFixture.<View>row(list, 0, R.id.buttonINCOME).performClick();
        ReportFixture.settle();
        assertEquals("I", new AppPreferences(data.context).getChartSelection());
        list = ReportFixture.currentList(activity);
        pie = ReportFixture.row(list, 1, R.id.pieChart);
        assertEquals(data.salary.getName(), pie.getData().getDataSet().getEntryForIndex(0).getLabel());
        bars = ReportFixture.row(list, 2, R.id.barChart);
        // With income selected, the single 50 salary row shows up in the February bar.
        assertEquals(50f, bars.getData().getDataSetByIndex(0).getEntryForIndex(Calendar.FEBRUARY).getY(), 0.01f);
    }

    @Test
    public void sharingOrSavingAChartNeedsProAndWritesAPicture() throws Exception {
        MainActivity activity = data.host(new BudgetPagerFragment());
        RecyclerView list = ReportFixture.currentList(activity);
        // Without pro ownership, sharing shows the licence dialog and starts nothing.
        ReportFixture.<View>row(list, 1, R.id.shareButton).performClick();
        ReportFixture.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        data.recordPro();
        // With the storage permission granted up front, export goes ahead without a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportFixture.<View>row(list, 1, R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its stream Uri must decode to
        // a bitmap with a non-zero width.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture)).getWidth() > 0);

        // Saving writes the picture, shows a success toast and posts a notification whose content
        // intent opens the image.
        ReportFixture.<View>row(list, 2, R.id.saveButton).performClick();
        ReportFixture.settle();
        assertEquals(activity.getString(R.string.toast_save_image_successful), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("image/*", open.getType());
        assertTrue(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(open.getData())).getWidth() > 0);

        // Two years back there is nothing to export.
        new BudgetPagerFragment().setPage(AppState.centerPage - 2, false);
        ReportFixture.settle();
        ReportFixture.<View>row(ReportFixture.list(activity, AppState.centerPage - 2), 1, R.id.shareButton).performClick();
        // A period with no rows toasts the empty-data message and starts no activity.
        assertEquals(activity.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
