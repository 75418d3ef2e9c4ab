/*
 * Lists backups and restores a chosen one into the app database. onCreate builds helpers, then the
 * list, then calls connectDrive. That connects a saved Drive account when pro status and network
 * allow, and otherwise falls back to loadLocalBackups. Once connected, onConnected asks
 * findFolderOnRoot for the FinEX folder. onBackupsListed binds backupItems to a new adapter whose
 * row taps open confirmRestore. Confirming starts RestoreTask, which fetches Drive-sourced entries
 * or decrypts the local file, and on a local success calls forceUpgrade on the wallet database
 * helper.
 */
package com.soltarex.jombudget.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.DatabaseCrypto;
import com.soltarex.jombudget.Helper.NetworkUtils;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.BackupAdapter;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.model.BackupFile;
import com.soltarex.jombudget.p.OnItemClickListener;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class BackupRestoreActivity extends BaseDriveActivity
        implements View.OnClickListener  {

    private RecyclerView recyclerView;
    private TextView titleView;
    private BackupAdapter fileAdapter;
    private LinearLayout cancelButton;
    private DatabaseCrypto cryptoHelper;
    private WalletDbHelper walletDbHelper;

    /**
     * Returns whether the local restore succeeded; only decryption exceptions set it false. In
     * Drive mode the result is null: the download ends later and reports itself.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog = new ProgressDialog(BackupRestoreActivity.this);

        File backupFile;
        private int mode;
        /**
         * flag 1 means the entry came from Drive and 2 means a local file, as chosen in
         * confirmRestore. backupFile is used only in the local branch.
         */
        public RestoreTask(File backup, int flag) {
            backupFile = backup;
            mode = flag;
        }

        protected Boolean runRestore(Void... params) {
            boolean success = true;
            // Mode 1 fetches the backup from Drive, any other mode restores the local file
            if (mode == 1) {
                // The last argument is 1 here, while onConnected passes 2 when it first looks up
                // the folder.
                findFolderOnRoot("FinEX", modeRestore, 1);
            } else {
                try {
                    cryptoHelper.decryptDatabase(backupFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    success = false;
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    success = false;
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            return mode == 1 ? null : success;
        }

        protected void onRestoreDone(Boolean result) {
            progressDialog.dismiss();

            if (result != null) {
                if (result) {
                    // forceUpgrade runs only after a successful local decrypt, before the success
                    // toast.
                    walletDbHelper.forceUpgrade();
                    databaseHelper.showShortToast(getString(R.string.file_success));
                } else {
                    databaseHelper.showShortToast(getString(R.string.file_error_desc));
                }
            }
            // A null result, from Drive mode, shows no toast here, only the dismissed progress
            // dialog.
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return runRestore(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRestoreDone(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle(getString(R.string.progress_restore_title));
            progressDialog.setMessage(getString(R.string.progress_restore));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    private void confirmRestore(final BackupFile backupFile) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.file_restore))
                .setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mode comes from matching the entry's source against the Drive label
                        // string. Any other source, or a label that differs in wording, takes the
                        // local path with mode 2.
                        if (backupFile.getSource().equals(getResources()
                                .getString(R.string.backupGDrive))) {
                            new RestoreTask(backupFile.getFile(), 1).execute();
                        } else {
                            new RestoreTask(backupFile.getFile(), 2).execute();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Creates the helpers and the header. It must run before connectDrive, which reads
     * databaseHelper and appSettings. backupItems starts empty here.
     */
    private void initHelpersAndHeader() {
        appSettings = new AppPreferences(this);
        databaseHelper = new AppHelper(this);
        backupItems = new ArrayList<>();
        cryptoHelper = new DatabaseCrypto();
        walletDbHelper = new WalletDbHelper(this);

        cancelButton = (LinearLayout) findViewById(R.id.button_cancel);
        titleView = (TextView) findViewById(R.id.dialogTitle);

        titleView.setText(getString(R.string.backup_drive_restore));
        cancelButton.setOnClickListener(this);
    }

    /**
     * Only sets up layout and animation. The adapter is attached later in onBackupsListed, so this
     * must run before any listing callback can fire.
     */
    private void setupRecycler() {
        // Recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler_with_header_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Every path ends in either connect() or loadLocalBackups. Missing pro status, no network, or
     * an empty saved account name all give the local list.
     */
    private void connectDrive() {
        if (databaseHelper.isProEnabled() && NetworkUtils.isConnected(this)) {
            String[] accounts = appSettings.getDriveAccount();
            if (accounts[0] != null && !accounts[0].isEmpty()) {
                accountName = accounts[0];
                accountType = accounts[1];

                driveClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .setAccountName(accountName)
                        .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                        .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                        .build();
                driveClient.connect();
            } else {
                loadLocalBackups();
            }
        }  else {
            loadLocalBackups();
        }
    }

    /**
     * Listing depends on reaching the Drive folder. A null or disconnected client falls back to
     * the local list, so the screen is never left without a source.
     */
    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        if (driveClient != null) {
            if (driveClient.isConnected()) {
                findFolderOnRoot("FinEX", modeRestore, 2);
            } else {
                loadLocalBackups();
            }
        } else {
            loadLocalBackups();
        }
    }

    @Override
    public void onBackupsListed() {
        // A new adapter is built on each call. Tap positions index straight into backupItems, so
        // the list must not change between binding and the tap.
        fileAdapter = new BackupAdapter(backupItems);
        recyclerView.setAdapter(fileAdapter);

        fileAdapter.setOnBackupClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                confirmRestore(backupItems.get(position));
            }
        });
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Both back and the cancel button return RESULT_CANCELED to the caller that used request code
     * 10001.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_backup);

        // The order matters: connectDrive reads databaseHelper and appSettings created here, and
        // listing needs the recycler view bound by setupRecycler.
        initHelpersAndHeader();
        setupRecycler();
        connectDrive();
    }
}
