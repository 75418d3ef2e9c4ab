// Stand-in for the Google Drive Android API (com.google.android.gms.drive), which is not served
// (and has been shut down). Drive here is a small working replacement kept in a folder on this
// machine: the files dir's "drive" folder (or the folder the system property gms.drive.root
// names), with one folder per account. Drive folders and files are real folders and files there,
// titled by their names. An item is trashed by moving it to the same path under the account's
// ".trash" folder, the way Drive's trash keeps its parent: queries still list it, marked trashed.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {

    public static final Api API = new Api("drive");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new DriveApi();

    static final String TRASH = ".trash";

    private Drive() {
    }

    /** The signed-in account's Drive folder. Like the real API, calls need a connected client. */
    static File accountRoot(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        String base = System.getProperty("gms.drive.root");
        File root = base != null ? new File(base) : new File(client.getContext().getFilesDir(), "drive");
        File account = new File(root, client.getAccountName());
        account.mkdirs();
        return account;
    }
}
