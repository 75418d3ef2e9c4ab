/*
 * Stores CC_ICON rows, with both insert methods first calling countIcons with an AND IC_CATEGORY
 * fragment and inserting only when no row has that category. getIcons and countIcons take a
 * caller's SQL fragment and append it after a WHERE that matches every row. insertIcon reports its
 * outcome through its return value; insertIcons returns a fixed 1.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.IconItem;

import java.util.ArrayList;
import java.util.List;

public class IconDao extends DatabaseAccessor {
    public IconDao(Context ct) {
        super(ct);
    }

    /**
     * Inserts nothing when the category is already stored and returns the count of rows that hold
     * it, e.g. 1. Otherwise it returns the result of the insert, the new row id.
     */
    public long insertIcon(IconItem iconItem) {
        long n = 0;
        // quotes are doubled so the category is a single SQL string literal
        String sql = "AND IC_CATEGORY = '" + String.valueOf(iconItem.getCategory()).replace("'", "''") + "'";
        // String.valueOf turns a null category into the text null, so such an item is checked
        // against that text.
        int m = countIcons(sql);
        if (m > 0) {
            n = m;
        } else {
            ContentValues values = new ContentValues();
            values.put("IC_TYPE", iconItem.getType());
            values.put("IC_CATEGORY", iconItem.getCategory());
            values.put("IC_NAME", iconItem.getName());
            values.put("IC_COLOR", iconItem.getColor());
            values.put("IC_CDT", iconItem.getCreatedAt());
            values.put("IC_MDT", iconItem.getUpdatedAt());

            n = database.insert("CC_ICON", null,values);
        }

        return n;
    }

    /**
     * Inserts each item whose category is not yet stored and returns 1 however many items were
     * skipped. Items are checked one at a time after the earlier inserts, so a list holding the
     * same category twice adds only the first.
     */
    public long insertIcons(List<IconItem> iconItems) {
        long n = 1;
        for (IconItem item : iconItems) {
            String sql = "AND IC_CATEGORY = '" + String.valueOf(item.getCategory()).replace("'", "''") + "'";
            int m = countIcons(sql);
            if (m <= 0) {
                ContentValues values = new ContentValues();
                values.put("IC_TYPE", item.getType());
                values.put("IC_CATEGORY", item.getCategory());
                values.put("IC_NAME", item.getName());
                values.put("IC_COLOR", item.getColor());
                values.put("IC_CDT", item.getCreatedAt());
                values.put("IC_MDT", item.getUpdatedAt());

                database.insert("CC_ICON", null,values);
            }
        }

        return n;
    }

    /**
     * Null or empty sql returns every icon. Otherwise the fragment follows IC_ID IS NOT NULL and
     * may refer to the table by its alias a.
     */
    public List<IconItem> getIcons(String sql) {
        Cursor cursor = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT * FROM CC_ICON AS a ");
        sbSql.append("WHERE IC_ID IS NOT NULL ");
        if (sql != null && !sql.isEmpty()) {
            sbSql.append(sql);
        }
        cursor = database.rawQuery(sbSql.toString(), new String[] {});

        List<IconItem> list = new ArrayList<IconItem>();
        if (cursor.moveToFirst()) {
            do {
                IconItem iconItem= new IconItem();
                iconItem.setId(cursor.getInt(cursor.getColumnIndex("IC_ID")));
                iconItem.setType(cursor.getString(cursor.getColumnIndex("IC_TYPE")));
                iconItem.setCategory(cursor.getString(cursor.getColumnIndex("IC_CATEGORY")));
                iconItem.setName(cursor.getString(cursor.getColumnIndex("IC_NAME")));
                iconItem.setColor(cursor.getString(cursor.getColumnIndex("IC_COLOR")));
                iconItem.setCreatedAt(cursor.getLong(cursor.getColumnIndex("IC_CDT")));
                iconItem.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("IC_MDT")));

                list.add(iconItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns how many icons match the fragment; both insert methods pass an IC_CATEGORY condition
     * here as their duplicate check.
     */
    public int countIcons(String sql){
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT  * FROM CC_ICON ");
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
