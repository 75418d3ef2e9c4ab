/*
 * Exercises the main screen against a seeded database. setUp marks the first launch done, sets US
 * dollars as the currency, gives the first account a balance, and selects that account before
 * MainActivity is built. The tests then drive the drawer, the bottom tabs, back-stack pops, paused
 * background loads and Back. content() advances the main looper before it reports which fragment
 * fills a container. tearDown resets the shared test database so every test starts from the same
 * rows.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.fragment.AccountListFragment;
import com.soltarex.jombudget.fragment.CalendarFragment;
import com.soltarex.jombudget.fragment.FavouriteFragment;
import com.soltarex.jombudget.fragment.MainFragment;
import com.soltarex.jombudget.fragment.RecurringFragment;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.pager.AccountPagerFragment;
import com.soltarex.jombudget.pager.BudgetPagerFragment;
import com.soltarex.jombudget.pager.CalendarPagerFragment;
import com.soltarex.jombudget.pager.ChartPagerFragment;
import com.soltarex.jombudget.pager.GridPagerFragment;
import com.soltarex.jombudget.pager.ListPagerFragment;
import com.soltarex.jombudget.q.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen: toolbar, drawer, home tabs and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        AppPreferences preferences = new AppPreferences(context);
        preferences.setFirstTimeLaunch(false);
        preferences.setCurrencyDefaultCode("USD");
        preferences.setCurrencySymbol("$");
        AccountDao accounts = new AccountDao(context);
        LedgerEntry cash = accounts.getFirstAccount();
        cash.setCurrency("$");
        cash.setKind("1234.5");
        // Both the amount and the account row are written before the activity is built, because
        // MainActivity reads them while it sets up its toolbar.
        accounts.updateAmount(cash);
        accounts.updateAccount(cash);
        // The stored account id decides which account the toolbar names and whose balance it
        // shows.
        preferences.setAccountId(cash.getId());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private Fragment content(int container) {
        // Fragment replacements are posted and may animate, so 300 ms of looper time is run before
        // the container is queried; querying earlier can return the old fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void toolbarShowsTheCurrentAccountAndItsBalance() {
        assertEquals("Cash", activity.getSupportActionBar().getTitle().toString());
        // The balance 1234.5 appears with the $ symbol, a thousands separator and two decimals,
        // wrapped in parentheses.
        assertEquals("($1,234.50)", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void eachDrawerItemShowsItsScreen() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: the drawer item at index i must put the fragment
        // class at index i into content_main. nav_home comes last, so the loop ends back on
        // MainFragment.
        int[] items = {R.id.nav_account, R.id.nav_transaction, R.id.nav_reportByDate,
                R.id.nav_reportByCategory, R.id.nav_favourite, R.id.nav_settings, R.id.nav_home};
        Class<?>[] screens = {AccountListFragment.class, ListPagerFragment.class, GridPagerFragment.class,
                ChartPagerFragment.class, FavouriteFragment.class, SettingsFragment.class, MainFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            assertEquals(screens[i], content(R.id.content_main).getClass());
        }
    }

    @Test
    public void eachBottomTabShowsItsPage() {
        // Before any tab is tapped, home shows CalendarPagerFragment in the tab container.
        assertEquals(CalendarPagerFragment.class, content(R.id.contentContainer).getClass());
        // Tabs and pages pair by index, and tab ids do not match page names: for example,
        // tab_chart shows BudgetPagerFragment, tab_budget shows AccountPagerFragment, and
        // tab_summary returns to the starting page.
        int[] tabs = {R.id.tab_calendar, R.id.tab_chart, R.id.tab_budget, R.id.tab_recurring, R.id.tab_summary};
        Class<?>[] pages = {CalendarFragment.class, BudgetPagerFragment.class, AccountPagerFragment.class,
                RecurringFragment.class, CalendarPagerFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], content(R.id.contentContainer).getClass());
        }
    }

    @Test
    public void pagerScreensShowTheirPagesAgainAfterBack() {
        for (Fragment screen : new Fragment[]{new ListPagerFragment(), new AccountPagerFragment()}) {
            // Each pager screen is shown, covered by FavouriteFragment on the back stack, then
            // uncovered with popBackStack; the same instance must come back with pages in its
            // ViewPager.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, screen).commit();
            content(R.id.content_main);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_main, new FavouriteFragment()).addToBackStack(null).commit();
            content(R.id.content_main);
            activity.getSupportFragmentManager().popBackStack();
            assertEquals(screen, content(R.id.content_main));
            ViewPager pager = screen.getView().findViewById(R.id.pagerMain);
            // Measuring makes the ViewPager create its page views, so a child count above zero
            // shows the recreated view has pages again; the class name labels a failure.
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            assertTrue(screen.getClass().getSimpleName(), pager.getChildCount() > 0);
        }
    }

    @Test
    public void transactionPagesClosedBeforeTheirLoadRunsShowNothing() {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is captured in loads instead of being run, so the list pager can be
        // replaced before any of its loads finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new ListPagerFragment()).commit();
        content(R.id.content_main);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new FavouriteFragment()).commit();
        content(R.id.content_main);
        assertFalse(loads.isEmpty());
        // The captured loads run only after ListPagerFragment has left the screen, and their
        // results must not raise any toast.
        loads.forEach(Runnable::run);
        content(R.id.content_main);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceOnHomeExits() {
        content(R.id.content_main);
        // On home, the first Back shows the exit hint and keeps the activity, and only a second
        // Back finishes it.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.activity_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
