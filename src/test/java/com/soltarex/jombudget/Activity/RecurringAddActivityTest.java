package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.model.RecurringRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Adding and editing a recurring rule through RecurringAddActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecurringAddActivityTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static RecurringAddActivity open(Intent intent) {
        return Robolectric.buildActivity(RecurringAddActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(RecurringAddActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save_account);
    }

    /** Fills amount, name, account "Saving" and category "Food & Drinks". */
    private static void fill(RecurringAddActivity form) {
        ((EditText) form.findViewById(R.id.amountTxt)).setText("45.5");
        ((EditText) form.findViewById(R.id.nameTxt)).setText("Internet");
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Saving");
        FormPicks.pick(form, R.id.categorySelect, "categoryListDialog", "Food & Drinks");
    }

    @Test
    public void ruleIsStoredWithItsRruleAndStartsTomorrow() {
        RecurringAddActivity form = open(new Intent());
        fill(form);
        // The account row shows the account's name, not its icon name.
        assertEquals("Saving", text(form, R.id.accountNameTxt));
        form.onRecurrenceSet("FREQ=MONTHLY;INTERVAL=2");
        // "Every 2 Months" is kept rather than overwritten with "Monthly".
        assertEquals("Every 2 Months for Unlimited times", text(form, R.id.frequencyTxt));
        ((Spinner) form.findViewById(R.id.reminderTxt)).setSelection(1);

        save(form);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        RecurringRecord rule = new RecurringDao(form).findRecurring(null).get(0);
        assertEquals("Internet", rule.getName());
        assertEquals("FREQ=MONTHLY;INTERVAL=2", rule.getMRule());
        assertEquals(6, rule.getFrequency());
        assertEquals(2, rule.getInterval());
        assertEquals("Every 2 Months for Unlimited times", rule.getFrequencyText());
        assertEquals("ONE", rule.getReminder());
        assertEquals("Saving", rule.getAccountName());
        assertEquals("Food & Drinks", rule.getCategoryName());
        assertEquals("E", rule.getType());
        assertEquals(45.5, rule.getAmount(), 0.001);
        assertEquals(1, rule.getActive());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(rule.getFrom());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(rule.getFrom(), rule.getNextDate());
    }

    @Test
    public void editLoadsTheRuleAndUpdatesIt() {
        RecurringAddActivity add = open(new Intent());
        fill(add);
        save(add);
        RecurringDao dao = new RecurringDao(add);
        int id = dao.findRecurring(null).get(0).getId();

        RecurringAddActivity edit = open(new Intent().putExtra("PARAM_KEY", id));
        assertEquals("45.50", text(edit, R.id.amountTxt));
        assertEquals("Saving", text(edit, R.id.accountNameTxt));
        assertEquals("One time", text(edit, R.id.frequencyTxt));
        ((EditText) edit.findViewById(R.id.amountTxt)).setText("60");
        save(edit);

        List<RecurringRecord> rules = dao.findRecurring(null);
        assertEquals(1, rules.size());
        assertEquals(60, rules.get(0).getAmount(), 0.001);
    }

    @Test
    public void summaryNamesTheWeekdayOfAMonthlyRule() {
        RecurringAddActivity form = open(new Intent());
        form.onRecurrenceSet("FREQ=MONTHLY;BYDAY=2TU;COUNT=3");
        assertEquals("Monthly on every second Tuesday for 3 times", text(form, R.id.frequencyTxt));
        form.onRecurrenceSet("FREQ=MONTHLY;BYDAY=-1FR");
        assertEquals("Monthly on every last Friday for Unlimited times", text(form, R.id.frequencyTxt));
        form.onRecurrenceSet("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO");
        assertEquals("Every 2 Weeks on Mon, for Unlimited times", text(form, R.id.frequencyTxt));
    }

    @Test
    public void startDateMustBeAfterToday() throws Exception {
        RecurringAddActivity form = open(new Intent());
        String tomorrow = text(form, R.id.dateFromTxt);
        form.findViewById(R.id.dateFromTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                form.getSupportFragmentManager().findFragmentByTag("date_picker_name");
        Field callback = CalendarDatePickerDialogFragment.class.getDeclaredField("mCallBack");
        callback.setAccessible(true);
        Calendar today = Calendar.getInstance();
        ((CalendarDatePickerDialogFragment.OnDateSetListener) callback.get(picker)).onDateSet(picker,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertTrue(refused.isShowing());
        assertEquals(tomorrow, text(form, R.id.dateFromTxt));
    }

    @Test
    public void saveRefusesMissingInputAndHourlyRules() {
        RecurringAddActivity form = open(new Intent());
        save(form);
        assertEquals(form.getString(R.string.error_amount_required), ShadowToast.getTextOfLatestToast());
        fill(form);
        form.onRecurrenceSet("FREQ=HOURLY");
        save(form);
        assertEquals(form.getString(R.string.recurringHourlyBlocked), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, new RecurringDao(form).countRecurring(null));
    }
}
