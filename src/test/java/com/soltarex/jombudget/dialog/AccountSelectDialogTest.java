/*
 * Opens both account pickers over a host and checks that tapping a row hands back the account and
 * the request id. AccountSelectDialog answers its target fragment, while
 * AccountSelectActivityDialog answers the activity hosting it. pickSaving carries out the shared
 * show, lay out and tap sequence for either variant. Each host records only the last callback it
 * received.
 */
package com.soltarex.jombudget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountSelectDialogTest {

    /** A form fragment that opens the picker, as the transaction and transfer forms do. */
    public static class FormFragment extends Fragment implements AccountSelectDialog.AccountSelectListener {
        /**
         * Stays null until onAccountSelected is called, so a missing callback fails on getCode.
         */
        LedgerEntry picked;
        int request;

        @Override
        public void onAccountSelected(LedgerEntry account, int paramId) {
            picked = account;
            request = paramId;
        }
    }

    /** An activity form that opens the activity variant, as the template and recurring forms do. */
    public static class FormActivity extends AppCompatActivity implements AccountSelectActivityDialog.AccountSelectActivityListener {
        LedgerEntry picked;
        int request;

        @Override
        public void onAccountSelected(LedgerEntry account, int paramId) {
            picked = account;
            request = paramId;
        }
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /** Shows the picker with request id 202, checks the rows show the account names, taps "Saving". */
    private void pickSaving(AppCompatActivity activity, DialogFragment picker, Fragment target) {
        Bundle args = new Bundle();
        // The picker passes the int stored under this key back unchanged as paramId, which is how
        // a form tells several account fields apart.
        args.putInt("ACCOUNT_PARAM_KEY", 202);
        picker.setArguments(args);
        if (target != null) {
            picker.setTargetFragment(target, 0);
        }
        picker.show(activity.getSupportFragmentManager(), "account_select");
        // Runs the show transaction now, so getDialog is available on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();

        RecyclerView list = (RecyclerView) picker.getDialog().findViewById(R.id.recycler_with_header_view);
        // Under Robolectric the RecyclerView creates no children until it is measured and laid
        // out, so it is given an explicit 480 x 800 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The two rows are the seeded accounts in order, so Saving is child 1.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Saving", ((TextView) row.findViewById(R.id.list_trans_acc_name)).getText().toString());

        row.performClick();
        // Idling the main looper lets the dismissal run, after which the picker is no longer added
        // to the fragment manager.
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isAdded());
    }

    @Test
    public void formPickerReturnsTheTappedAccountAndRequest() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormFragment form = new FormFragment();
        activity.getSupportFragmentManager().beginTransaction().add(form, "form").commitNow();

        // The form fragment is passed as the target, so the result goes to it and not to the
        // activity.
        pickSaving(activity, new AccountSelectDialog(), form);

        assertEquals("Saving", form.picked.getCode());
        assertEquals(202, form.request);
    }

    @Test
    public void activityPickerReturnsTheTappedAccountToItsHost() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

        // The target is null because this variant finds its listener in the host activity.
        pickSaving(activity, new AccountSelectActivityDialog(), null);

        assertEquals("Saving", activity.picked.getCode());
        assertEquals(202, activity.request);
    }
}
