/*
 * Drives the backup screen with Robolectric and checks what each action leaves behind. A backup
 * should leave an encrypted local file plus the time and size on screen, and also a Drive copy
 * when the user is pro and has picked an account. Network and interval choices are stored and set
 * or clear the backup alarm, and restore without pro shows the licence dialog. A fresh
 * BackupFixture per test runs background work in place, so after a click only idle() is needed
 * before asserting. Assertions read a separate AppPreferences on the same application, so values
 * the screen stores show up there.
 */
package com.soltarex.jombudget.Activity;

import static com.soltarex.jombudget.Activity.BackupFixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarex.jombudget.Helper.AlarmReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.DatabaseCrypto;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dialog.LicenseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackupDriveActivityTest {

    private BackupFixture fixture;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        fixture = new BackupFixture();
        prefs = new AppPreferences(fixture.app);
    }

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    /**
     * Casts without a check, so the id must name a TextView in the activity's current layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row of whichever AlertDialog was shown last, so it must follow directly on the
     * click that opened the dialog; the same index serves as both position and id.
     */
    private static void choose(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so this is true
     * only when an intent with request code 102 exists and one of the shadow AlarmManager's
     * scheduled alarms fires it. The code 102 is the same ALARM_KEY the alarm tests send to
     * AlarmReceiver.
     */
    private boolean backupAlarmSet() {
        PendingIntent alarm = PendingIntent.getBroadcast(fixture.app, 102, new Intent(fixture.app, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) fixture.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(manager).getScheduledAlarms()) {
            if (alarm != null && alarm.equals(scheduled.operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Drive copy lives under the fixture's per-account Drive folder, not beside the local
     * backup.
     */
    private byte[] driveBackup() throws Exception {
        return Files.readAllBytes(fixture.driveFile("FinEX/database.db.crypt").toPath());
    }

    @Test
    public void backUpNowWritesAnEncryptedCopyAndShowsItsTimeAndSize() throws Exception {
        BackupDriveActivity activity = Robolectric.setupActivity(BackupDriveActivity.class);
        byte[] database = fixture.liveDatabase();

        activity.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        // The click has already run the background work in place; idle() delivers the results the
        // task posts to the main looper, such as the toast and the labels.
        idle();

        byte[] encrypted = Files.readAllBytes(fixture.localBackup.toPath());
        // The local file must differ from the plain database bytes, which shows it was encrypted
        // and not merely copied.
        assertFalse(Arrays.equals(database, encrypted));
        assertEquals(prefs.getBackupInfo(1), text(activity, R.id.backup_local_time));
        assertTrue(text(activity, R.id.backup_local_time).matches("\\d\\d:\\d\\d .+"));
        // Size is whole kilobytes by integer division: a 20479-byte database shows "19 KB" and a
        // 20480-byte one "20 KB".
        assertEquals(database.length / 1024 + " KB", text(activity, R.id.backup_size));
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        // Without pro and an account nothing goes to Drive.
        assertEquals("", text(activity, R.id.backup_drive_time));

        // Decrypting the backup writes the live database back, and it must then match the bytes
        // read before the backup, byte for byte.
        new DatabaseCrypto().decryptDatabase(fixture.localBackup.getAbsolutePath());
        assertArrayEquals(database, fixture.liveDatabase());
    }

    @Test
    public void aBackupWhoseEncryptionFailsRecordsNothingAndShowsNoSuccess() throws Exception {
        BackupDriveActivity activity = Robolectric.setupActivity(BackupDriveActivity.class);
        // With the database file gone there is nothing to encrypt, so the backup fails and must
        // leave no toast, no stored time and an empty label.
        fixture.app.getDatabasePath("EWALLETTESTDB3").delete();

        activity.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getBackupInfo(1));
        assertEquals("", text(activity, R.id.backup_local_time));
    }

    @Test
    public void withProAndAPickedAccountTheBackupAlsoLandsInTheDriveFolder() throws Exception {
        fixture.makePro();
        BackupDriveActivity activity = Robolectric.setupActivity(BackupDriveActivity.class);

        activity.findViewById(R.id.backup_account_view).performClick();
        // Tapping the account row starts the account picker for a result; the test answers with
        // the same authAccount and accountType extras a real picker returns.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("authAccount", BackupFixture.ACCOUNT).putExtra("accountType", "com.google"));
        assertEquals(BackupFixture.ACCOUNT, text(activity, R.id.backup_account_name));
        assertEquals(BackupFixture.ACCOUNT, prefs.getDriveAccount()[0]);
        // Picking an account both stores it and connects the Drive client, with no further step.
        assertTrue(activity.getDriveClient().isConnected());

        activity.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        idle();
        assertTrue(fixture.localBackup.isFile());
        // The Drive copy holds the live database's plain bytes, unlike the encrypted local file.
        assertArrayEquals(fixture.liveDatabase(), driveBackup());
        assertFalse(text(activity, R.id.backup_drive_time).isEmpty());

        // After a pause the client connects again, and the next backup overwrites the Drive copy.
        activity.onPause();
        activity.onResume();
        AccountDao accounts = new AccountDao(fixture.app);
        // Changing the database after the first upload means the second equality can only hold if
        // the Drive copy was rewritten after pause and resume.
        accounts.deleteAccount(accounts.getAllAccounts().get(0));
        activity.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        idle();
        assertArrayEquals(fixture.liveDatabase(), driveBackup());
    }

    @Test
    public void networkIntervalAndTimeAreStoredAndScheduleOrCancelTheBackupAlarm() {
        fixture.makePro();
        prefs.setBackupTime(9, 5);
        BackupDriveActivity activity = Robolectric.setupActivity(BackupDriveActivity.class);
        // The time stored before the screen opens is shown zero-padded, 9 and 5 giving "09:05".
        assertEquals("09:05", text(activity, R.id.backup_time_name));

        activity.findViewById(R.id.backup_over_view).performClick();
        // The second option stores network type 1, whose label is "Wi-Fi and cellular".
        choose(1);
        assertEquals(1, prefs.getNetworkType());
        assertEquals("Wi-Fi and cellular", text(activity, R.id.backup_over_name));

        activity.findViewById(R.id.backup_interval_view).performClick();
        choose(1);
        assertEquals(1, prefs.getIntervalType());
        // Any interval other than the first, here type 1, schedules the backup alarm.
        assertTrue(backupAlarmSet());

        activity.findViewById(R.id.backup_interval_view).performClick();
        // The first interval option is "Never", and choosing it removes the scheduled alarm.
        choose(0);
        assertEquals("Never", text(activity, R.id.backup_interval_name));
        assertFalse(backupAlarmSet());

        // With "Never" a new time is stored and shown but schedules nothing.
        prefs.setBackupTime(21, 30);
        activity.findViewById(R.id.backup_time_title).performClick();
        // The dialog fragment is only added once pending transactions run; without this,
        // findFragmentByTag returns null.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TIME_PICKER");
        // Pressing done without moving the picker stores the time it opened with, the 21:30 set
        // just before, so the picker starts from the stored time.
        picker.getDialog().findViewById(R.id.done_button).performClick();
        assertEquals("21:30", text(activity, R.id.backup_time_name));
        assertEquals(21, prefs.getBackupHour());
        assertFalse(backupAlarmSet());
    }

    @Test
    public void theBackupAlarmOnADueDayWritesTheBackupAndUploadsIt() throws Exception {
        prefs.setIntervalType(1);
        prefs.setNetworkType(1);
        prefs.setDriveAccount(BackupFixture.ACCOUNT, "com.google");
        // Creating a DAO makes the database file exist, which the alarm's backup then copies.
        new AccountDao(fixture.app); // the app has opened its database by now

        // ALARM_KEY 102 makes the receiver take the backup path; interval 1, network 1 and the
        // stored account are all it reads, with no activity open.
        new AlarmReceiver().onReceive(fixture.app, new Intent(fixture.app, AlarmReceiver.class).putExtra("ALARM_KEY", 102));
        idle();

        assertTrue(fixture.localBackup.isFile());
        assertFalse(prefs.getBackupInfo(1).isEmpty());
        assertArrayEquals(fixture.liveDatabase(), driveBackup());
        // Backup info 1 records the local backup and info 2 the Drive upload; both must be filled.
        assertFalse(prefs.getBackupInfo(2).isEmpty());
    }

    @Test
    public void theBackupAlarmWithNoDatabaseToCopyLeavesDriveAsItWas() throws Exception {
        prefs.setIntervalType(1);
        prefs.setNetworkType(1);
        prefs.setDriveAccount(BackupFixture.ACCOUNT, "com.google");
        Intent alarm = new Intent(fixture.app, AlarmReceiver.class).putExtra("ALARM_KEY", 102);
        // The app has not opened its database yet, so there is none to copy.

        new AlarmReceiver().onReceive(fixture.app, alarm);
        idle();
        // Without a database file the alarm must create nothing on Drive.
        assertFalse(fixture.driveFile("FinEX/database.db.crypt").exists());

        // An earlier Drive backup stays as it is.
        Files.write(fixture.driveFile("FinEX/database.db.crypt").toPath(), new byte[]{1, 2, 3});
        new AlarmReceiver().onReceive(fixture.app, alarm);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, driveBackup());
        assertEquals("", prefs.getBackupInfo(2));
    }

    @Test
    public void restoreWithoutProShowsTheLicenceDialog() {
        BackupDriveActivity activity = Robolectric.setupActivity(BackupDriveActivity.class);

        // Without pro, restore shows the dialog tagged "licensePro" and starts no activity.
        activity.findViewById(R.id.activity_restore_drive_button_restore).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("licensePro") instanceof LicenseDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
