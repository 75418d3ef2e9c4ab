// Stand-in for the Google Drive Android API's DriveFile (com.google.android.gms.drive), which is not
// served here: a file of the stand-in Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.nio.file.Files;

public final class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    /** Progress of a download; the stand-in reads a file at once, so it reports none. */
    public interface DownloadProgressListener {
    }

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** Read-only contents hold the file's bytes; write-only contents start empty. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        Drive.accountRoot(client);
        if (!driveId.file.isFile()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(
                    new Status(Status.INTERNAL_ERROR, "no such file"), null));
        }
        if (mode == MODE_WRITE_ONLY) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.SUCCESS, null),
                    new DriveContents(driveId, mode, null)));
        }
        // Any mode other than MODE_WRITE_ONLY ends here and gets read-only contents, whereas the
        // library also has a read-write mode.
        try {
            byte[] data = Files.readAllBytes(driveId.file.toPath());
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.SUCCESS, null),
                    new DriveContents(driveId, MODE_READ_ONLY, data)));
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(
                    new Status(Status.INTERNAL_ERROR, e.getMessage()), null));
        }
    }
}
