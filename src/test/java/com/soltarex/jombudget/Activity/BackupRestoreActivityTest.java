/*
 * Checks the restore screen against local and Drive backups. Every test starts as pro with an
 * AccountDao on the live database. Each test makes a backup, changes the data, restores a row,
 * then reads accounts and toasts back. A restore taps the row, confirms the dialog and idles, so
 * the async restore and its toast finish before the assertions.
 */
package com.soltarex.jombudget.Activity;

import static com.soltarex.jombudget.Activity.BackupFixture.idle;
import static com.soltarex.jombudget.Activity.BackupFixture.rowType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.DatabaseCrypto;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.icons.StoragePaths;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    private BackupFixture fixture;
    private AccountDao accounts;

    @Before
    public void setUp() throws Exception {
        fixture = new BackupFixture();
        fixture.makePro();
        accounts = new AccountDao(fixture.app);
    }

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    /**
     * Account codes serve as the identity that shows whether a deleted account came back.
     */
    private List<String> accountNames() {
        List<String> names = new ArrayList<>();
        for (LedgerEntry account : accounts.getAllAccounts()) {
            names.add(account.getCode());
        }
        return names;
    }

    /** A Drive backup of the live database, listed on the restore screen, toasts cleared. */
    private RecyclerView listWithDriveBackup(File onDrive) throws Exception {
        new AppPreferences(fixture.app).setDriveAccount(BackupFixture.ACCOUNT, "com.google");
        onDrive.getParentFile().mkdirs();
        Files.write(onDrive.toPath(), fixture.liveDatabase());
        BackupRestoreActivity activity = Robolectric.setupActivity(BackupRestoreActivity.class);
        idle();
        ShadowToast.reset();
        return activity.findViewById(R.id.recycler_with_header_view);
    }

    private void restoreRow(RecyclerView list, int row) {
        // Tapping a row asks for confirmation; the positive button starts the restore.
        list.getChildAt(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void restoringALocalBackupBringsBackDataDeletedAfterIt() throws Exception {
        // encryptDatabase(2) writes the local backup. A copy with a dated name is set a day older
        // (86400000 ms), and the list shows the current backup ("Automatic") above it ("User").
        new DatabaseCrypto().encryptDatabase(2);
        File older = new File(StoragePaths.databaseFolder, "2020-01-01 10:00.db.crypt");
        Files.copy(fixture.localBackup.toPath(), older.toPath());
        older.setLastModified(fixture.localBackup.lastModified() - 86400000L);
        String cash = accounts.getAllAccounts().get(0).getCode();
        // The account is deleted after both backups exist, so only a restore can bring it back.
        accounts.deleteAccount(accounts.getAllAccounts().get(0));

        BackupRestoreActivity activity = Robolectric.setupActivity(BackupRestoreActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_with_header_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Automatic", rowType(list, 0));
        assertEquals("User", rowType(list, 1));

        restoreRow(list, 0);

        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        assertTrue(accountNames().contains(cash));
    }

    @Test
    public void aDriveRestoreBringsBackTheDriveCopyAndReportsOnlyWhenItsDownloadEnds() throws Exception {
        new AppPreferences(fixture.app).setDriveAccount(BackupFixture.ACCOUNT, "com.google");
        new DatabaseCrypto().encryptDatabase(2);
        File onDrive = fixture.driveFile("FinEX/database.db.crypt");
        onDrive.getParentFile().mkdirs();
        // The Drive copy is the live database at this point; the account is deleted afterwards.
        Files.write(onDrive.toPath(), fixture.liveDatabase());
        int before = accounts.countAccounts();
        accounts.deleteAccount(accounts.getAllAccounts().get(0));

        BackupRestoreActivity activity = Robolectric.setupActivity(BackupRestoreActivity.class);
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_with_header_view);
        assertEquals("Google Drive", rowType(list, 0));
        assertEquals("Automatic", rowType(list, 1));

        ShadowToast.reset();
        restoreRow(list, 0);

        // Exactly one toast must appear, and it is the success message shown once the download
        // ends.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Backup restored from Google Drive", ShadowToast.getTextOfLatestToast());
        assertEquals(before, accounts.countAccounts());
    }

    @Test
    public void aDriveRestoreWhoseFileIsGoneByThenDoesNothing() throws Exception {
        File onDrive = fixture.driveFile("FinEX/database.db.crypt");
        RecyclerView list = listWithDriveBackup(onDrive);
        int before = accounts.countAccounts();
        // The file is deleted after the row was listed, so the restore finds nothing and must
        // toast nothing and leave the accounts alone.
        onDrive.delete();

        restoreRow(list, 0);

        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(before, accounts.countAccounts());
    }

    @Test
    public void aDriveRestoreThatCannotWriteTheDatabaseReportsFailure() throws Exception {
        RecyclerView list = listWithDriveBackup(fixture.driveFile("FinEX/database.db.crypt"));
        // A full disk: every write to the database file fails.
        File database = fixture.app.getDatabasePath("EWALLETTESTDB3");
        database.delete();
        // Pointing the database file at /dev/full makes every write fail on Linux with "no space
        // left".
        Files.createSymbolicLink(database.toPath(), Paths.get("/dev/full"));

        restoreRow(list, 0);

        assertEquals("The backup could not be restored from Google Drive", ShadowToast.getTextOfLatestToast());
    }
}
