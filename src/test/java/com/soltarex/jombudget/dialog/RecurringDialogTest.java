/*
 * Checks the recurring-entry dialog against the real database under Robolectric. One rule gets two
 * entries, one pending (status 0) and one with status 2. The dialog is opened once per list, with
 * a small fragment as its target. onlyRow shows the dialog, lays out its list and returns the only
 * row. The test then reads that row's fields, presses approve, and checks what the target fragment
 * captured from the listener callback.
 */
package com.soltarex.jombudget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dao.RecurringTransactionDao;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util2.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home summary's list of pending / approved recurring entries. */
@RunWith(RobolectricTestRunner.class)
public class RecurringDialogTest {

    /** Stands in for the home summary page, which approves the entry it is handed. */
    public static class SummaryPage extends Fragment implements RecurringDialog.RecurringSelectListener {
        /**
         * Stays null until the dialog calls back, so a missing callback makes the final assertions
         * fail on null.
         */
        RecurringEntry approved;

        @Override
        public void onRecurringSelected(RecurringEntry recurringEntry) {
            approved = recurringEntry;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears what the DAOs wrote, so the rule and entries inserted here never reach another
        // test.
        TestDb.reset();
    }

    /**
     * Shared creation time of both entries; the approved row must show exactly
     * DateUtils.formatDateTime of this value.
     */
    private static final long POSTED = 1767600000000L;

    /**
     * Inserts one entry for the given rule and status. Its ddt string lies inside the from/to
     * range that onlyRow passes, so only the status decides which list shows the entry.
     */
    private static void entry(RecurringTransactionDao dao, int rule, int status) {
        RecurringEntry entry = new RecurringEntry();
        entry.setRecurringId(rule);
        entry.setStatus(status);
        entry.setCdt(POSTED);
        entry.setDdt("2026-01-05");
        dao.insertRecurringTransaction(entry);
    }

    /**
     * Opens the dialog for one status and checks the title that status selects: 0 gives
     * recurringApproval, anything else gives recurringApproved. It then asserts the list holds
     * exactly one row and returns it.
     */
    private static View onlyRow(AppCompatActivity activity, SummaryPage page, int status) {
        Bundle args = new Bundle();
        args.putInt("PARAM_KEY", status);
        args.putString("KEY_DATE_FROM_PARAM", "2026-01-01");
        args.putString("KEY_DATE_TO_PARAM", "2026-01-31");
        RecurringDialog dialog = new RecurringDialog();
        dialog.setArguments(args);
        // The page is made the target, and that is where the approve callback lands; 303 is only
        // the request code carried with it.
        dialog.setTargetFragment(page, 303);
        // The tag includes the status, so the two dialogs get different tags and the last check
        // can look up recurring0 by itself.
        dialog.show(activity.getSupportFragmentManager(), "recurring" + status);
        // show only queues a fragment transaction; idling the main looper runs it, so getDialog
        // and its views exist below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(status == 0 ? R.string.recurringApproval : R.string.recurringApproved),
                ((TextView) dialog.getDialog().findViewById(R.id.dialogTitle)).getText().toString());
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.recycler_with_header_view);
        // RecyclerView makes no child views until it is measured and laid out, so a fixed 480 by
        // 800 pass is needed before getChildAt can find the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    @Test
    public void approvingAPendingEntryHandsItToTheSummary() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SummaryPage page = new SummaryPage();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        RecurringRecord rule = new RecurringRecord();
        rule.setName("Gym");
        rule.setAmount(1250);
        rule.setType("E");
        rule.setAccountId(1);
        // The rule needs an existing expense category, so it takes the first one the database
        // returns for E.
        rule.setCategoryId(new CategoryDao(activity).getCategories("E").get(0).getId());
        // The id comes back as a long and is narrowed to int, the type the entries use for the
        // rule id.
        int ruleId = (int) new RecurringDao(activity).insertRecurring(rule);
        RecurringTransactionDao entries = new RecurringTransactionDao(activity);
        // One pending entry and one status 2 entry, so each list holds exactly one row.
        entry(entries, ruleId, 0);
        entry(entries, ruleId, 2);

        // Status 1 lists the status 2 entry; that row shows its posted time and hides the approve
        // button.
        View approved = onlyRow(activity, page, 1);
        assertEquals(DateUtils.formatDateTime(POSTED), ((TextView) approved.findViewById(R.id.rTime)).getText().toString());
        assertEquals(View.GONE, approved.findViewById(R.id.rApproveBtn).getVisibility());

        View pending = onlyRow(activity, page, 0);
        // 1250 is shown with grouping and two decimals, and account id 1 reads back as Cash.
        assertEquals("1,250.00", ((TextView) pending.findViewById(R.id.rAmount)).getText().toString());
        assertEquals("Cash", ((TextView) pending.findViewById(R.id.rAccount)).getText().toString());
        assertEquals(View.GONE, pending.findViewById(R.id.rTime).getVisibility());
        pending.findViewById(R.id.rApproveBtn).performClick();
        // Idling lets the dismissal and callback finish before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        // The entry reaches the listener with its status still 0, so the dialog leaves the
        // approval to the summary page and only removes itself from the fragment manager.
        assertEquals(0, page.approved.getStatus());
        assertEquals(ruleId, page.approved.getRecurringId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("recurring0"));
    }
}
