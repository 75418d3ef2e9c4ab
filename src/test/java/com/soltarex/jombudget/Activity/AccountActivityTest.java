/*
 * Robolectric tests that drive AccountActivity through its views and its save menu item, then
 * check what AccountDao stored. setUp sets the default currency to MYR with symbol RM, which the
 * currency assertions rely on. tearDown resets the test database so each test starts from the two
 * seeded accounts. The helpers open the form in add or edit mode, type into fields, press save,
 * find a stored account by name, and open and filter the currency picker.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private Context context;
    private AccountDao accounts;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(context);
        preferences.setCurrencyDefaultCode("MYR");
        preferences.setCurrencySymbol("RM");
        accounts = new AccountDao(context);
    }

    @After
    public void tearDown() throws Exception {
        // Without the reset, accounts saved by one test would change the counts the next test
        // expects.
        TestDb.reset();
    }

    private AccountActivity open(int accountId) {
        Intent intent = new Intent(context, AccountActivity.class);
        // Only a positive id adds the extra, so 0 opens the form in add mode.
        if (accountId > 0) {
            intent.putExtra("ACCOUNT_PARAM_KEY", accountId);
        }
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        // Saving is a toolbar menu action, so the test clicks the menu item rather than a button.
        shadowOf(activity).clickMenuItem(R.id.action_save_account);
    }

    private LedgerEntry stored(String name) {
        for (LedgerEntry account : accounts.getAllAccounts()) {
            // Matches on code, which holds the display name; returns null when no account has that
            // name.
            if (name.equals(account.getCode())) {
                return account;
            }
        }
        return null;
    }

    /** Opens the currency picker from the form, types the query and returns the narrowed list. */
    private static RecyclerView searchCurrency(AccountActivity activity, String query) {
        activity.findViewById(R.id.accCurrency).performClick();
        // The click only queues the dialog fragment; executing pending transactions makes it
        // findable by tag straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("currency_dialog");
        ((SearchView) picker.getDialog().findViewById(R.id.searchView)).setQuery(query, false);
        RecyclerView list = (RecyclerView) picker.getDialog().findViewById(R.id.image_recycler);
        // Measuring and laying out the list by hand makes the RecyclerView create its rows, so
        // getChildAt(0) returns a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void addStoresTheAccountOnceAndReturnsOk() {
        // After a re-creation (a rotation) the form is there once, so one save stores one account.
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        type(activity, R.id.accName, "Wallet");
        // The grouping comma must be accepted: "1,250.50" is stored as 1250.5.
        type(activity, R.id.accAmount, "1,250.50");
        ((Spinner) activity.findViewById(R.id.accType)).setSelection(2);
        // Idling the main looper lets the spinner deliver its selection before the save.
        ShadowLooper.idleMainLooper();

        save(activity);

        // The two seeded accounts plus this one.
        assertEquals(3, accounts.countAccounts());
        LedgerEntry wallet = stored("Wallet");
        assertEquals(1250.5, wallet.getAmount(), 0.001);
        // A new account's balance, held in kind, starts equal to its opening amount.
        assertEquals(1250.5, Double.parseDouble(wallet.getKind()), 0.001);
        // Spinner position 2 is stored as rank 3, with the third type's credit card icon.
        assertEquals(3, wallet.getRank());
        assertEquals("ic_creditcard2", wallet.getName());
        // No currency was picked, so the default MYR from setUp is stored.
        assertEquals("MYR", wallet.getNotes());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void editChangesTheStoredAccount() {
        // The seeded Cash account has no currency code: the form takes the default one and saves.
        int id = stored("Cash").getId();
        AccountActivity activity = open(id);
        assertEquals(context.getString(R.string.accountEdit),
                ((Toolbar) activity.findViewById(R.id.toolbar_account)).getTitle().toString());
        assertEquals("Cash", ((EditText) activity.findViewById(R.id.accName)).getText().toString());
        assertEquals("MYR", ((TextView) activity.findViewById(R.id.accCurrency)).getText().toString());

        type(activity, R.id.accName, "Pocket");
        type(activity, R.id.accAmount, "20");
        save(activity);

        // Re-read by id: the same row was changed rather than a new one added.
        LedgerEntry pocket = accounts.getAccount(id);
        assertEquals("Pocket", pocket.getCode());
        assertEquals(20, pocket.getAmount(), 0.001);
        assertEquals("MYR", pocket.getNotes());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyNameIsRefused() {
        AccountActivity activity = open(0);
        type(activity, R.id.accAmount, "5");

        save(activity);

        assertEquals(context.getString(R.string.accountNameError), ShadowToast.getTextOfLatestToast());
        // Still only the seeded accounts, and the form stays open for correction.
        assertEquals(2, accounts.countAccounts());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void currencySearchNarrowsTheListAndReturnsTheTappedCode() {
        AccountActivity activity = open(0);

        RecyclerView list = searchCurrency(activity, "euro");
        // "euro" matches one currency only, and that row shows its code.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("EUR", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Tapping the row writes its code into the form's currency field.
        list.getChildAt(0).performClick();

        assertEquals("EUR", ((TextView) activity.findViewById(R.id.accCurrency)).getText().toString());
    }

    @Test
    public void aForeignCurrencyWithoutRateIsRefused() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AccountActivity activity = open(0);
        type(activity, R.id.accName, "Travel");
        searchCurrency(activity, "usd").getChildAt(0).performClick();

        // Offline the rate cannot be fetched, so the account is not saved.
        save(activity);
        // The missing-rate toast, not the name error, shows the name passed and the currency check
        // stopped the save.
        assertEquals(context.getString(R.string.currency_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, accounts.countAccounts());

        // With a foreign currency chosen, another one without a stored rate is not taken either.
        searchCurrency(activity, "gbp").getChildAt(0).performClick();
        // Not taken means the field is cleared rather than left at USD.
        assertEquals("", ((TextView) activity.findViewById(R.id.accCurrency)).getText().toString());
        save(activity);
        assertEquals(context.getString(R.string.accountCurrencyError), ShadowToast.getTextOfLatestToast());
        assertEquals(2, accounts.countAccounts());

        // The default currency needs no rate and is taken back.
        searchCurrency(activity, "myr").getChildAt(0).performClick();
        assertEquals("MYR", ((TextView) activity.findViewById(R.id.accCurrency)).getText().toString());
        save(activity);
        // The save now succeeds: two seeded accounts plus Travel.
        assertEquals(3, accounts.countAccounts());
    }
}
