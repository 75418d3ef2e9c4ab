// Stand-in for the Google Drive Android API's DriveResource (com.google.android.gms.drive), which
// is not served here: a file or folder of the stand-in Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class DriveResource {

    public static final class MetadataResult implements Result {
        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        Drive.accountRoot(client);
        // If the item's file is gone, the result fails with INTERNAL_ERROR and has null metadata.
        if (!driveId.file.exists()) {
            return new PendingResult<>(new MetadataResult(new Status(Status.INTERNAL_ERROR, "no such item"), null));
        }
        return new PendingResult<>(new MetadataResult(new Status(Status.SUCCESS, null), new Metadata(driveId)));
    }
}
