/*
 * Checks the home recurring tab against rules and transactions written straight into the test
 * database. rule and post build the rows, PageHost shows the page and taps it, and each test reads
 * the toasts, started intents and dialogs that result. @After resets the database, so rules never
 * carry over from one test to the next.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.RecurringAddActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.RecurringRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home recurring tab: the list of rules, its add button and each row's actions. */
@RunWith(RobolectricTestRunner.class)
public class RecurringFragmentTest {

    private final RecurringDao rules = new RecurringDao(RuntimeEnvironment.getApplication());
    /**
     * The id of the first seeded expense category. JUnit builds a new instance for each test, so
     * this is read after the previous test's reset.
     */
    private final int category = new CategoryDao(RuntimeEnvironment.getApplication()).getCategories("E").get(0).getId();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Stores a rule of amount 45.5 on account 1 in that category and returns its new id; active 0
     * gives a rule that the page treats as inactive.
     */
    private int rule(String name, String rrule, int interval, int frequency, int count, int active) {
        RecurringRecord rule = new RecurringRecord();
        rule.setName(name);
        rule.setMRule(rrule);
        rule.setInterval(interval);
        rule.setFrequency(frequency);
        rule.setCount(count);
        rule.setActive(active);
        rule.setAmount(45.5);
        rule.setType("E");
        rule.setAccountId(1);
        rule.setCategoryId(category);
        return (int) rules.insertRecurring(rule);
    }

    /**
     * Stores a posted transaction tied to the rule: account 1 goes through setCategoryId, the
     * category through setType and the rule id through setSortOrder. Each call adds 45.5 to the
     * rule's total.
     */
    private void post(int ruleId) {
        BudgetItem posted = new BudgetItem();
        posted.setAmount(45.5);
        posted.setCategoryId(1);
        posted.setType(category);
        posted.setSortOrder(ruleId);
        new TransactionDao(RuntimeEnvironment.getApplication()).insert(posted);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rulesAreListedWithTheirIntervalLimitAndTotal() {
        // Rent, with interval 2 and count 0, must read "2 Months" and " Unlimited"; Fee, with
        // frequency 0 and count 1, reads "None" and "One time".
        int rent = rule("Rent", "FREQ=MONTHLY;INTERVAL=2", 2, 6, 0, 1);
        rule("Fee", "", 1, 0, 1, 1);
        // Two posts of 45.5 give the 91.00 total checked below.
        post(rent);
        post(rent);
        RecurringFragment page = new RecurringFragment();
        PageHost.show(page);

        RecyclerView list = PageHost.list(page);
        // The adapter holds one item more than the two stored rules; the rules come first, in the
        // order they were inserted.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Rent", text(first, R.id.rName));
        assertEquals("Cash", text(first, R.id.rAccountName));
        assertEquals("2 Months", text(first, R.id.rRepeatEveryName));
        assertEquals(" Unlimited", text(first, R.id.rNoRepeatName));
        // The sum of the rule's posted transactions, after the account's currency.
        assertTrue(text(first, R.id.rAmountName).endsWith("91.00"));
        assertEquals("None", text(list.getChildAt(1), R.id.rRepeatEveryName));
        assertEquals("One time", text(list.getChildAt(1), R.id.rNoRepeatName));
    }

    @Test
    public void addOpensTheFormUntilTheFreeLimitThenTheLicence() {
        RecurringFragment page = new RecurringFragment();
        MainActivity activity = PageHost.show(page);
        page.getView().findViewById(R.id.fab_summary).performClick();
        assertEquals(RecurringAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Delivers the form's OK result with request code 200 directly, and the page answers it
        // with the save toast.
        page.onActivityResult(200, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.recurringSaveSuccess), ShadowToast.getTextOfLatestToast());

        // With none of these rules stored the add button opened the form; once these three are
        // stored it no longer does.
        for (String name : new String[]{"A", "B", "C"}) {
            rule(name, "", 1, 0, 1, 1);
        }
        page.getView().findViewById(R.id.fab_summary).performClick();
        // Idling runs any pending fragment transaction, so that the licensePro dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowActionsViewEditAndDelete() {
        int rent = rule("Rent", "FREQ=MONTHLY", 1, 6, 0, 1);
        rule("Ended", "", 1, 0, 1, 0);
        RecurringFragment page = new RecurringFragment();
        MainActivity activity = PageHost.show(page);

        // Row 1 is Ended, stored with active 0; its edit tile only shows the inactive toast.
        PageHost.action(page, 1, 1);
        assertEquals(activity.getString(R.string.recurringInactive), ShadowToast.getTextOfLatestToast());
        // While no transaction refers to the rule, view only shows a toast, and edit opens the
        // form with the rule id in PARAM_KEY.
        PageHost.action(page, 0, 0);
        assertEquals(activity.getString(R.string.no_record_recurring), ShadowToast.getTextOfLatestToast());
        PageHost.action(page, 0, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecurringAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rent, edit.getIntExtra("PARAM_KEY", 0));

        // Once a transaction refers to the rule, view opens its transaction list with the id as a
        // string extra and edit is refused with the blocked toast, all without showing the page
        // again.
        post(rent);
        PageHost.action(page, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionListActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(String.valueOf(rent), view.getStringExtra("KEY_RECURRING_PARAM"));
        PageHost.action(page, 0, 1);
        assertEquals(activity.getString(R.string.recurringBlocked), ShadowToast.getTextOfLatestToast());

        // Delete asks first, and only the positive button removes the rule; the idle lets the
        // removal and its toast finish before the rules are counted.
        PageHost.action(page, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only Ended is left.
        assertEquals(1, rules.countRecurring(null));
        assertEquals(activity.getString(R.string.recurringDeleteSuccess, "Rent"), ShadowToast.getTextOfLatestToast());
    }
}
