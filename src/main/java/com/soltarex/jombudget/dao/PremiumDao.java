/*
 * Records premium status rows in CC_PREMIUM as Bill objects and reads them back newest first.
 * insertPremium adds a row rather than replacing one, so the table keeps a history, and the first
 * element of getPremiums is the row with the latest PR_MDT.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Bill;

import java.util.ArrayList;
import java.util.List;

public class PremiumDao extends DatabaseAccessor {
    public PremiumDao(Context ct) {
        super(ct);
    }

    /**
     * Returns every row ordered by PR_MDT, latest first; an empty table gives an empty list.
     */
    public List<Bill> getPremiums() {
        Cursor cursor = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT * FROM CC_PREMIUM ");
        sbSql.append("ORDER BY PR_MDT DESC");
        cursor = database.rawQuery(sbSql.toString(), null);

        List<Bill> list = new ArrayList<Bill>();
        if (cursor.moveToFirst()) {
            do {
                Bill premium= new Bill();
                premium.setId(cursor.getInt(cursor.getColumnIndex("PR_ID")));

                premium.setPremium(cursor.getInt(cursor.getColumnIndex("PR_ISPREMIUM")));
                premium.setCreatedAt(cursor.getLong(cursor.getColumnIndex("PR_CDT")));
                premium.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("PR_MDT")));

                list.add(premium);
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Timestamps come from the Bill as they are set. Returns the insert result, the new row id.
     */
    public long insertPremium(Bill premium) {
        ContentValues values = new ContentValues();
        values.put("PR_ISPREMIUM", premium.getPremium());
        values.put("PR_CDT", premium.getCreatedAt());
        values.put("PR_MDT", premium.getUpdatedAt());
        return database.insert("CC_PREMIUM", null, values);
    }
}
