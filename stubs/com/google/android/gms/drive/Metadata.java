// Stand-in for the Google Drive Android API's Metadata (com.google.android.gms.drive), which is not
// served here: what the stand-in Drive knows of an item, read from its file or folder.
package com.google.android.gms.drive;

import java.util.Date;

public final class Metadata {

    private final DriveId driveId;

    Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return driveId.file.getName();
    }

    public boolean isFolder() {
        return driveId.file.isDirectory();
    }

    public boolean isTrashed() {
        return driveId.isTrashed();
    }

    public Date getModifiedDate() {
        return new Date(driveId.file.lastModified());
    }
}
