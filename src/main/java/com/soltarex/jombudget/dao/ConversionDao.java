package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Account2;

import java.util.ArrayList;
import java.util.List;

/**
 * CC_CONVERSION rows map onto Account2 fields. name is the base currency, description the other
 * currency, and code the value, stored and read as text.
 */
public class ConversionDao extends DatabaseAccessor {
    public ConversionDao(Context ct) {
        super(ct);
    }

    /**
     * Both timestamps come from the argument. Returns the new row id, or -1 on failure.
     */
    public long insertConversion(Account2 conversion) {
        long n = 0;

        ContentValues values = new ContentValues();
        values.put("CV_BASECURRENCY", conversion.getName());
        values.put("CV_CURRENCY", conversion.getDescription());
        values.put("CV_VALUE", conversion.getCode());
        values.put("CV_CDT", conversion.getCreatedAt());
        values.put("CV_MDT", conversion.getUpdatedAt());

        n = database.insert("CC_CONVERSION", null,values);
        return n;
    }

    /**
     * The argument is raw SQL appended after "WHERE CV_ID IS NOT NULL " and may refer to the table
     * alias a. Null or empty returns all rows.
     */
    public List<Account2> getConversions(String sql) {
        Cursor cursor = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT * FROM CC_CONVERSION AS a ");
        sbSql.append("WHERE CV_ID IS NOT NULL ");
        if (sql != null && !sql.isEmpty()) {
            sbSql.append(sql);
        }
        cursor = database.rawQuery(sbSql.toString(), new String[] {});

        List<Account2> list = new ArrayList<Account2>();
        if (cursor.moveToFirst()) {
            do {
                Account2 account2= new Account2();
                account2.setId(cursor.getInt(cursor.getColumnIndex("CV_ID")));

                account2.setName(cursor.getString(cursor.getColumnIndex("CV_BASECURRENCY")));
                account2.setDescription(cursor.getString(cursor.getColumnIndex("CV_CURRENCY")));
                account2.setCode(cursor.getString(cursor.getColumnIndex("CV_VALUE")));

                account2.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CV_CDT")));
                account2.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("CV_MDT")));

                list.add(account2);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * CV_CDT is left as inserted.
     */
    public int updateConversion(Account2 account) {
        int n = 0;

        ContentValues values = new ContentValues();
        values.put("CV_BASECURRENCY", account.getName());
        values.put("CV_CURRENCY", account.getDescription());
        values.put("CV_VALUE", account.getCode());
        values.put("CV_MDT", account.getUpdatedAt());

        n = database.update("CC_CONVERSION", values,"CV_ID =?",
                new String[] {String.valueOf(account.getId())});
        return n;
    }

    /**
     * The raw-SQL suffix follows "WHERE 1=1 ", and the count comes from loading every matching
     * row.
     */
    public int countConversions(String sql){
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT  * FROM CC_CONVERSION ");
        sbSql.append("WHERE 1=1 ");
        if (sql != null && !sql.isEmpty()) {
            sbSql.append(sql);
        }
        Cursor cursor = database.rawQuery(sbSql.toString(), null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
