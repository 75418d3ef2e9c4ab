/*
 * Owns the schema of the app's SQLite database. A process-wide singleton opens EWALLETTESTDB3 at
 * version 4. onCreate builds all eleven tables and seeds categories, accounts and premium rows
 * from DefaultData, while onUpgrade brings any older file to the same schema by creating missing
 * tables and adding missing columns. Every step of onUpgrade can be repeated without harm, which
 * forceUpgrade relies on. dropAllTables resets the file to its freshly seeded state, and
 * columnExists and countPremiumRows serve the checks in onUpgrade.
 */
package com.soltarex.jombudget.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.Bill;

public class WalletDbHelper extends SQLiteOpenHelper {

	/**
	 * DatabaseCrypto.decryptDatabase writes to this same name, so a restore replaces the file this
	 * helper opens.
	 */
	private static final String DATABASE_NAME="EWALLETTESTDB3";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open. onUpgrade ignores the
     * version numbers and checks the schema itself.
     */
    private static final int DATABASE_VERSION = 4;
    private static WalletDbHelper instance;

    public WalletDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // A restore writes over the database file while it is open. Without a write-ahead log the
        // open connections read the restored file; with one they keep the old pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) setWriteAheadLoggingEnabled(false);
    }

    /**
     * synchronized, so threads racing on the first call still create a single helper. The first
     * Context passed is kept, and later ones are ignored.
     */
    public static synchronized WalletDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WalletDbHelper(context);
        }
        return instance;
    }

    //Check CC_PREMIUM rows
    public int countPremiumRows(SQLiteDatabase db){
        // Loads the whole table only to count its rows. The count decides whether onUpgrade seeds
        // premium rows again.
        String selectQuery = "SELECT  * FROM CC_PREMIUM";
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor.getCount();
    }

    //forceUpgrade() for update database
    public void forceUpgrade() {
        // onUpgrade does not look at the numbers, so 1 and 2 simply run every check against the
        // open database.
        onUpgrade(this.getWritableDatabase(), 1, 2);
    }

    //Check if column exist in existing database table
    public boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        boolean columnExists = false;
        try {
            // Column names come from the result of this query, so the column list is read without
            // scanning rows. The table name is joined into the SQL, and the callers here pass
            // fixed names.
            cursor = db.rawQuery("SELECT * FROM " + table, null);
            int colIndex = cursor.getColumnIndex(column);
            cursor.close();
            if (colIndex != -1) {
                columnExists = true;
            }
        } catch (Exception e) {
        }

        // false both when the column is missing and when the query throws, for example because the
        // table is missing.
        return columnExists;
    }

    public void dropAllTables() {
        // Drop older table if existed
        SQLiteDatabase db = this.getWritableDatabase();
        // All eleven tables are dropped first, because onCreate creates its first five without IF
        // NOT EXISTS and would fail on a table that still exists.
        db.execSQL("DROP TABLE IF EXISTS CC_ACCOUNT");
        db.execSQL("DROP TABLE IF EXISTS CC_CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS CC_TRANSACTION");
        db.execSQL("DROP TABLE IF EXISTS CC_BUDGET");
        db.execSQL("DROP TABLE IF EXISTS CC_IMAGE");
        db.execSQL("DROP TABLE IF EXISTS CC_TEMPLATE");
        db.execSQL("DROP TABLE IF EXISTS CC_RECURRING");
        db.execSQL("DROP TABLE IF EXISTS CC_RECURRING_TRANS");
        db.execSQL("DROP TABLE IF EXISTS CC_PREMIUM");
        db.execSQL("DROP TABLE IF EXISTS CC_CONVERSION");
        db.execSQL("DROP TABLE IF EXISTS CC_ICON");
        // Recreates the tables and seeds the default categories, accounts and premium rows again.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        db.execSQL("CREATE TABLE CC_ACCOUNT(ac_id INTEGER PRIMARY KEY AUTOINCREMENT, ac_photo INTEGER, ac_photoName TEXT, ac_name TEXT, ac_amount REAL, ac_init_amount REAL, ac_currency TEXT, ac_currency_code TEXT, ac_notes TEXT, ac_color TEXT, ac_type INTEGER, ac_cdt INTEGER)");
        db.execSQL("CREATE TABLE CC_CATEGORY(ct_id INTEGER PRIMARY KEY AUTOINCREMENT, ct_name TEXT, ct_description TEXT, ct_imageId INTEGER, ct_imageName TEXT, ct_type TEXT, ct_color INTEGER, ct_cdt INTEGER, ct_mdt INTEGER)");
        // TT_RECURRINGID ties a transaction to a CC_RECURRING row. AlarmRecurringReceiver counts
        // rows by it to end COUNT rules.
        db.execSQL("CREATE TABLE CC_TRANSACTION(tt_id INTEGER PRIMARY KEY AUTOINCREMENT, tt_amount REAL, tt_category INTEGER, tt_account INTEGER, tt_notes TEXT, tt_type TEXT, tt_image_uri TEXT, tt_inout TEXT, TT_RECURRINGID INTEGER, tt_cdt INTEGER, tt_mdt INTEGER, tt_ddt TEXT)");
        db.execSQL("CREATE TABLE CC_BUDGET(bg_id INTEGER PRIMARY KEY AUTOINCREMENT, bg_category INTEGER, bg_name TEXT, bg_amount REAL, bg_image INTEGER, bg_imageName TEXT, bg_time INTEGER, bg_notification INTEGER, bg_cdt INTEGER, bg_mdt INTEGER)");
        db.execSQL("CREATE TABLE CC_IMAGE(it_id INTEGER PRIMARY KEY AUTOINCREMENT, it_image TEXT, it_transaction INTEGER, it_cdt INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_TEMPLATE(tp_id INTEGER PRIMARY KEY AUTOINCREMENT, tp_name TEXT, tp_amount REAL, tp_category INTEGER, tp_account INTEGER, tp_notes TEXT, tp_type TEXT, tp_image_uri TEXT, tp_inout TEXT, tp_cdt INTEGER, tp_mdt INTEGER, tp_ddt TEXT)");
        // AlarmRecurringReceiver reads RR_NEXTDATE as epoch milliseconds, compared by day, and
        // reads RR_ACTIVE as 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_RECURRING(RR_ID INTEGER PRIMARY KEY AUTOINCREMENT, RR_NAME TEXT, RR_FROM INTEGER, RR_REMINDER TEXT, RR_PAYMENT INTEGER, RR_FREQUENCY INTEGER, RR_INTERVAL INTEGER, RR_COUNT INTEGER, RR_UNTIL INTEGER, RR_BYDAYCOUNT INTEGER, RR_WEEKDAY TEXT, RR_MRULE TEXT, RR_FREQUENCYTEXT TEXT, RR_NEXTDATE INTEGER, RR_ACTIVE INTEGER, RR_ACCOUNT INTEGER, RR_AMOUNT REAL, RR_TYPE TEXT, RR_CATEGORY INTEGER, RR_IMAGE TEXT, RR_NOTES TEXT, RR_CDT INTEGER, RR_MDT INTEGER)");
        // AlarmRecurringReceiver writes RT_STATUS 0 for a pending entry and 2 for a paid one.
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_RECURRING_TRANS(RT_ID INTEGER PRIMARY KEY AUTOINCREMENT, RT_RECURRINGID INTEGER, RT_STATUS INTEGER, RT_CDT INTEGER, RT_MDT INTEGER, RT_DDT TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_PREMIUM(PR_ID INTEGER PRIMARY KEY AUTOINCREMENT, PR_ISPREMIUM INTEGER, PR_CDT INTEGER, PR_MDT INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_CONVERSION(CV_ID INTEGER PRIMARY KEY AUTOINCREMENT, CV_BASECURRENCY TEXT, CV_CURRENCY TEXT, CV_VALUE TEXT, CV_CDT INTEGER, CV_MDT INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_ICON(IC_ID INTEGER PRIMARY KEY AUTOINCREMENT, IC_TYPE TEXT, IC_CATEGORY TEXT, IC_NAME TEXT, IC_COLOR TEXT, IC_CDT INTEGER, IC_MDT INTEGER)");

        // SQLiteOpenHelper runs onCreate inside a transaction, so if a seeding insert throws, the
        // tables and rows already made are rolled back.
        DefaultData defaultData = new DefaultData();

        // Insert default categories
        for(Category category : defaultData.getInitialCategories()){
            db.insert("CC_CATEGORY", null, defaultData.toCategoryValues(category));
        }

        // Insert default accounts
        for(LedgerEntry account : defaultData.getInitialAccounts()){
            db.insert("CC_ACCOUNT", null, defaultData.toAccountValues(account));
        }

        //Insert default type for premium
        for(Bill premium : defaultData.getAccountTypes()){
            db.insert("CC_PREMIUM", null, defaultData.toPremiumValues(premium));
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // foreign_keys is a per-connection setting, so it is set on every open. A read-only
        // connection is skipped.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Create tables again
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_TEMPLATE(tp_id INTEGER PRIMARY KEY AUTOINCREMENT, tp_name TEXT, tp_amount REAL, tp_category INTEGER, tp_account INTEGER, tp_notes TEXT, tp_type TEXT, tp_image_uri TEXT, tp_inout TEXT, tp_cdt INTEGER, tp_mdt INTEGER, tp_ddt TEXT)");
        // Repeats the table definitions from onCreate with IF NOT EXISTS, so existing tables and
        // their rows are left untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS CC_RECURRING(RR_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "RR_NAME TEXT, RR_FROM INTEGER, RR_REMINDER TEXT, RR_PAYMENT INTEGER, " +
                "RR_FREQUENCY INTEGER, RR_INTERVAL INTEGER, RR_COUNT INTEGER, " +
                "RR_UNTIL INTEGER, RR_BYDAYCOUNT INTEGER, RR_WEEKDAY TEXT, " +
                "RR_MRULE TEXT, RR_FREQUENCYTEXT TEXT, RR_NEXTDATE INTEGER, " +
                "RR_ACTIVE INTEGER, RR_ACCOUNT INTEGER, RR_AMOUNT REAL, " +
                "RR_TYPE TEXT, RR_CATEGORY INTEGER, RR_IMAGE TEXT, " +
                "RR_NOTES TEXT, RR_CDT INTEGER, RR_MDT INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS CC_RECURRING_TRANS(RT_ID INTEGER PRIMARY KEY AUTOINCREMENT, RT_RECURRINGID INTEGER, RT_STATUS INTEGER, RT_CDT INTEGER, RT_MDT INTEGER, RT_DDT TEXT)");

        // Alter table CC_TRANSACTION if not existing column
        if(!columnExists(db, "CC_TRANSACTION", "TT_RECURRINGID")){
            // Added only when missing, because ADD COLUMN fails on a column that already exists.
            // Existing rows get NULL in the new column.
            db.execSQL("ALTER TABLE CC_TRANSACTION ADD COLUMN TT_RECURRINGID INTEGER");
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS CC_PREMIUM(PR_ID INTEGER PRIMARY KEY AUTOINCREMENT, PR_ISPREMIUM INTEGER, PR_CDT INTEGER, PR_MDT INTEGER)");
        // Seeds only an empty table, so running the upgrade again does not duplicate the premium
        // rows.
        if(countPremiumRows(db) < 1){
            // Insert default data again
            DefaultData defaultData = new DefaultData();

            for(Bill premium : defaultData.getAccountTypes()){
                db.insert("CC_PREMIUM", null, defaultData.toPremiumValues(premium));
            }
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS CC_CONVERSION(CV_ID INTEGER PRIMARY KEY AUTOINCREMENT, CV_BASECURRENCY TEXT, CV_CURRENCY TEXT, CV_VALUE TEXT, CV_CDT INTEGER, CV_MDT INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS CC_ICON(IC_ID INTEGER PRIMARY KEY AUTOINCREMENT, IC_TYPE TEXT, IC_CATEGORY TEXT, IC_NAME TEXT, IC_COLOR TEXT, IC_CDT INTEGER, IC_MDT INTEGER)");

        if(!columnExists(db, "CC_ACCOUNT", "ac_currency_code")){
            // Same pattern as TT_RECURRINGID: the column is added only when it is missing, and
            // existing accounts read NULL for their currency code.
            db.execSQL("ALTER TABLE CC_ACCOUNT ADD COLUMN ac_currency_code TEXT");
        }
    }
}
