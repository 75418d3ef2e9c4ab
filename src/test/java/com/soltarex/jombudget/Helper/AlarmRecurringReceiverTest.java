/*
 * Stores recurring rules through RecurringDao, fires AlarmRecurringReceiver with alarm key 104 to
 * post due rules or 103 to send reminders, then reads back transactions, pending entries, the
 * rules' next dates and posted notifications. Dates are compared as ISO strings offset from now,
 * so the tests do not depend on the day they run. TestDb.reset after each test keeps stored rules
 * from leaking into the next test.
 */
package com.soltarex.jombudget.Helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dao.RecurringTransactionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util2.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Posting due recurring rules (alarm 104), bill reminders (alarm 103) and arming the alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRecurringReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecurringDao rules = new RecurringDao(context);

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /** A rule on the "Cash" account (id 1) and the first expense category, next due days from today. */
    private int rule(String name, String rrule, int payment, String reminder, int days) {
        // Both the start and the next date are now plus days. So 0 is due today, a negative number
        // is overdue and a positive one is still ahead.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, days);
        RecurringRecord rule = new RecurringRecord();
        rule.setName(name);
        rule.setMRule(rrule);
        // In these tests payment 0 posts at once, and 1 leaves a pending entry that waits for
        // approval.
        rule.setPayment(payment);
        rule.setReminder(reminder);
        rule.setActive(1);
        rule.setFrom(next.getTimeInMillis());
        rule.setNextDate(next.getTimeInMillis());
        rule.setAmount(45.5);
        rule.setType("E");
        rule.setNotes("fibre");
        rule.setAccountId(1);
        // Always the first expense category the DAO returns.
        rule.setCategoryId(new CategoryDao(context).getCategories("E").get(0).getId());
        return (int) rules.insertRecurring(rule);
    }

    private void fire(int key) {
        new AlarmRecurringReceiver().onReceive(context, new Intent().putExtra("ALARM_KEY", key));
    }

    private RecurringRecord stored(int id) {
        // The argument is an SQL fragment appended to the query, and get(0) throws if no rule has
        // that id.
        return rules.findRecurring("AND RR_ID = " + id).get(0);
    }

    /**
     * For example Calendar.MONTH with 2 gives the ISO date two months from now.
     */
    private static String inDays(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return DateUtils.formatIsoDate(calendar.getTimeInMillis());
    }

    @Test
    public void dueRulePostsItsTransactionAndMovesByItsInterval() {
        int id = rule("Internet", "FREQ=MONTHLY;INTERVAL=2", 0, "NVR", 0);
        int later = rule("Rent", "FREQ=MONTHLY", 0, "NVR", 3);

        fire(104);

        // Filtering by the rule's id keeps the other rule's rows out of the count.
        List<BudgetItem> posted = new TransactionDao(context).loadTransactions("AND TT_RECURRINGID = '" + id + "'");
        assertEquals(1, posted.size());
        BudgetItem transaction = posted.get(0);
        assertEquals(45.5, transaction.getAmount(), 0.001);
        // The getters carry other fields here: description holds the account name, payee the type
        // and colour the posting date.
        assertEquals("Cash", transaction.getDescription());
        assertEquals("E", transaction.getPayee());
        assertEquals("fibre", transaction.getMemo());
        assertEquals(inDays(Calendar.DATE, 0), transaction.getColor());
        // A rule that posts directly leaves its entry with status 2, while one waiting for
        // approval stays at 0.
        assertEquals(2, new RecurringTransactionDao(context).findRecurringTransactions(null).get(0).getStatus());
        // "Every 2 months" moves two months, not three.
        assertEquals(inDays(Calendar.MONTH, 2), DateUtils.formatIsoDate(stored(id).getNextDate()));
        assertEquals(1, stored(id).getActive());
        // A rule not due today is left alone.
        assertEquals(inDays(Calendar.DATE, 3), DateUtils.formatIsoDate(stored(later).getNextDate()));
    }

    @Test
    public void missedDueDateStillPostsAndMovesOn() {
        // Due two days ago. The rule still posts once, and its next date is one month from today,
        // not one month from the missed date.
        int id = rule("Internet", "FREQ=MONTHLY", 0, "NVR", -2);

        fire(104);

        assertEquals(1, new TransactionDao(context).countFiltered("AND TT_RECURRINGID = '" + id + "'"));
        assertEquals(inDays(Calendar.MONTH, 1), DateUtils.formatIsoDate(stored(id).getNextDate()));
    }

    @Test
    public void approvalRuleWaitsAndFinishedRulesStop() {
        int pending = rule("Gym", "FREQ=DAILY", 1, "NVR", 0);
        int counted = rule("Loan", "FREQ=WEEKLY;COUNT=1", 0, "NVR", 0);
        int once = rule("Fee", "", 0, "NVR", 0);

        fire(104);

        // Needing approval: a pending entry and no transaction yet.
        assertEquals(0, new TransactionDao(context).countFiltered("AND TT_RECURRINGID = '" + pending + "'"));
        RecurringEntry entry = new RecurringTransactionDao(context)
                .findRecurringTransactions("AND RT_RECURRINGID = " + pending).get(0);
        assertEquals(0, entry.getStatus());
        // The pending rule still moves one day ahead, so it waits without firing again the same
        // day.
        assertEquals(inDays(Calendar.DATE, 1), DateUtils.formatIsoDate(stored(pending).getNextDate()));
        // COUNT reached and a one-time rule: posted once, then inactive.
        assertEquals(1, new TransactionDao(context).countFiltered("AND TT_RECURRINGID = '" + counted + "'"));
        // COUNT=1 is used up by this one posting, and the empty rule is treated as one-time, so
        // both go inactive.
        assertEquals(0, stored(counted).getActive());
        assertEquals(0, stored(once).getActive());
    }

    @Test
    public void reminderNotifiesTheDayItFallsOn() {
        // Of the three rules due tomorrow, only "ONE" gives a notice at one day. "NVR" and "WEK"
        // post nothing.
        rule("Internet", "FREQ=MONTHLY", 0, "ONE", 1);
        rule("Water", "FREQ=MONTHLY", 0, "NVR", 1);
        rule("Rent", "FREQ=MONTHLY", 0, "WEK", 1);

        fire(103);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Internet is due in 1 day.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void remindersDueTheSameDayEachShow() {
        rule("Internet", "FREQ=MONTHLY", 0, "ONE", 1);
        rule("Water", "FREQ=MONTHLY", 0, "ONE", 1);

        fire(103);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two rules due the same day give two notifications, neither replacing the other.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void bootRearmsBothDailyAlarms() {
        new AlarmRecurringBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Set<Integer> keys = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Each alarm's key is read from the intent saved in its PendingIntent.
            keys.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("ALARM_KEY", 0));
        }
        // A TreeSet sorts the keys, so the string does not depend on the order the alarms were
        // scheduled.
        assertEquals("[103, 104]", keys.toString());
        // Scheduling keeps the boot receiver enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AlarmRecurringBootReceiver.class)));
    }
}
