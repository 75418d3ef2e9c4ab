/*
 * Prepares each backup test and undoes it afterwards. The constructor makes async tasks run on the
 * calling thread and links the device-style database directory to the app's data folder, then
 * empties the backup folder. makePro registers the pro item and records it through the upgrade
 * screen. tearDown clears billing items, backups, the test database and the static picked account.
 * The helpers read the live database, locate files in the per-account Drive folder under filesDir,
 * and read the type label of a restore-list row. A fixture must be built before any activity
 * starts, so the activity sees the linked paths.
 */
package com.soltarex.jombudget.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.icons.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Shared set-up of the backup tests: database and backup folders, tasks run in place. */
final class BackupFixture {

    static final String ACCOUNT = "saver@example.com";

    final Application app = RuntimeEnvironment.getApplication();
    final File localBackup = new File(StoragePaths.databaseFolder, "database.db.crypt");

    BackupFixture() throws Exception {
        // The task executor becomes Runnable::run, so background work finishes inside the call
        // that starts it and only main-looper posts wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // StoragePaths names the database folder as a device has it, under /data, which the pom
        // moves to target/android-data: a link there leads to this test's data folder.
        File link = new File(StoragePaths.databaseDir).getParentFile();
        link.getParentFile().mkdirs();
        // createSymbolicLink fails if the path already exists, so a link left by an earlier test
        // is removed first.
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), app.getDataDir().toPath());
        clearBackups();
    }

    /** Pro, as bought: the billing stand-in reports the pro item and the upgrade screen records it. */
    void makePro() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        IInAppBillingService.Stub.recordOwnedItem(app.getPackageName(), ProLicenseActivity.PRO_SKU);
        // Starting the upgrade screen and idling lets it query billing and record pro, as a
        // purchase would.
        Robolectric.buildActivity(ProLicenseActivity.class).setup();
        idle();
    }

    void tearDown() throws Exception {
        // Owned items are static and outlive the test, so they must be cleared or later tests
        // would start as pro.
        IInAppBillingService.Stub.clearOwnedItems();
        clearBackups();
        TestDb.reset();
        // The picked account is kept in static fields for later screens of the same process.
        for (String name : new String[]{"accountName", "accountType"}) {
            Field field = BaseDriveActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void clearBackups() {
        File[] files = StoragePaths.databaseFolder.listFiles();
        // listFiles returns null when the folder is missing, which is treated as empty.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    byte[] liveDatabase() throws Exception {
        return Files.readAllBytes(app.getDatabasePath("EWALLETTESTDB3").toPath());
    }

    File driveFile(String path) {
        // Drive files are plain files under filesDir, in a folder named after the account.
        return new File(app.getFilesDir(), "drive/" + ACCOUNT + "/" + path);
    }

    static String rowType(RecyclerView list, int row) {
        // Measuring and laying out at 480x800 creates the row views; getChildAt(row) matches the
        // adapter position only while every row fits without scrolling.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(row).findViewById(R.id.backup_type)).getText().toString();
    }
}
