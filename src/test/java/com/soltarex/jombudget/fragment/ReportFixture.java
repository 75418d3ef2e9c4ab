/*
 * Sets up a fresh account holding the report tests' transactions and hosts the pager fragments the
 * way MainActivity does. The constructor makes the new account the selected one, add writes dated
 * transactions to it, host and settle bring the pages up, and currentList, list, row and text find
 * the laid-out rows of the page in view. recordPro makes the billing stub report the pro purchase.
 * Nothing here overrides the AsyncTask executor, so settle has to wait for real background work.
 */
package com.soltarex.jombudget.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.ProLicenseActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Transactions for the report tests, and the pages hosted as the app hosts them. */
class ReportFixture {

    final Context context = RuntimeEnvironment.getApplication();
    final int account;
    final Category food, fuel, salary;
    final int year = Calendar.getInstance().get(Calendar.YEAR);

    ReportFixture() {
        // The "$" given here is the currency that the report rows show.
        account = (int) new AccountDao(context).insertAccount(
                new LedgerEntry(0, "ic_wallet", "Wallet", "0", 0, "$", "", "", 1, 1L));
        // The static selection and the stored preference are both set to the new account, and the
        // transaction lists that the reports open carry this id.
        AppState.selectedAccountId = account;
        new com.soltarex.jombudget.Helper.AppPreferences(context).setAccountId(account);
        // food and fuel are the first two seeded expense categories and salary is the first income
        // category; fewer than two expense categories make get(1) throw.
        food = new CategoryDao(context).getCategories("E").get(0);
        fuel = new CategoryDao(context).getCategories("E").get(1);
        salary = new CategoryDao(context).getCategories("I").get(0);
    }

    /** A transaction of this account on the given day; type E, I or T (inout "0" out, "1" in). */
    void add(String type, Category category, double amount, int year, int month, int day, String inout) {
        // month is zero-based as in Calendar, so Calendar.MARCH with day 3 gives the string
        // year-03-03; the time of noon keeps the stored millis well inside that day.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day, 12, 0, 0);
        BudgetItem item = new BudgetItem();
        item.setAmount(amount);
        // The category id goes through setType, the account through setCategoryId, the type letter
        // through setPayee and inout through setLocation, which is the same layout
        // TransactionFixture.add uses.
        item.setType(category.getId());
        item.setCategoryId(account);
        item.setPayee(type);
        item.setLocation(inout);
        item.setColor(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
        item.setUpdatedAt(date.getTimeInMillis());
        item.setCreatedAt(date.getTimeInMillis());
        new TransactionDao(context).insert(item);
    }

    MainActivity host(Fragment pager) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, pager).commitNow();
        settle();
        return activity;
    }

    /** Lets the pages' load tasks finish and the lists lay out. */
    static void settle() {
        // Ten rounds of idling with 20 ms sleeps give background load tasks about 200 ms to finish
        // and post their results, and a load slower than that leaves a list unset. The final idle
        // runs anything posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pager's current page (AppState.centerPage). */
    static RecyclerView currentList(MainActivity activity) {
        return list(activity, AppState.centerPage);
    }

    /** The list of the page at position, once shown. */
    static RecyclerView list(MainActivity activity, int position) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Only a page whose ARG_POS equals position and whose view exists counts; a page that
            // is found but not yet shown ends in the AssertionError.
            if (page.getArguments() != null && page.getArguments().getInt("ARG_POS", -1) == position
                    && page.getView() != null) {
                return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no current page");
    }

    static <T> T row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so this
        // throws unless the list is laid out and the row is in view; the cast is unchecked and
        // fails only where the result is used.
        return (T) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The text of a view in the list's row. */
    static String text(RecyclerView list, int position, int id) {
        return ReportFixture.<TextView>row(list, position, id).getText().toString();
    }

    /** Pro, recorded the way the app records it: a purchase the billing service reports. */
    void recordPro() {
        // The stub's owned items are static, which is why the tests clear them in @After. Setting
        // up ProLicenseActivity lets it query the bound stub, and the idle runs whatever it posts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        IInAppBillingService.Stub.recordOwnedItem(context.getPackageName(), "inapp_finex_pro");
        Robolectric.buildActivity(ProLicenseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
