/*
 * Persists CC_CONVERSION rows for currency pairs and their value through the inherited database
 * handle. Reads go through getConversions and countConversions, which append a caller's SQL
 * fragment after a WHERE that matches every row. getConversions aliases the table as a, so its
 * fragments may name columns as a.CV_CURRENCY. Creation time is written once at insert, and
 * updateConversion refreshes only CV_MDT among the timestamps.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.CurrencyConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * CC_CONVERSION rows map onto CurrencyConversion fields. name is the base currency, description the other
 * currency, and code the value, stored and read as text.
 */
public class ConversionDao extends DatabaseAccessor {
    public ConversionDao(Context ct) {
        super(ct);
    }

    /**
     * Returns the insert result, the new row id, with both timestamps taken from the object.
     */
    public long insertConversion(CurrencyConversion conversion) {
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
     * Null or empty sql returns every conversion in no set order. Otherwise the fragment, e.g.
     * "AND CV_BASECURRENCY = 'USD'", narrows or orders them.
     */
    public List<CurrencyConversion> getConversions(String sql) {
        Cursor cursor = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT * FROM CC_CONVERSION AS a ");
        sbSql.append("WHERE CV_ID IS NOT NULL ");
        if (sql != null && !sql.isEmpty()) {
            sbSql.append(sql);
        }
        // The argument array is empty, so the fragment cannot use ? placeholders and its values
        // must be written into its text.
        cursor = database.rawQuery(sbSql.toString(), new String[] {});

        List<CurrencyConversion> list = new ArrayList<CurrencyConversion>();
        if (cursor.moveToFirst()) {
            do {
                CurrencyConversion conversion= new CurrencyConversion();
                conversion.setId(cursor.getInt(cursor.getColumnIndex("CV_ID")));

                conversion.setName(cursor.getString(cursor.getColumnIndex("CV_BASECURRENCY")));
                conversion.setDescription(cursor.getString(cursor.getColumnIndex("CV_CURRENCY")));
                conversion.setCode(cursor.getString(cursor.getColumnIndex("CV_VALUE")));

                conversion.setCreatedAt(cursor.getLong(cursor.getColumnIndex("CV_CDT")));
                conversion.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("CV_MDT")));

                list.add(conversion);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Updates by CV_ID and returns the rows changed; CV_CDT is left as first stored.
     */
    public int updateConversion(CurrencyConversion conversion) {
        int n = 0;

        ContentValues values = new ContentValues();
        values.put("CV_BASECURRENCY", conversion.getName());
        values.put("CV_CURRENCY", conversion.getDescription());
        values.put("CV_VALUE", conversion.getCode());
        values.put("CV_MDT", conversion.getUpdatedAt());

        n = database.update("CC_CONVERSION", values,"CV_ID =?",
                new String[] {String.valueOf(conversion.getId())});
        return n;
    }

    /**
     * Takes the same fragment form as getConversions, but appends it after WHERE 1=1 on the table
     * with no alias, so a fragment that uses a works only in getConversions.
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
