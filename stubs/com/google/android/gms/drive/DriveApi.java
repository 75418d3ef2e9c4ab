// Stand-in for the Google Drive Android API's DriveApi (com.google.android.gms.drive), which is not
// served here; see Drive for where the stand-in Drive keeps its files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DriveApi {

    public static final class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static final class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    DriveApi() {
    }

    /** Empty contents for a new file; DriveFolder.createFile stores them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // The only check here is that the client is connected. The result is already successful,
        // so await returns at once.
        Drive.accountRoot(client);
        return new PendingResult<>(new DriveContentsResult(new Status(Status.SUCCESS, null),
                new DriveContents(null, DriveFile.MODE_WRITE_ONLY, null)));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        java.io.File root = Drive.accountRoot(client);
        return new DriveFolder(new DriveId(root, root));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return id.asDriveFile();
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return id.asDriveFolder();
    }
}
