/*
 * Tests the form that creates and edits recurring rules. fill() types an amount and a name, then
 * picks the Saving account and the Food & Drinks category through FormPicks. onRecurrenceSet feeds
 * an RRULE string in directly, and the save menu item writes through RecurringDao. Opening the
 * form with a PARAM_KEY extra loads an existing rule, and saving it updates that row instead of
 * adding a new one. The date test uses reflection to reach the picker's private mCallBack and
 * deliver today's date, and tearDown resets the database.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

    private static void fill(RecurringAddActivity form, String amount) {
        ((EditText) form.findViewById(R.id.amountTxt)).setText(amount);
        ((EditText) form.findViewById(R.id.nameTxt)).setText("Internet");
        // The tag strings must match the ones the form uses when it shows its pickers, or
        // FormPicks finds no dialog.
        FormPicks.pick(form, R.id.accountSelect, "accountListDialog", "Saving");
        FormPicks.pick(form, R.id.categorySelect, "categoryListDialog", "Food & Drinks");
    }

    @Test
    public void ruleIsStoredWithItsRruleThenEdited() {
        RecurringAddActivity form = open(new Intent());
        fill(form, "45.5");
        // The account row shows the account's name, not its icon name.
        assertEquals("Saving", text(form, R.id.accountNameTxt));
        // The rule text goes straight to the form's recurrence callback, bypassing the recurrence
        // picker UI.
        form.onRecurrenceSet("FREQ=MONTHLY;INTERVAL=2");
        ((Spinner) form.findViewById(R.id.reminderTxt)).setSelection(1);
        shadowOf(form).clickMenuItem(R.id.action_save_account);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        RecurringDao dao = new RecurringDao(form);
        // With a null filter the test takes the first rule, which is the only one saved.
        RecurringRecord rule = dao.findRecurring(null).get(0);
        assertEquals("FREQ=MONTHLY;INTERVAL=2", rule.getMRule());
        // The MONTHLY rule is stored as frequency 6, and INTERVAL=2 is stored as interval 2.
        assertEquals(6, rule.getFrequency());
        assertEquals(2, rule.getInterval());
        // "Every 2 Months" is kept rather than overwritten with "Monthly".
        assertEquals("Every 2 Months for Unlimited times", rule.getFrequencyText());
        // Reminder spinner position 1 is stored as ONE.
        assertEquals("ONE", rule.getReminder());
        assertEquals("Food & Drinks", rule.getCategoryName());
        assertEquals("E", rule.getType());
        // With no date chosen, the start falls on tomorrow when compared by day of year, and the
        // first occurrence equals the start.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(rule.getFrom());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(rule.getFrom(), rule.getNextDate());

        // Passing the saved id as PARAM_KEY opens the form on that rule.
        RecurringAddActivity edit = open(new Intent().putExtra("PARAM_KEY", rule.getId()));
        // The stored 45.5 comes back as 45.50, and the saved summary text is shown unchanged.
        assertEquals("45.50", text(edit, R.id.amountTxt));
        assertEquals("Every 2 Months for Unlimited times", text(edit, R.id.frequencyTxt));
        ((EditText) edit.findViewById(R.id.amountTxt)).setText("60");
        shadowOf(edit).clickMenuItem(R.id.action_save_account);
        // Saving the edit keeps the count at one and replaces the amount with 60.
        assertEquals(1, dao.countRecurring(null));
        assertEquals(60, dao.findRecurring(null).get(0).getAmount(), 0.001);
    }

    @Test
    public void summaryNamesTheWeekdayOfAMonthlyRule() {
        RecurringAddActivity form = open(new Intent());
        // BYDAY=2TU means the second Tuesday and COUNT=3 caps the rule at 3 occurrences; -1FR
        // means the last Friday, and without COUNT the summary says Unlimited.
        form.onRecurrenceSet("FREQ=MONTHLY;BYDAY=2TU;COUNT=3");
        assertEquals("Monthly on every second Tuesday for 3 times", text(form, R.id.frequencyTxt));
        form.onRecurrenceSet("FREQ=MONTHLY;BYDAY=-1FR");
        assertEquals("Monthly on every last Friday for Unlimited times", text(form, R.id.frequencyTxt));
    }

    @Test
    public void startDateMustBeAfterToday() throws Exception {
        RecurringAddActivity form = open(new Intent());
        // The field starts at tomorrow's date, captured here to compare against after the refused
        // pick.
        String tomorrow = text(form, R.id.dateFromTxt);
        form.findViewById(R.id.dateFromTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                form.getSupportFragmentManager().findFragmentByTag("date_picker_name");
        // The picker keeps its listener in the private mCallBack field, and reading it by
        // reflection lets the test deliver a date without tapping the calendar.
        Field callback = CalendarDatePickerDialogFragment.class.getDeclaredField("mCallBack");
        callback.setAccessible(true);
        Calendar today = Calendar.getInstance();
        ((CalendarDatePickerDialogFragment.OnDateSetListener) callback.get(picker)).onDateSet(picker,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        // Choosing today shows an error dialog and leaves the field at tomorrow.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(tomorrow, text(form, R.id.dateFromTxt));
    }

    @Test
    public void saveRefusesMissingInputAndHourlyRules() {
        RecurringAddActivity form = open(new Intent());
        // An empty form is refused first, for the missing amount.
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        assertEquals(form.getString(R.string.error_amount_required), ShadowToast.getTextOfLatestToast());
        fill(form, "5");
        // Even with every field filled, an HOURLY rule is refused with its own message, and the
        // form stays open.
        form.onRecurrenceSet("FREQ=HOURLY");
        shadowOf(form).clickMenuItem(R.id.action_save_account);
        assertEquals(form.getString(R.string.recurringHourlyBlocked), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
