// Stand-in for the Google Drive Android API's DriveId (com.google.android.gms.drive), which is not
// served here: it names an item of the stand-in Drive by its place in the account's folder.
package com.google.android.gms.drive;

import java.io.File;

/**
 * equals is not overridden, so two ids made for one file are unequal, unlike the library's
 * DriveId, which compares by value.
 */
public final class DriveId {

    final File file;
    final File accountRoot;

    DriveId(File file, File accountRoot) {
        this.file = file;
        this.accountRoot = accountRoot;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    /** The path inside the account's Drive, "" for its root. */
    String path() {
        String root = accountRoot.getAbsolutePath();
        String own = file.getAbsolutePath();
        return own.length() > root.length() ? own.substring(root.length() + 1) : "";
    }

    boolean isTrashed() {
        String path = path();
        return path.equals(Drive.TRASH) || path.startsWith(Drive.TRASH + File.separator);
    }

    @Override
    public String toString() {
        return "DriveId:/" + path();
    }
}
