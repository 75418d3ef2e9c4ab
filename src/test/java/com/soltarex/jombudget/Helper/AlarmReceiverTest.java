/*
 * Calls AlarmReceiver and AlarmDeviceBootReceiver directly with hand-built intents. Robolectric's
 * shadows of NotificationManager and AlarmManager record what is posted and scheduled, so the
 * tests can read it back. A backup task is also run on the calling thread to see its result.
 */
package com.soltarex.jombudget.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.PreferenceManager;

import com.soltarex.jombudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test reads the alarms of its own run.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void dailyAlarmPostsTheReminder() {
        // Key 101 is the value this test expects to post the daily reminder.
        new AlarmReceiver().onReceive(context, new Intent().putExtra("ALARM_KEY", 101));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.notification_title),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's channel must already be registered under the id the notification
        // carries.
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        assertEquals("com.soltarex.jombudget.Activity.MainActivity",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rebootRearmsTheReminderAndTheBackupInterval() {
        // commit() writes at once, so the receiver reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_pref_notification), true).commit();
        new AppPreferences(context).setIntervalType(2);
        new AlarmDeviceBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // One alarm for the reminder and one for the backup interval.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

        // Reminder off and backups never: both alarms are cancelled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_pref_notification), false).commit();
        new AppPreferences(context).setIntervalType(0);
        new AlarmDeviceBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Null means no alarm is left scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aDriveBackupTaskWithNoAccountStoredEndsWithNoResult() throws Exception {
        AlarmReceiver.BackupTask task = new AlarmReceiver().new BackupTask(context, new AppPreferences(context));
        // Runnable::run runs the task on the calling thread, so get() returns its result at once.
        assertNull(task.executeOnExecutor(Runnable::run).get());
    }
}
