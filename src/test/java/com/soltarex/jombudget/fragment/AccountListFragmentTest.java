package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.AccountActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {

    private Context context;
    private AccountDao accounts;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(context);
        preferences.setCurrencyDefaultCode("MYR");
        preferences.setCurrencySymbol("RM");
        accounts = new AccountDao(context);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, new AccountListFragment()).commitNow();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private View card(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Runs the account form the list started, types a name (and amount) and saves it. */
    private void saveForm(ShadowActivity.IntentForResult started, String name, String amount) {
        AccountActivity form = Robolectric.buildActivity(AccountActivity.class, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.accName)).setText(name);
        ((EditText) form.findViewById(R.id.accAmount)).setText(amount);
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a card, then the action at the given grid position (0 view, 1 edit, 2 delete). */
    private void cardAction(int card, int action) {
        card(card).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        RecyclerView actions = (RecyclerView) grid.findViewById(R.id.image_recycler);
        actions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        actions.layout(0, 0, 480, 400);
        actions.getChildAt(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAddedAccountIsListedWithItsTypeGroupAndBalance() {
        assertEquals("Cash", text(card(0), R.id.acc_list_name));
        assertEquals("Saving", text(card(1), R.id.acc_list_name));

        MainActivity.fab.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), started.intent.getComponent().getClassName());
        // A fragment's request code reaches the activity with the fragment's index in the upper bits.
        assertEquals(200, started.requestCode & 0xffff);
        saveForm(started, "Wallet", "150");

        assertEquals(context.getString(R.string.accountSaveSuccess), ShadowToast.getTextOfLatestToast());
        // Wallet is a cash account (the first type), so it joins Cash's group ahead of Saving.
        View wallet = card(1);
        assertEquals("Wallet", text(wallet, R.id.acc_list_name));
        assertEquals("(" + context.getString(R.string.account_type_cash) + ")", text(wallet, R.id.acc_list_type));
        assertEquals("150.00", text(wallet, R.id.acc_list_amount));
        assertEquals("150.00", text(wallet, R.id.acc_list_initial_amount));
        assertEquals("Saving", text(card(2), R.id.acc_list_name));
    }

    @Test
    public void aFourthAccountAsksForTheLicenceUnlessPro() {
        LedgerEntry third = new LedgerEntry();
        third.setCode("Wallet");
        third.setRank(1);
        accounts.insertAccount(third);

        MainActivity.fab.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        new AppHelper(context).recordLicence(AppHelper.LICENCE_PRO);
        MainActivity.fab.performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editFromACardChangesTheAccount() {
        int cashId = accounts.getAllAccounts().get(0).getId();

        cardAction(0, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode & 0xffff);
        assertEquals(cashId, started.intent.getIntExtra("ACCOUNT_PARAM_KEY", 0));
        saveForm(started, "Pocket", "40");

        assertEquals(context.getString(R.string.accountUpdateSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("Pocket", text(card(0), R.id.acc_list_name));
        assertEquals("40.00", text(card(0), R.id.acc_list_initial_amount));
    }

    @Test
    public void viewFromACardOpensItsTransactionsOnlyWhenThereAreSome() {
        LedgerEntry cash = accounts.getAllAccounts().get(0);

        cardAction(0, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.dismiss();

        addTransaction(cash);
        cardAction(0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TransactionListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(104, started.requestCode & 0xffff);
        assertEquals(String.valueOf(cash.getId()), started.intent.getStringExtra("KEY_ACCOUNT_PARAM"));
    }

    @Test
    public void deleteFromACardRemovesTheAccountAndItsTransactions() {
        LedgerEntry cash = accounts.getAllAccounts().get(0);
        addTransaction(cash);

        cardAction(0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, accounts.countAccounts());
        assertEquals(0, new TransactionDao(context).countTransactions());
        assertEquals(context.getString(R.string.accountDeleteSuccess, "Cash"), ShadowToast.getTextOfLatestToast());
        assertEquals("Saving", text(card(0), R.id.acc_list_name));
    }

    private void addTransaction(LedgerEntry account) {
        BudgetItem expense = new BudgetItem();
        expense.setAmount(12.5);
        expense.setType(1);
        expense.setCategoryId(account.getId());
        expense.setPayee("E");
        expense.setColor("2024-01-15");
        new TransactionDao(context).insert(expense);
    }
}
