/*
 * Lets the user back up the app database and manage automatic Drive backups. Tapping backup runs
 * BackupTask off the main thread. It encrypts the database and records local time and size in
 * appSettings. When pro status and a connected driveClient allow, it also calls findFolderOnRoot
 * and records a Drive time. The network, interval, time and account rows edit settings kept in
 * appSettings, and each responds only with pro status. Interval and time changes schedule or
 * cancel the AlarmReceiver backup. onCreate builds helpers and option arrays before reading stored
 * indexes, and connects a saved Drive account last.
 */
package com.soltarex.jombudget.Activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.soltarex.jombudget.Helper.AlarmReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.DatabaseCrypto;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.util2.TimeUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

public class BackupDriveActivity extends BaseDriveActivity
        implements View.OnClickListener {

    private DatabaseCrypto cryptoHelper;
    private AlarmReceiver alarmReceiver;

    /**
     * overSelection indexes overOptions, where 0 is Wi-Fi and 1 is Wi-Fi plus cellular.
     * intervalSelection indexes intervalOptions: 0 never, 1 daily, 2 weekly, 3 monthly, 4 on tap,
     * in the order onCreate adds them.
     */
    private int overSelection;
    private int intervalSelection;
    private CharSequence[] overOptions;
    private CharSequence[] intervalOptions;
    private List<String> overList;
    private List<String> intervalList;

    private Button backupButton, restoreButton;
    private LinearLayout accountView, overView, intervalView, timeView, driveSettingsView;
    private TextView localTimeView, driveTimeView, sizeView, timeNameView, overNameView, intervalNameView;

    /**
     * Runs the backup on a worker thread while a progress dialog blocks the screen. encrypted
     * carries the outcome from the background step to onBackupDone on the main thread.
     */
    private class BackupTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(BackupDriveActivity.this);
        private boolean encrypted;

        /**
         * An encryption exception is only printed. Then nothing is recorded or sent to Drive, and
         * no success toast is shown.
         */
        protected Void runBackup(Void... params) {
            try {
                cryptoHelper.encryptDatabase(2);
                encrypted = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            if (!encrypted) return null;

            // The Drive time argument is null here, and the Drive time is set only by the later
            // call after a Drive step. This records the local time and the size of the newly
            // encrypted database.
            appSettings.setBackupInfo(DateUtils.getCurrentTime(), null, cryptoHelper.getDatabaseSize());
            // The Drive step needs pro status and a client. With no saved account,
            // connectSavedAccount builds no client, and a null client skips this step.
            if (databaseHelper.isProEnabled() && driveClient != null) {
                if (driveClient.isConnected()) {
                    // The Drive step runs only when the client is already connected. A client that
                    // is still connecting skips it, and the backup stays local only.
                    findFolderOnRoot("FinEX", modeBackup, 1);
                    // The Drive time is written as soon as findFolderOnRoot returns, on this
                    // worker thread.
                    appSettings.setBackupInfo(null, DateUtils.getCurrentTime(), null);
                }
            }
            return null;
        }

        protected void onBackupDone(Void param) {
            progressDialog.dismiss();

            if (encrypted) databaseHelper.showShortToast(getString(R.string.toast_save_backup_success));

            // Indexes 1, 2 and 3 of getBackupInfo give local time, Drive time and size, the same
            // mapping onCreate uses. This shows the values the task just stored.
            localTimeView.setText(appSettings.getBackupInfo(1));
            driveTimeView.setText(appSettings.getBackupInfo(2));
            sizeView.setText(appSettings.getBackupInfo(3));
            super.onPostExecute(param);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground and onPostExecute only delegate, so the work lives in runBackup and
            // onBackupDone.
            return runBackup(params);
        }

        @Override
        protected void onPostExecute(Void param) {
            onBackupDone(param);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle(getString(R.string.progress_backup_title));
            progressDialog.setMessage(getString(R.string.progress_backup));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * getDriveAccount returns the name at index 0 and the type at index 1. With an empty or null
     * name, no client is built and driveClient keeps its inherited value. connect() is
     * asynchronous, and completion arrives through the callbacks that the casts require this
     * activity to implement.
     */
    private void connectSavedAccount() {
        String[] accounts = appSettings.getDriveAccount();
        if (accounts[0] != null && !accounts[0].isEmpty()) {
            accountName = accounts[0];
            accountType = accounts[1];
            // accountText must already be bound, which is why onCreate calls this method after its
            // findViewById calls.
            accountText.setText(accountName);

            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .setAccountName(accountName)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
            driveClient.connect();
        }
    }

    /**
     * Opens the system account chooser limited to Google accounts, preselecting the current
     * account when one is known. The choice comes back with request code 401. Any exception from
     * building or starting the intent is only logged, so the tap then does nothing visible.
     */
    private void pickAccount() {
        try {
            Intent account;
            if (accountName != null && !accountName.isEmpty()) {
                account = AccountPicker.newChooseAccountIntent(new Account(accountName, accountType),
                        null, new String[] {"com.google"}, false, null, null,
                        null, null);
            } else {
                account = AccountPicker.newChooseAccountIntent(null,
                        null, new String[] {"com.google"}, false, null, null,
                        null, null);
            }
            startActivityForResult(account, 401);
        } catch (Exception e) {
            Log.e("AccountListDialog : ", e.getMessage());
        }
    }

    /**
     * Picking an item saves it immediately through setNetworkType and closes the dialog with no
     * confirm step. Cancel leaves the stored value and overSelection unchanged.
     */
    private void showOverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.backup_drive_over));

        builder.setSingleChoiceItems(overOptions, overSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                overNameView.setText(overOptions[item]);
                appSettings.setNetworkType(item);
                overSelection = item;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Index 0 or 4 cancels the alarm, and 1 to 3 re-arm it, so picking weekly (2) calls
     * scheduleBackup. The new index is stored and mirrored in intervalSelection, which the time
     * picker later checks.
     */
    private void showIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.backup_drive_to));

        builder.setSingleChoiceItems(intervalOptions, intervalSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // "Never" and "on tap" need no scheduled backup
                if (item == 0 || item == 4) {
                    alarmReceiver.cancelBackup(BackupDriveActivity.this);
                } else {
                    alarmReceiver.scheduleBackup(BackupDriveActivity.this);
                }
                intervalNameView.setText(intervalOptions[item]);
                appSettings.setIntervalType(item);
                intervalSelection = item;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showTimePicker() {
        // The time-format preference defaults to true, meaning 24-hour. The two branches differ
        // only in the forced picker format and the formatter used for the label.
        Boolean format = preferences.getBoolean(getString(R.string.key_pref_tformat), true);

        int currentHour = appSettings.getBackupHour();
        int currentMinute = appSettings.getBackupMinute();
        if (format) {
            RadialTimePickerDialogFragment timePicker = new RadialTimePickerDialogFragment()
                    .setStartTime(currentHour, currentMinute)
                    .setDoneText(getString(R.string.ok))
                    .setCancelText(getString(R.string.cancel))
                    .setThemeLight()
                    .setForced24hFormat()
                    .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialTimePickerDialogFragment dialog, int hours, int minutes) {
                            // The new time is saved first so that scheduleBackup, run right after
                            // for intervals 1 to 3, can use it. With never or on tap, only the
                            // label and setting change.
                            appSettings.setBackupTime(hours, minutes);
                            if (intervalSelection != 0 && intervalSelection != 4) alarmReceiver.scheduleBackup(BackupDriveActivity.this);

                            String timeString = TimeUtils.formatTime24(hours, minutes);
                            timeNameView.setText(timeString);
                            databaseHelper.showShortToast(getString(R.string.toast_save_backup));
                        }
                    });
            timePicker.show(getSupportFragmentManager(), "TIME_PICKER");
        } else {
            RadialTimePickerDialogFragment timePicker = new RadialTimePickerDialogFragment()
                    .setStartTime(currentHour, currentMinute)
                    .setDoneText(getString(R.string.ok))
                    .setCancelText(getString(R.string.cancel))
                    .setThemeLight()
                    .setForced12hFormat()
                    .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialTimePickerDialogFragment dialog, int hours, int minutes) {
                            appSettings.setBackupTime(hours, minutes);
                            if (intervalSelection != 0 && intervalSelection != 4) alarmReceiver.scheduleBackup(BackupDriveActivity.this);

                            String timeString = TimeUtils.formatTime12(hours, minutes);
                            timeNameView.setText(timeString);
                            databaseHelper.showShortToast(getString(R.string.toast_save_backup));
                        }
                    });
            timePicker.show(getSupportFragmentManager(), "TIME_PICKER");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
    }

    /**
     * No result is set, so a caller waiting for a result sees the default cancelled code.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the backup button works without pro status. The restore button shows the license dialog
     * instead, and the other rows ignore the tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_time_title:
                if (databaseHelper.isProEnabled()) {
                    showTimePicker();
                }
                break;
            case R.id.backup_over_view:
                if (databaseHelper.isProEnabled()) {
                    showOverDialog();
                }
                break;
            case R.id.backup_account_view:
                if (databaseHelper.isProEnabled()) {
                    pickAccount();
                }
                break;
            case R.id.activity_backup_drive_button_backup:
                new BackupTask().execute();
                break;
            case R.id.backup_interval_view:
                if (databaseHelper.isProEnabled()) {
                    showIntervalDialog();
                }
                break;
            case R.id.activity_restore_drive_button_restore:
                if (databaseHelper.isProEnabled()) {
                    Intent restoreIntent = new Intent(this, BackupRestoreActivity.class);
                    // Opens the restore list with request code 10001.
                    startActivityForResult(restoreIntent, 10001);
                } else {
                    LicenseDialog license = new LicenseDialog();
                    license.show(getSupportFragmentManager(), "licensePro");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_drive);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_drive);
        toolbar.setTitle(getString(R.string.backup_title));
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) supportActionBar.setDisplayHomeAsUpEnabled(true);

        // The helpers are created before any view reads stored settings below. The inherited
        // fields databaseHelper, appSettings and preferences are used by the dialogs and by
        // BackupTask.
        databaseHelper = new AppHelper(this);
        cryptoHelper = new DatabaseCrypto();
        alarmReceiver = new AlarmReceiver();
        appSettings = new AppPreferences(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        overList = new ArrayList<>();
        intervalList = new ArrayList<>();

        timeNameView = (TextView) findViewById(R.id.backup_time_name);
        localTimeView = (TextView) findViewById(R.id.backup_local_time);
        driveTimeView = (TextView) findViewById(R.id.backup_drive_time);
        sizeView = (TextView) findViewById(R.id.backup_size);
        overNameView = (TextView) findViewById(R.id.backup_over_name);
        accountText = (TextView) findViewById(R.id.backup_account_name);
        intervalNameView = (TextView) findViewById(R.id.backup_interval_name);

        backupButton = (Button) findViewById(R.id.activity_backup_drive_button_backup);
        restoreButton = (Button) findViewById(R.id.activity_restore_drive_button_restore);
        accountView = (LinearLayout) findViewById(R.id.backup_account_view);
        overView = (LinearLayout) findViewById(R.id.backup_over_view);
        intervalView = (LinearLayout) findViewById(R.id.backup_interval_view);
        timeView = (LinearLayout) findViewById(R.id.backup_time_title);
        driveSettingsView = (LinearLayout) findViewById(R.id.backup_drive_settings);
        actionText = (TextView) findViewById(R.id.activity_backup_drive_textview_folder);

        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        accountView.setOnClickListener(this);
        overView.setOnClickListener(this);
        intervalView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        driveSettingsView.setOnClickListener(this);

        overList.add(getResources().getString(R.string.backupWifi));
        overList.add(getResources().getString(R.string.backupWifiCellular));
        // The option arrays must exist before the stored indexes are applied. A stored network
        // type outside 0 to 1, or an interval outside 0 to 4, would throw an index error here.
        overOptions = overList.toArray(new CharSequence[overList.size()]);

        intervalList.add(getResources().getString(R.string.intervalNever));
        intervalList.add(getResources().getString(R.string.intervalDaily));
        intervalList.add(getResources().getString(R.string.intervalWeekly));
        intervalList.add(getResources().getString(R.string.intervalMonthly));
        intervalList.add(getResources().getString(R.string.intervalOnTap));
        intervalOptions = intervalList.toArray(new CharSequence[intervalList.size()]);

        overSelection = appSettings.getNetworkType();
        overNameView.setText(overOptions[overSelection]);

        intervalSelection = appSettings.getIntervalType();
        intervalNameView.setText(intervalOptions[intervalSelection]);

        localTimeView.setText(appSettings.getBackupInfo(1));
        driveTimeView.setText(appSettings.getBackupInfo(2));
        sizeView.setText(appSettings.getBackupInfo(3));

        String[] drive = appSettings.getDriveAccount();
        // The action label changes only with pro status and a saved account name. Otherwise it
        // keeps its layout text.
        if (databaseHelper.isProEnabled() && drive[0] != null && !drive[0].isEmpty()) {
            actionText.setText(getString(R.string.set));
        }

        Boolean format = preferences.getBoolean(getString(R.string.key_pref_tformat), true);

        int currentHour = appSettings.getBackupHour();
        int currentMinute = appSettings.getBackupMinute();
        if (format) {
            String timeString = TimeUtils.formatTime24(currentHour, currentMinute);
            timeNameView.setText(timeString);
        } else {
            String timeString = TimeUtils.formatTime12(currentHour, currentMinute);
            timeNameView.setText(timeString);
        }

        // Without pro status the Drive settings block gets an overlay colour, while its rows stay
        // gated in onClick.
        if (!databaseHelper.isProEnabled()) {
            driveSettingsView.setBackgroundColor(
                    databaseHelper.resolveColor(R.color.white_overlay));
        }
        // Runs last because it writes accountText and registers this activity for connection
        // callbacks after everything else is set up.
        connectSavedAccount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean result;
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
