// Stand-in for the Google Drive Android API's DriveContents (com.google.android.gms.drive), which is
// not served here: the bytes of a stand-in Drive file, read when it is opened for reading, and
// written to the file by commit (or by DriveFolder.createFile for new contents).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {

    private DriveId driveId;
    private final int mode;
    private final byte[] data;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(DriveId driveId, int mode, byte[] data) {
        this.driveId = driveId;
        this.mode = mode;
        this.data = data;
    }

    /** The file these contents belong to; null for new contents. */
    public DriveId getDriveId() {
        return driveId;
    }

    public InputStream getInputStream() {
        if (mode != DriveFile.MODE_READ_ONLY) {
            throw new IllegalStateException("Contents were not opened for reading.");
        }
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() {
        if (mode != DriveFile.MODE_WRITE_ONLY) {
            throw new IllegalStateException("Contents were not opened for writing.");
        }
        return written;
    }

    /** Writes what was written to the file, renaming it when the change set gives a new title. */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        Drive.accountRoot(client);
        if (driveId == null || mode != DriveFile.MODE_WRITE_ONLY) {
            throw new IllegalStateException("Only contents opened for writing can be committed.");
        }
        try {
            write(driveId.file);
            if (changeSet != null && changeSet.title != null && !changeSet.title.equals(driveId.file.getName())) {
                File renamed = new File(driveId.file.getParentFile(), changeSet.title);
                // Fails when the folder already holds an item with the new title, since one folder
                // cannot hold two files of one name; real Drive allows duplicate titles.
                if (renamed.exists() || !driveId.file.renameTo(renamed)) {
                    return new PendingResult<>(new Status(Status.INTERNAL_ERROR, "cannot rename to " + changeSet.title));
                }
                driveId = new DriveId(renamed, driveId.accountRoot);
            }
            return new PendingResult<>(new Status(Status.SUCCESS, null));
        } catch (IOException e) {
            return new PendingResult<>(new Status(Status.INTERNAL_ERROR, e.getMessage()));
        }
    }

    void write(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            written.writeTo(out);
        } finally {
            out.close();
        }
    }
}
