/*
 * Builds file locations for the app: fixed database paths in internal storage and in an external
 * folder, plus on-demand paths for media images, reports and charts under a FinEX folder on
 * external storage. Each path-producing method creates its parent folder first and does not check
 * whether mkdirs succeeded.
 */
package com.soltarex.jombudget.icons;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoragePaths {

    public static final String databaseDir = Environment.getDataDirectory() + "/data/com.soltarex.jombudget/databases/";
    public static final File testDatabaseFile = new File(databaseDir + "EWALLETTESTDB3");
    public static final File databaseFolder = new File(Environment.getExternalStorageDirectory(), "FinEX/Databases");
    public static final File encryptedDatabaseFile = new File(databaseFolder, "database.db.crypt");

    public static File createMediaImageFile() throws IOException {

        File parentDir = new File(Environment.getExternalStorageDirectory(), "FinEX/Media");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // createTempFile inserts extra characters between this prefix and .jpg, so two images
        // taken in the same second still get distinct files; the file already exists on disk when
        // it is returned.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        return File.createTempFile(imageFileName, ".jpg", parentDir);
    }


    public static String getReportPath(String mode) {

        File parentDir = new File(Environment.getExternalStorageDirectory(), "FinEX/Report");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // CSV gives .csv, XLSX gives .xls, and any other mode gives .pdf; a null mode throws
        // NullPointerException on equals.
        String extension = (mode.equals("CSV")) ? ".csv" : (mode.equals("XLSX")) ? ".xls" : ".pdf";
        // The name carries no timestamp, so each report of a given type reuses the same path.
        String fileName = "REPORT" + extension;
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "FinEX" + File.separator + "Report" + File.separator + fileName;
        return filePath;
    }

    public static String getChartPath() {

        File parentDir = new File(Environment.getExternalStorageDirectory(), "FinEX/Chart");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Only the path is returned and no chart file is created here; the timestamp gives a name
        // that changes once per second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "CHART_" + timeStamp + ".png";
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "FinEX" + File.separator + "Chart" + File.separator + fileName;
        return filePath;
    }

    public static void ensureAppFolder() {
        File appFolder = new File(Environment.getExternalStorageDirectory(), "FinEX");
        if (!appFolder.exists()) {
            appFolder.mkdirs(); // creates the folder
        }
    }
}
