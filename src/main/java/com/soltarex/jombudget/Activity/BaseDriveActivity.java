/*
 * Backs up the app's local database file to a named Google Drive folder, restores it from there,
 * and lists Drive and local backups, as a base activity. A request starts at findFolderOnRoot,
 * which looks for a folder in the Drive root; findFileInFolder then looks in that folder for a
 * file titled databaseFileName. From there control goes to createFolder and createDriveFile,
 * updateDriveFile, restoreFromDriveFile or listDriveBackups. Every Drive step runs in a result
 * callback, so each chain is asynchronous and ends silently, with a toast, or in loadLocalBackups
 * and the onBackupsListed hook. Each step uses driveClient, which onResume and onActivityResult
 * build or reconnect and onPause disconnects.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.model.BackupFile;
import com.soltarex.jombudget.util.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BaseDriveActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so the account name and type are shared by every instance, and a later instance's
     * onResume can build a client from an account chosen earlier.
     */
    protected static String accountType;
    protected static String accountName;
    protected SharedPreferences preferences;
    protected AppPreferences appSettings;
    /**
     * Null until an account name is known; onActivityResult replaces it after disconnecting the
     * old client.
     */
    protected GoogleApiClient driveClient;

    protected TextView accountText;
    protected TextView actionText;
    /**
     * Compared with the mode argument of findFolderOnRoot and findFileInFolder; with action 1, any
     * other mode value does nothing.
     */
    protected int modeBackup = 1,modeRestore=2;
    /**
     * Used both as the Drive search title and as the title given to a created or updated file, so
     * a backup written here is found again by the next search.
     */
    protected String databaseFileName = "database.db.crypt";
    protected AppHelper databaseHelper;
    /**
     * Only appended to here, by listDriveBackups and loadLocalBackups, so a caller that lists
     * twice without clearing it gets each entry twice.
     */
    protected List<BackupFile> backupItems;



    /**
     * Asks Drive for new empty contents, fills them with the local database, then creates the file
     * in the folder driveId. If the contents request or the export fails, no file is created and
     * nothing is shown to the user.
     */
    private void createDriveFile(final DriveId driveId) {
        Log.i("BaseDriveActivity", "File doesn't exist, App will create the file");
        com.google.android.gms.drive.Drive.DriveApi.newDriveContents(getDriveClient()).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {
                if (!result.getStatus().isSuccess()) {
                    return;
                }

                OutputStream os = result.getDriveContents().getOutputStream();
                // The contents must be written before createFile hands them to Drive; on a failed
                // export they are never used.
                if (exportDatabase(os)) {
                    com.google.android.gms.drive.MetadataChangeSet changeSet = buildFileMetadata();
                    com.google.android.gms.drive.Drive.DriveApi.getFolder(getDriveClient(), driveId).createFile(getDriveClient(), changeSet, result.getDriveContents());
                }

            }
        });
    }

    /**
     * Copies the stream into the local database file, truncating the old file when the
     * FileOutputStream opens. Returns true when the copy and flush succeed and fis closes without
     * an IOException; a missing directory, a failed read or write, or a failed close of fis gives
     * false. fis is closed on every path by the outer finally.
     */
    private boolean importDatabase(InputStream fis) {
        try {

            // The same directory and name that exportDatabase reads, so a restored backup replaces
            // the file that the next backup sends.
            File dst = new File(StoragePaths.databaseDir, "EWALLETTESTDB3");
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            try {
                // Copies up to 4096 bytes per read until read returns -1 at end of stream; a
                // 10000-byte stream is written as 4096, 4096 and 1808 bytes.
                while ((len = fis.read(buf)) != -1)
                    out.write(buf, 0, len);

                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // out is closed in its own try so a failure in close is only printed and does not
                // change the result of the copy.
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // This finally also runs after return true, and a return false inside it replaces that
            // result when fis.close throws.
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Streams the local database file into fos in 1024-byte chunks. fos is neither flushed nor
     * closed here, since the Drive contents that own it are created or committed by the caller. A
     * missing file or an I/O error is logged and gives false.
     */
    private boolean exportDatabase(OutputStream fos) {
        try {
            InputStream inputStream = new FileInputStream(new File(StoragePaths.databaseDir, "EWALLETTESTDB3"));
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = inputStream.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }
            inputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.i("BaseDriveActivity", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("BaseDriveActivity", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sorts the array in place, newest first, and returns the same array; null or empty input is
     * returned unchanged.
     */
    private File[] sortByModifiedDesc(File[] files) {
        if (files != null && files.length > 0) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f, File s) {
                    // The arguments are swapped (s before f) to reverse the order: files modified
                    // at 100 and 300 come out as 300, then 100.
                    return Long.valueOf(s.lastModified()).compareTo(
                            f.lastModified());
                }
            });
        }
        return files;
    }

    /**
     * Opens the existing Drive file write-only, writes the local database into it and commits it
     * with fresh metadata, so its title, MIME type and star are set again on every backup. If the
     * open fails, the method ends silently.
     */
    private void updateDriveFile(DriveId didFile) {
        Log.i("BaseDriveActivity", "File exist, App will update the file");
        com.google.android.gms.drive.Drive.DriveApi.getFile(getDriveClient(), didFile)
                .open(getDriveClient(), com.google.android.gms.drive.DriveFile.MODE_WRITE_ONLY, null).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {

                if (!result.getStatus().isSuccess()) {
                    return;
                }

                OutputStream os = result.getDriveContents().getOutputStream();
                if (exportDatabase(os)) {
                    // The commit has to follow the export; only committed contents become the
                    // file's new contents on Drive.
                    result.getDriveContents().commit(getDriveClient(), buildFileMetadata())
                            .setResultCallback(new com.google.android.gms.common.api.ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    if (status.getStatus().isSuccess()) {
                                    }
                                }

                            });
                }
            }
        });

    }


    /**
     * One metadata set shared by createDriveFile and updateDriveFile: the title databaseFileName,
     * the MIME type text/plain, and starred.
     */
    private com.google.android.gms.drive.MetadataChangeSet buildFileMetadata() {
        return new com.google.android.gms.drive.MetadataChangeSet.Builder()
                .setTitle(databaseFileName).setMimeType("text/plain").setStarred(true).build();

    }


    /**
     * Only logs; no backup or listing is retried when the connection returns.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i("BaseDriveActivity", "GoogleApiClient connection suspended");
    }

    /**
     * Only logs; backups, restores and listings start from calls to findFolderOnRoot, not from the
     * connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("BaseDriveActivity", "GoogleApiClient connected");
    }

    /**
     * With no resolution, shows the Play services error dialog and stops. Otherwise it starts the
     * resolution with request code 1001, whose result arrives in onActivityResult.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Log.i("BaseDriveActivity", "GoogleApiClient connection failed: " + connectionResult.toString());
        if (!connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this,
                    connectionResult.getErrorCode(), 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(this, 1001);
        } catch (IntentSender.SendIntentException e) {
            Log.e("BaseDriveActivity", "Exception while starting resolution activity", e);
        }

    }


    /**
     * Queries the folder did for children titled databaseFileName. With action 1 it uses the first
     * non-trashed match to update, create or restore; with action 2 it passes the whole query
     * result to listDriveBackups.
     */
    protected void findFileInFolder(DriveId did, final int mode, final int action) {

        Log.i("BaseDriveActivity", "Folder exist, App will create a File inside");
        final com.google.android.gms.drive.query.Query query = new com.google.android.gms.drive.query.Query.Builder()
                .addFilter(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, databaseFileName))
                .build();

        // A final copy of the folder id so the anonymous callback can pass it to createDriveFile.
        final DriveId driveId = did;

        com.google.android.gms.drive.Drive.DriveApi.getFolder(getDriveClient(), did)
                .queryChildren(getDriveClient(), query).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.MetadataBufferResult result) {
                if (!result.getStatus().isSuccess()) {
                    Log.i("Failed", "searchFileOnFolder : Problem search file on folder");
                    // A listing still ends with the local backups, as when there is no folder.
                    if (action == 2) loadLocalBackups();
                    return;
                }

                boolean fileExisted = false;
                DriveId didFile = null;
                com.google.android.gms.drive.DriveFile d = null;
                final MetadataBuffer metadataBufferResult = result.getMetadataBuffer();
                // Only the first match for which isTrashed() is false is used. Other files with the same
                // title are ignored for backup and restore.
                for (int i = 0; i < metadataBufferResult.getCount(); i++) {
                    com.google.android.gms.drive.Metadata metadata = metadataBufferResult.get(i);
                    if (!metadata.isTrashed()) {
                        fileExisted = true;
                        didFile = metadata.getDriveId();
                        d = metadata.getDriveId().asDriveFile();
                        break;
                    }
                }

                // Backup updates the found file or creates one in the folder; restore runs only
                // when a file was found.
                if (action == 1) {
                    if (mode == modeBackup) {
                        if (fileExisted) {
                            updateDriveFile(didFile);
                        } else {
                            createDriveFile(driveId);
                        }
                    } else if (mode == modeRestore) {
                        // As with no folder, a restore with no backup file stops here.
                        if (fileExisted) {
                            restoreFromDriveFile(d);
                        }
                    }
                } else if (action == 2) {
                    // Every title match is passed on here; listDriveBackups drops the trashed ones
                    // itself.
                    listDriveBackups(result);
                }

            }


        });
    }

    /**
     * Adds a BackupFile with no local File for each non-trashed Drive entry, labelled with the
     * backupGDrive string and its modified date and time. It then appends the local backups, which
     * also fires onBackupsListed.
     */
    protected void listDriveBackups(com.google.android.gms.drive.DriveApi.MetadataBufferResult result) {
        // Format style 1 is the same one loadLocalBackups uses, so Drive and local dates look
        // alike in backupItems.
        DateFormat formatter = DateUtils.getDateFormat(1);
        // insert drive file
        for (Iterator<com.google.android.gms.drive.Metadata> it = result.getMetadataBuffer().iterator(); it.hasNext(); ) {
            com.google.android.gms.drive.Metadata metadata = it.next();

            String fileName = metadata.getTitle();
            Date date = metadata.getModifiedDate();
            String d = formatter.format(date);
            String t = DateUtils.formatTime(date);
            if (!metadata.isTrashed()) {
                backupItems.add(new BackupFile(null, fileName, getResources().getString(R.string.backupGDrive), d, t));
            }

        }
        // Local backups come after the Drive entries in backupItems.
        loadLocalBackups();
    }

    /**
     * Opens the Drive file read-only and copies it over the local database file. On success it
     * calls forceUpgrade on the WalletDbHelper instance and shows the restored toast; a failed
     * import shows the failed toast. A failed open shows nothing. It reads the driveClient field
     * directly, where other steps call getDriveClient.
     */
    protected void restoreFromDriveFile(com.google.android.gms.drive.DriveFile d) {

        d.open(driveClient, com.google.android.gms.drive.DriveFile.MODE_READ_ONLY, null).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.DriveContentsResult result) {

                if (result.getStatus().isSuccess()) {
                    InputStream is = result.getDriveContents().getInputStream();
                    if (importDatabase(is)) {
                        // Called only after the import has replaced the local file.
                        WalletDbHelper.getInstance(BaseDriveActivity.this).forceUpgrade();
                        Toast.makeText(BaseDriveActivity.this, getResources().getString(R.string.backupGDriveRestored), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(BaseDriveActivity.this, getResources().getString(R.string.backupGDriveFailed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Queries the Drive root for children titled folderName and takes the first non-trashed match
     * that is a folder. Then, by action and mode, it searches that folder, creates a new folder
     * for a backup, or lists local backups only.
     */
    protected void findFolderOnRoot(final String folderName, final int mode, final int action) {

        final com.google.android.gms.drive.DriveFolder rootFolder = com.google.android.gms.drive.Drive.DriveApi.getRootFolder(getDriveClient());
        com.google.android.gms.drive.query.Query query = new com.google.android.gms.drive.query.Query.Builder()
                .addFilter(com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, folderName))
                .build();


        rootFolder.queryChildren(getDriveClient(), query).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(com.google.android.gms.drive.DriveApi.MetadataBufferResult result) {
                // A failed query is only logged; processing goes on with whatever buffer came
                // back, so a backup then creates the folder and a listing shows local backups
                // only.
                if (!result.getStatus().isSuccess()) {
                    Log.i("Failed", "searchFolderOnRoot : Problem while retrieving folder on root");
                }
                boolean folderExisted = false;
                DriveId driveId = null;
                final MetadataBuffer metadataBufferResult = result.getMetadataBuffer();
                // Guards against a null buffer, so that no folder is found.
                if (metadataBufferResult != null) {
                    for (int i = 0; i < metadataBufferResult.getCount(); i++) {
                        com.google.android.gms.drive.Metadata metadata = metadataBufferResult.get(i);
                        if (metadata.isFolder()) {
                            if (!metadata.isTrashed()) {
                                folderExisted = true;
                                driveId = metadata.getDriveId();
                                break;
                            }
                        }
                    }
                }

                // action 1 runs a backup or restore, action 2 lists the backups
                if (action == 1) {

                    // A backup with no folder creates it and then the file; a restore with no
                    // folder ends here without any message.
                    if (mode == modeBackup) {
                        if (folderExisted) {
                            // Search file in the folder
                            findFileInFolder(driveId, mode, action);
                        } else {
                            // Create the folder, then the file inside it
                            createFolder(folderName, rootFolder);
                        }
                    } else if (mode == modeRestore) {
                        if (folderExisted) {
                            // Search file in the folder
                            findFileInFolder(driveId, mode, action);
                        }
                    }
                } else if (action == 2) {
                    // Without a folder there are no Drive backups to list, so only the local ones
                    // are loaded.
                    if (folderExisted) {
                        findFileInFolder(driveId, mode, action);
                    } else {
                        loadLocalBackups();
                    }
                }


            }
        });

    }

    /**
     * Creates a folder titled name under parentFolder and, on success, creates the backup file
     * inside it. findFolderOnRoot calls it only after finding no folder with that title.
     */
    protected void createFolder(String name, com.google.android.gms.drive.DriveFolder parentFolder) {
        Log.i("BaseDriveActivity", "Folder doesn't exist, App will create the Folder");
        parentFolder.createFolder(getDriveClient(), new com.google.android.gms.drive.MetadataChangeSet.Builder().setTitle(name).build())
                .setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.drive.DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(com.google.android.gms.drive.DriveFolder.DriveFolderResult result) {
                        // On failure no file is created and nothing is shown to the user.
                        if (!result.getStatus().isSuccess()) {
                            Log.i("Failed", "createFolder : Problem create folder");
                            return;
                        }
                        createDriveFile(result.getDriveFolder().getDriveId());
                    }


                });
    }

    /**
     * Lists StoragePaths.databaseFolder newest first and adds every regular file, skipping
     * subdirectories. A file named database.db.crypt is labelled backupAutomatic and any other
     * file backupUser. onBackupsListed runs even when the folder is missing and listFiles returns
     * null.
     */
    protected void loadLocalBackups() {
        DateFormat formatter = DateUtils.getDateFormat(1);
        // Sorting before the loop makes backupItems hold local files in newest-first order.
        File[] files = sortByModifiedDesc(StoragePaths.databaseFolder.listFiles());
        if (files != null) {
            if (StoragePaths.databaseFolder.exists() && files.length > 0) {
                for (File file : files) {

                    if (file.isFile()) {
                        Date date = new Date(file.lastModified());
                        String d = formatter.format(date);
                        String t = DateUtils.formatTime(date);

                        String fileName = file.getName();
                        // The same literal as the default databaseFileName, so a file with the
                        // Drive backup's name gets the automatic label.
                        if(fileName.equals("database.db.crypt")){
                            backupItems.add(new BackupFile(file, fileName, getResources().getString(R.string.backupAutomatic), d, t));
                        }else {
                            backupItems.add(new BackupFile(file, fileName, getResources().getString(R.string.backupUser), d, t));
                        }
                    }


                }
            }

        }
        // Reached on every path through this method, so onBackupsListed fires once for each
        // listing.
        onBackupsListed();
    }

    /**
     * Empty here; a subclass can override it to act once backupItems has been filled.
     */
    public void onBackupsListed() {

    }

    /**
     * Every Drive call except restoreFromDriveFile goes through this getter.
     */
    public GoogleApiClient getDriveClient() {
        return driveClient;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 1001 is the request code passed to the resolution in onConnectionFailed, and 401 reads
        // the intent extras authAccount and accountType.
        switch (requestCode) {
            // 1001 is the request code passed to the resolution in onConnectionFailed. The two
            // must stay equal or the result is never handled here.
            case 1001:
                // After a successful resolution, the account is saved, the labels are updated and
                // the existing client is connected again.
                if (resultCode == RESULT_OK) {
                    appSettings.setDriveAccount(accountName, accountType);
                    accountText.setText(accountName);
                    actionText.setText(getResources().getString(R.string.set));
                    driveClient.connect();

                } else if (resultCode == RESULT_CANCELED) {

                    // After a cancelled resolution the saved account is read back, with the name
                    // at index 0 and the type at index 1; a null or empty name leaves everything
                    // unchanged.
                    String[] account = appSettings.getDriveAccount();
                    if (account[0] == null || account[0].isEmpty()) {
                        return;
                    } else {
                        accountName = account[0];
                        accountType = account[1];
                        accountText.setText(accountName);
                        // The previous client gets disconnect() before the field is replaced, the same as
                        // in onPause.
                        if (driveClient != null) {
                            driveClient.disconnect();
                        }

                        // The client asks for the Drive API with file and app folder scopes for
                        // the saved account, and this activity gets its connection callbacks.
                        driveClient = new GoogleApiClient.Builder(this)
                                .addApi(com.google.android.gms.drive.Drive.API)
                                .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                                .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                                .setAccountName(accountName)
                                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                                .build();
                        driveClient.connect();
                    }
                }
                break;

            // A successful result carries the chosen account, which is saved, shown, and used to
            // build a new client.
            case 401:
                if (resultCode == RESULT_OK) {
                    accountName = data.getStringExtra("authAccount");
                    accountType = data.getStringExtra("accountType");
                    appSettings.setDriveAccount(accountName, accountType);
                    accountText.setText(accountName);

                    if (driveClient != null) {
                        driveClient.disconnect();
                    }

                    // Built the same way as in the cancelled branch and in onResume, but with the
                    // newly chosen account.
                    driveClient = new GoogleApiClient.Builder(this)
                            .addApi(com.google.android.gms.drive.Drive.API)
                            .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                            .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                            .setAccountName(accountName)
                            .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                            .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                            .build();
                    driveClient.connect();


                }
                break;
        }
    }


    /**
     * Disconnecting here pairs with onResume, which connects the same client again.
     */
    @Override
    protected void onPause() {
        if (driveClient != null) {
            driveClient.disconnect();
        }
        super.onPause();
    }

    /**
     * Runs after onActivityResult when the activity comes back, so a client built there is already
     * non-null and is simply connected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A client is built only when none exists and an account name is known from this or an
        // earlier instance. An existing client, disconnected by onPause, is connected again.
        if (driveClient == null && accountName != null) {

            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(com.google.android.gms.drive.Drive.API)
                    .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                    .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                    .setAccountName(accountName)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
            driveClient.connect();
        } else if (driveClient != null) {
            driveClient.connect();
        }


    }

}
