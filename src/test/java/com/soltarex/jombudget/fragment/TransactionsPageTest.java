/*
 * Drives the transactions page end to end under Robolectric. Each test seeds rows through
 * TransactionFixture and loads MainActivity, then swaps a ListPagerFragment into content_main.
 * Pages are TransactionListFragment2 children of that pager fragment, found by their "param0"
 * argument. Each page's RecyclerView is read back as text rows through TransactionFixture.rows.
 * The first test checks day grouping, newest-first order, the time column, the period label,
 * stepping back one period and the grid layout. The second checks what a row click, a photo click
 * and a long press start or select.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.DisplayImageActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.pager.ListPagerFragment;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The Transactions page: ListPagerFragment paging period by period through TransactionListFragment2. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsPageTest {

    /**
     * Holds the seeded app, the cash and saving accounts and the transaction DAO. It is created
     * fresh for every test and torn down after it.
     */
    private TransactionFixture db;
    private MainActivity activity;

    /**
     * Everything here must happen before openPage, because the activity reads the preferences and
     * the period when it builds the pages.
     */
    @Before
    public void setUp() {
        db = new TransactionFixture();
        // commit() rather than apply() writes synchronously, so the activity created later already
        // sees the switch. The "14:30" assertion below relies on this boolean being true.
        new AppPreferences(db.app).setDate(3);
        PreferenceManager.getDefaultSharedPreferences(db.app).edit()
                .putBoolean(db.app.getString(R.string.key_pref_tformat), true).commit();
        // The home tab sets the period up at start, monthly by default.
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, Calendar.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        db.tearDown();
    }

    private void openPage() {
        // setup(Bundle) runs the activity through create, start and resume before the pager is
        // added.
        activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        // commitNow attaches the pager synchronously, so its child pages exist once the looper has
        // idled.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, new ListPagerFragment()).commitNow();
        // Runs work the fragments posted to the main looper, such as filling the lists, before any
        // page is inspected.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only pages the ViewPager has created are child fragments, so asking for any other position
     * fails with an AssertionError instead of returning null.
     */
    private Fragment page(int position) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.content_main)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof TransactionListFragment2 && f.getArguments().getInt("param0") == position) {
                return f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private RecyclerView list(int position) {
        return page(position).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Day headers are compared as "# " plus this date, built in the default locale and time zone
     * like the rows themselves.
     */
    private static String iso(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void listsThePeriodGroupedByDayNewestFirstAndPages() {
        String food = db.categoryName("E", 0), other = db.categoryName("E", 1), pay = db.categoryName("I", 0);
        Calendar afternoon = TransactionFixture.day(0, 12);
        // Same day as the lunch row but at hour 14, so it must appear above lunch inside that
        // day's group.
        afternoon.set(Calendar.HOUR_OF_DAY, 14);
        db.add("E", "", db.cash, db.category("E", 0), 12.5, "Lunch", TransactionFixture.day(0, 12));
        db.add("I", "", db.cash, db.category("I", 0), 1500, "", afternoon);
        db.add("E", "", db.saving, db.category("E", 1), 8, "", TransactionFixture.day(0, 3));
        // Expected only on the page before the centre one, never among the centre page's rows.
        db.add("E", "", db.cash, db.category("E", 0), 99, "", TransactionFixture.day(-1, 15));

        openPage();
        ViewPager pager = activity.findViewById(R.id.pagerMain);
        assertEquals(AppState.centerPage, pager.getCurrentItem());
        RecyclerView list = list(AppState.centerPage);
        // One header per day, newest day first, and within a day the newest row first. Amounts
        // carry a sign, a thousands separator and two decimals; the expense sign is an en dash,
        // not a hyphen.
        assertEquals(Arrays.asList("# " + iso(afternoon), pay + " +1,500.00", food + " –12.50",
                "# " + iso(TransactionFixture.day(0, 3)), other + " –8.00"), TransactionFixture.rows(list));
        // Child 0 is the day header, so child 1 is the first transaction, the 14:xx income row.
        TextView time = list.getChildAt(1).findViewById(R.id.t_list_time);
        assertEquals("14:30", time.getText().toString());
        assertEquals(AppState.currentPeriod[2], ((TextView) page(AppState.centerPage).getView()
                .findViewById(R.id.display_current_date)).getText().toString());

        // Tapping the previous-period control moves the pager back exactly one item, to centerPage
        // - 1.
        page(AppState.centerPage).getView().findViewById(R.id.previousMonthLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppState.centerPage - 1, pager.getCurrentItem());
        assertEquals(Arrays.asList("# " + iso(TransactionFixture.day(-1, 15)), food + " –99.00"),
                TransactionFixture.rows(list(AppState.centerPage - 1)));

        // The grid: the same rows, two columns, no day headers.
        shadowOf(activity).clickMenuItem(R.id.action_gridlist);
        ShadowLooper.idleMainLooper();
        list = list(AppState.centerPage - 1);
        // Same single row as the list view, with no "# " header in grid mode.
        assertEquals(Arrays.asList(food + " –99.00"), TransactionFixture.rows(list));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void rowOpensTheEditorPhotoTheViewerAndLongPressSelects() {
        BudgetItem item = db.add("E", "", db.cash, db.category("E", 0), 5, "", TransactionFixture.day(0, 5));
        // update persists the reference so the bound row has a photo to open.
        item.setReference("/sdcard/receipt.jpg");
        db.transactions.update(item);
        openPage();
        RecyclerView list = list(AppState.centerPage);
        // The result is ignored; the call only makes the rows exist as children before the clicks
        // below.
        TransactionFixture.rows(list);

        list.getChildAt(1).findViewById(R.id.transaction_line).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionActivity.class.getName(), edit.getComponent().getClassName());
        // The default of 0 would show up as a mismatch if the id extra were missing.
        assertEquals((int) item.getId(), edit.getIntExtra("KEY_ID_PARAM", 0));
        assertEquals("E", edit.getStringExtra("KEY_TYPE_PARAM"));

        list.getChildAt(1).findViewById(R.id.t_list_photo).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("/sdcard/receipt.jpg", photo.getStringExtra("picturePath"));

        // A long press enters selection mode with this row as its only selected item.
        list.getChildAt(1).findViewById(R.id.transaction_line).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((com.soltarex.jombudget.adapter.TransactionListAdapter2) list.getAdapter()).getSelectedCount());
    }
}
