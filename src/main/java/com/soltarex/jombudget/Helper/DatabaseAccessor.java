/*
 * Base for DAO classes. The constructor gets the shared WalletDbHelper and opens a writable
 * database, which subclasses use through the protected field.
 */
package com.soltarex.jombudget.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAccessor {

    protected SQLiteDatabase database;
    private WalletDbHelper dbHelper;
    private Context context;

    public DatabaseAccessor(Context context) {
        this.context = context;
        dbHelper = WalletDbHelper.getInstance(this.context);
        openDatabase();
    }

    public void openDatabase() {
        if(dbHelper == null){
            dbHelper = WalletDbHelper.getInstance(context);
        }
        database = dbHelper.getWritableDatabase();
    }
}
