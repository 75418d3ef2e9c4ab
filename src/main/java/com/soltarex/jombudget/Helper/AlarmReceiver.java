/*
 * Handles two repeating alarms told apart by the ALARM_KEY extra and matching request codes: 101
 * shows a reminder notification and 102 runs the backup. scheduleDaily and scheduleBackup arm them
 * and enable the boot receiver so it can restore them, while cancelDaily and cancelBackup remove
 * them. runBackup encrypts the database and records local backup info. When the due day, network
 * and account settings allow, it starts BackupTask. That task blocks on Google Drive calls to find
 * or create a FinEX folder, then creates or overwrites a database.db.crypt file with the copied
 * database bytes, and records the upload time when it succeeds.
 */
package com.soltarex.jombudget.Helper;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.util.CalendarHelper;
import com.soltarex.jombudget.drive.DriveTask;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.icons.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;

/**
 * Receiver for alarm manager to start notification and daily backup.
 */
public class AlarmReceiver extends BroadcastReceiver
{

    /**
     * Used both when creating the backup file and when committing an overwrite, so both paths
     * leave the file with the same title, MIME type and starred flag.
     */
    private MetadataChangeSet createFileOptions()
    {
        return new MetadataChangeSet.Builder()
                .setTitle("database.db.crypt")
                .setMimeType("text/plain")
                .setStarred(true)
                .build();
    }

