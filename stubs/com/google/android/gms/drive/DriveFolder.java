// Stand-in for the Google Drive Android API's DriveFolder (com.google.android.gms.drive), which is
// not served here: a folder of the stand-in Drive, whose children are queried and created in its
// folder on disk.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveFolder extends DriveResource {

    public static final class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static final class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    /** The children that match, the trashed ones included (marked so), sorted by title. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        Drive.accountRoot(client);
        List<File> children = new ArrayList<>();
        addChildren(children, driveId.file);
        if (!driveId.isTrashed()) {
            String path = driveId.path();
            addChildren(children, path.isEmpty() ? new File(driveId.accountRoot, Drive.TRASH)
                    : new File(new File(driveId.accountRoot, Drive.TRASH), path));
        }
        List<Metadata> found = new ArrayList<>();
        for (File child : children) {
            Metadata metadata = new Metadata(new DriveId(child, driveId.accountRoot));
            if (query == null || query.matches(metadata)) {
                found.add(metadata);
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(Status.SUCCESS, null),
                new MetadataBuffer(found)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        Drive.accountRoot(client);
        File folder = new File(driveId.file, changeSet.title);
        // A title already used in this folder fails here, whereas Drive lets one folder hold
        // several items with the same title.
        if (folder.exists() || !folder.mkdir()) {
            return new PendingResult<>(new DriveFolderResult(
                    new Status(Status.INTERNAL_ERROR, "cannot create folder " + changeSet.title), null));
        }
        return new PendingResult<>(new DriveFolderResult(new Status(Status.SUCCESS, null),
                new DriveFolder(new DriveId(folder, driveId.accountRoot))));
    }

    /** Stores new contents (from DriveApi.newDriveContents) as a file titled by the change set. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        Drive.accountRoot(client);
        File file = new File(driveId.file, changeSet.title);
        // As with folders, an existing title is refused here, though Drive itself allows items
        // with duplicate titles.
        if (file.exists()) {
            return new PendingResult<>(new DriveFileResult(
                    new Status(Status.INTERNAL_ERROR, changeSet.title + " already exists"), null));
        }
        try {
            contents.write(file);
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(new Status(Status.INTERNAL_ERROR, e.getMessage()), null));
        }
        return new PendingResult<>(new DriveFileResult(new Status(Status.SUCCESS, null),
                new DriveFile(new DriveId(file, driveId.accountRoot))));
    }

    private void addChildren(List<File> into, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!(file.getName().equals(Drive.TRASH) && folder.equals(driveId.accountRoot))) {
                into.add(file);
            }
        }
    }
}