    /**
     * Any interval other than 2 or 3, including daily type 1, is due every day. For example, type
     * 3 on the 15th returns false, so runBackup skips that day entirely.
     */
    private boolean isDayDue(int intervalType)
    {
        Calendar cal = Calendar.getInstance();
        boolean result = true;

        // 2 = weekly (due on Sunday), 3 = monthly (due on the 1st)
        if (intervalType == 2)
            result = (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        else if (intervalType == 3)
            result = (cal.get(Calendar.DAY_OF_MONTH) == 1);

        return result;
    }

    /**
     * This method is to copy db file to output stream.
     */
    private boolean copyDatabaseTo(OutputStream os)
    {
        // Stays false unless the whole file was read to its end; a missing file or a read or write
        // error is only printed, so callers must check the return value.
        boolean isWritten = false;

        InputStream is;
        try
        {
            is = new FileInputStream(new File(StoragePaths.databaseDir, "EWALLETTESTDB3"));

            // Copies in 1 KB chunks; only the first len bytes of each read are written, so a short
            // final read adds no stale bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1)
            {
                os.write(buf, 0, len);
            }
            // Only the input stream is closed here; the output stream belongs to the caller, which
            // still has to upload or commit it.
            is.close();

            isWritten = true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return isWritten;
    }

    /**
     * This method is to create new notification.
     */
    public void showNotification(Context context)
    {
        String notificationTitle = context.getString(R.string.notification_title);
        String notificationContent = context.getString(R.string.notification_desc);

        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity; request code 101 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent for every reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel ID must match the channel created below for Android 8 and later, or the
        // notification is not shown there.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "daily_reminder")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setDefaults(5)
                .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyMgr.createNotificationChannel(new NotificationChannel("daily_reminder", context.getString(R.string.notification_channel_daily), NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed ID 101 makes each new reminder replace the previous one instead of stacking.
        mNotifyMgr.notify(101, mBuilder.build());
    }

    /**
     * This method is to set a daily schedule for notification.
     */
    public void scheduleDaily(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.putExtra("ALARM_KEY", 101);
        // Request code 101 and the AlarmReceiver target identify this alarm; cancelDaily builds a
        // PendingIntent with the same two values so its cancel matches.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Add daily alarm using RTC wakeup clock.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, CalendarHelper.getAlarmCalendar().getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

        // Enabling the boot receiver lets it re-create this alarm after a restart; DONT_KILL_APP
        // keeps the running app alive while the component state changes.
        ComponentName receiver = new ComponentName(context, AlarmDeviceBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                                      PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * This method is to cancel notification.
     */
    public void cancelDaily(Context context)
    {
        // Cancel pending intent
        Intent intent = new Intent(context, AlarmReceiver.class);
        // No ALARM_KEY extra is needed here because PendingIntent matching ignores extras, so
        // request code 101 and the AlarmReceiver target are enough to find the scheduled alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null AlarmManager simply skips the cancel.
        if (alarmMgr != null)
            alarmMgr.cancel(alarmIntent);
    }

    /**
     * This method is to set a daily schedule for backup.
     */
    public void scheduleBackup(Context context)
    {
        AppPreferences settings = new AppPreferences(context);

        // The saved hour and minute set the time of day for the first trigger.
        int hour = settings.getBackupHour();
        int minute = settings.getBackupMinute();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        intentAlarm.putExtra("ALARM_KEY", 102);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 102, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Repeats every day even for weekly and monthly intervals; those days are filtered out
        // later by isDayDue in runBackup.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, CalendarHelper.getCalendarAt(hour, minute).getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

        ComponentName receiver = new ComponentName(context,
                AlarmDeviceBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * This method is to cancel backup schedule.
     */
    public void cancelBackup(Context context)
    {
        // Cancel pending intent
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 102 matches scheduleBackup, so only the backup alarm is cancelled and the
        // reminder keeps running.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null)
            alarmMgr.cancel(alarmIntent);
    }

    /**
     * This method is to execute backup.
     */
    public void runBackup(Context context)
    {
        AppPreferences settings = new AppPreferences(context);
        DatabaseCrypto dbCrypto = new DatabaseCrypto();

        // Get setting value
        int intervalType = settings.getIntervalType();

        // Run backup only if day is due
        if (isDayDue(intervalType))
        {
            // Encrypt database
            DatabaseCrypto databaseCrypto = new DatabaseCrypto();
            try
            {
                // Runs before any network check, so it happens on every due day whether or not an
                // upload follows.
                databaseCrypto.encryptDatabase(2);
                // Reached only when encryptDatabase returns without an exception; it records the
                // backup time and database size and passes null for the upload-time slot. Any of
                // the caught exceptions below is only printed, and the upload checks still run.
                settings.setBackupInfo(DateUtils.getCurrentTime(), null, dbCrypto.getDatabaseSize());
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            } catch (NoSuchPaddingException e)
            {
                e.printStackTrace();
            } catch (InvalidKeyException e)
            {
                e.printStackTrace();
            }

            // Validate device is connected to network
            if (NetworkUtils.isConnected(context))
            {
                // Get backup setting
                int    networkType  = settings.getNetworkType();
                String accountName[] = settings.getDriveAccount();

                // Validate drive account name is not null or empty
                if (accountName[0] != null && !accountName[0].isEmpty())
                {
                    // Network type 0 means wifi only
                    if (networkType == 0)
                    {
                        // Validate network type is wifi
                        if (NetworkUtils.isWifiConnected(context))
                        {
                            // Start back up
                            BackupTask backupTask = new BackupTask(context, settings);
                            // With network type 0 and no Wi-Fi, no task starts and nothing is
                            // retried until the next alarm.
                            backupTask.execute();
                        }
                    } else
                    {
                        // Start back up
                        BackupTask backupTask = new BackupTask(context, settings);
                        // Any network type other than 0 uploads over whatever connection is
                        // active.
                        backupTask.execute();
                    }
                }
            }
        }
    }

    /**
     * This method is for triggering new operation(notification/backup).
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get alarm key
        int alarmKey = intent.getIntExtra("ALARM_KEY", 0);

        // Check alarm key
        if (alarmKey == 101)
        {
            // Keys other than 101 and 102, including the default 0 when the extra is missing, are
            // ignored.
            showNotification(context);
        } else if (alarmKey == 102)
        {
            runBackup(context);
        }
    }

    /**
     * Inner class so runInBackground can call copyDatabaseTo and createFileOptions of the
     * enclosing receiver.
     */
    public class BackupTask extends DriveTask<Void, Void, com.google.android.gms.drive.Metadata> {

        /**
         * Kept so onPostExecute can record the upload time.
         */
        private AppPreferences settings;
        /**
         * 1 creates a new backup file in the folder, 2 overwrites the existing file held in
         * driveFile.
         */
        private int backupMode;
        /**
         * Folder that receives the backup, either found by title or newly created.
         */
        private DriveId driveId;
        private com.google.android.gms.drive.DriveFile driveFile;
        private com.google.android.gms.drive.DriveResource.MetadataResult fileResult;

        public BackupTask(Context context, AppPreferences settings)
        {
            super(context);
            this.settings = settings;
        }

        @Override
        protected com.google.android.gms.drive.Metadata runInBackground(Void... params) {
            // Create file
            com.google.android.gms.drive.DriveApi.DriveContentsResult contentsResult =
                    com.google.android.gms.drive.Drive.DriveApi.newDriveContents(getClient()).await();
            // Every await() blocks until its Drive call completes, so this method must run off the
            // main thread. Each failed status returns null, which onPostExecute logs as an error.
            if (!contentsResult.getStatus().isSuccess()) {
                return null;
            }

            // Get contents and set it
            com.google.android.gms.drive.DriveContents contents = contentsResult.getDriveContents();
            // The database is copied into these new contents at once, but they are uploaded only
            // in mode 1; mode 2 writes to the existing file's own contents instead.
            OutputStream outputStream = contents.getOutputStream();

            // Save current db to file
            boolean copied = copyDatabaseTo(outputStream);

            // Find the drive folder
            com.google.android.gms.drive.DriveFolder root = com.google.android.gms.drive.Drive.DriveApi.getRootFolder(getClient());
            com.google.android.gms.drive.query.Query query = new com.google.android.gms.drive.query.Query.Builder()
                    .addFilter(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, "FinEX"))
                    .build();
            com.google.android.gms.drive.DriveApi.MetadataBufferResult folderResult =
                    root.queryChildren(getClient(), query).await();
            if (!folderResult.getStatus().isSuccess()) {
                return null;
            }

            // Check if folder is exist
            MetadataBuffer folder = folderResult.getMetadataBuffer();
            // Only the first child that is a folder and not trashed is used; trashed folders or
            // plain files titled FinEX are skipped.
            boolean folderExists=false;

            if (folder != null) {
                for (int i = 0; i < folder.getCount(); i++) {
                    com.google.android.gms.drive.Metadata selected = folder.get(i);

                    // Skip entries that fail the folder checks
                    if (!selected.isFolder() ||  selected.isTrashed())
                        continue;

                    // Set folder object and manager object
                    driveId = selected.getDriveId();
                    folderExists = true;
                    break;
                }
            }

            // Create new folder if no existing folder
            if (folderExists) {
                // Check the content folder
                com.google.android.gms.drive.DriveFolder contentFolder = driveId.asDriveFolder();
                com.google.android.gms.drive.query.Query queryContent = new com.google.android.gms.drive.query.Query.Builder()
                        .addFilter(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, "database.db.crypt"))
                        .build();
                com.google.android.gms.drive.DriveApi.MetadataBufferResult contentResult =
                        contentFolder.queryChildren(getClient(), queryContent).await();
                if (!contentResult.getStatus().isSuccess()) {
                    return null;
                }

                // Look for an existing backup file
                MetadataBuffer contentBuffer = contentResult.getMetadataBuffer();
                boolean contentsExists=false;

                // The first non-trashed file titled database.db.crypt becomes the overwrite
                // target; if several exist, the later ones are left untouched.
                for (int i = 0; i < contentBuffer.getCount(); i++) {
                    com.google.android.gms.drive.Metadata selected = contentBuffer.get(i);

                    // Skip entries that fail the file check
                    if (selected.isTrashed())
                        continue;

                    // Set folder object and manager object
                    driveFile = selected.getDriveId().asDriveFile();
                    contentsExists = true;
                    break;
                }

                // Set backupMode
                if (contentsExists) backupMode = 2;
                else backupMode = 1;

            } else {
                // No usable folder exists, so a new FinEX folder is created in the root. Since it
                // starts empty, the file has to be created in mode 1.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle("FinEX")
                        .build();

                com.google.android.gms.drive.DriveFolder.DriveFolderResult folderCreationResult =
                        root.createFolder(getClient(), changeSet).await();
                if (!folderCreationResult.getStatus().isSuccess()) {
                    return null;
                } else {
                    driveId = folderCreationResult.getDriveFolder().getDriveId();

                    // Set backupMode
                    backupMode = 1;
                }
            }

            // Example: the first run finds no FinEX folder, so it gets mode 1 and creates the
            // file. The next run finds both folder and file, so it gets mode 2 and overwrites that
            // file.
            if (backupMode == 1) {
                // Contents whose copy failed are not uploaded
                if (!copied) {
                    // A failed copy returns null before anything is uploaded, so no partial
                    // database reaches Drive.
                    return null;
                }
                // Insert the file for create new content and read back its metadata
                fileResult = driveId.asDriveFolder()
                        .createFile(getClient(), createFileOptions(), contents).await().getDriveFile().getMetadata(getClient()).await();
                if (!fileResult.getStatus().isSuccess()) {
                    return null;
                }

            } else if (backupMode == 2) {
                // Open file for writing
                com.google.android.gms.drive.DriveApi.DriveContentsResult driveContentsResult =
                        driveFile.open(getClient(), com.google.android.gms.drive.DriveFile.MODE_WRITE_ONLY, null).await();
                // MODE_WRITE_ONLY provides fresh contents, so the copy below rewrites the file
                // from the start rather than appending.
                if(!driveContentsResult.getStatus().isSuccess()) {
                    return null;
                }

                // Overwrite the contents and set the new file
                OutputStream driveOutputStream = driveContentsResult.getDriveContents().getOutputStream();
                if(copyDatabaseTo(driveOutputStream)){
                    // The commit applies the same metadata used for a new file. The metadata is
                    // then read back so both modes return their result through fileResult.
                    com.google.android.gms.common.api.Status status =
                            driveContentsResult.getDriveContents().commit(getClient(), createFileOptions()).await();
                    if(!status.getStatus().isSuccess()){
                        return null;
                    }

                    fileResult  = driveContentsResult.getDriveContents().getDriveId().asDriveFile().getMetadata(getClient()).await();
                } else {
                    return null;
                }
            }
            // Each path that reaches here has set fileResult, because backupMode is always 1 or 2
            // at this point.
            return fileResult.getMetadata();
        }

        @Override
        protected void onPostExecute(com.google.android.gms.drive.Metadata result)
        {
            super.onPostExecute(result);

            // Null means a Drive step or the database copy failed; only success records the upload
            // time.
            if (result == null)
            {
                Log.d("Result", "Error while creating the file.");
            } else
            {
                Log.d("Result", "File created: " + result.getDriveId());
                // The upload time goes in the second slot of setBackupInfo, with the other two
                // passed as null, while runBackup fills the first and third.
                settings.setBackupInfo(null, DateUtils.getCurrentTime(), null);
            }
        }
    }
}
