/*
 * Stores and fetches CC_BUDGET rows as Product objects, mapping size, price, color, rank and seq
 * to bg_category, bg_amount, bg_imageName, bg_time and bg_notification. getBudgets and
 * countBudgets take an SQL fragment and append it unchanged after a WHERE clause that matches
 * every row. Callers narrow or order the result with text such as "AND bg_category = 'Food' ORDER
 * BY bg_name". Both timestamps come from the caller; updateBudget rewrites bg_mdt but keeps
 * bg_cdt.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Product;

import java.util.ArrayList;
import java.util.List;

public class BudgetDao extends DatabaseAccessor {

    public BudgetDao(Context ct) {
        super(ct);
    }

    /**
     * Deletes by bg_id and returns the rows removed, which is 0 when none match.
     */
    public int deleteBudget(int budgetId) {
        int n = 0;
        n = database.delete("CC_BUDGET",
                "bg_id =?",
                new String[] { String.valueOf(budgetId) }
        );
        return n;
    }

    /**
     * Returns the insert result, the new row id. createdAt and updatedAt are stored exactly as
     * they are set on the Product.
     */
    public long insertBudget(Product budget) {
        long newRowID = 0;
        ContentValues values = new ContentValues();
        values.put("bg_category", budget.getSize());
        values.put("bg_name", budget.getName());
        values.put("bg_amount", budget.getPrice());
        values.put("bg_imageName", budget.getColor());
        values.put("bg_time", budget.getRank());
        values.put("bg_notification", budget.getSeq());

        values.put("bg_cdt", budget.getCreatedAt());
        values.put("bg_mdt", budget.getUpdatedAt());
        newRowID = database.insert("CC_BUDGET", null, values);
        return newRowID;
    }

    /**
     * A null or empty fragment returns every budget in the table's own order. Otherwise the
     * fragment must begin with something that can follow a WHERE condition, such as AND or ORDER
     * BY.
     */
    public List<Product> getBudgets(String sql) {
        Cursor cursor = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT  * FROM CC_BUDGET ");
        // bg_id IS NOT NULL holds for every stored row and gives the fragment a WHERE to attach
        // to.
        sbSql.append("WHERE bg_id IS NOT NULL ");
        if (sql != null && !sql.isEmpty()) {
            sbSql.append(sql);
        }
        cursor = database.rawQuery(sbSql.toString(), null);

        List<Product> list = new ArrayList<Product>();
        if (cursor.moveToFirst()) {
            do {
                Product budget = new Product();
                budget.setId(cursor.getInt(cursor.getColumnIndex("bg_id")));

                budget.setSize(cursor.getString(cursor.getColumnIndex("bg_category")));
                budget.setName(cursor.getString(cursor.getColumnIndex("bg_name")));
                budget.setPrice(cursor.getDouble(
                        cursor.getColumnIndex("bg_amount")
                ));
                budget.setColor(cursor.getString(
                        cursor.getColumnIndex("bg_imageName")
                ));

                // rank is read from bg_time and seq from bg_notification, the same pairing that
                // insertBudget writes.
                budget.setRank(cursor.getInt(
                        cursor.getColumnIndex("bg_time")
                ));
                budget.setSeq(cursor.getInt(
                        cursor.getColumnIndex("bg_notification")
                ));

                budget.setCreatedAt(cursor.getLong(
                        cursor.getColumnIndex("bg_cdt")
                ));
                budget.setUpdatedAt(cursor.getLong(
                        cursor.getColumnIndex("bg_mdt")));
                list.add(budget);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Updates every editable column by bg_id and returns the rows changed; bg_cdt is not part of
     * values.
     */
    public int updateBudget(Product budget) {
        int n;
        ContentValues values = new ContentValues();
        values.put("bg_category", budget.getSize());
        values.put("bg_name", budget.getName());
        values.put("bg_amount", budget.getPrice());
        values.put("bg_imageName", budget.getColor());
        values.put("bg_time", budget.getRank());
        values.put("bg_notification", budget.getSeq());
        values.put("bg_mdt", budget.getUpdatedAt());
        n = database.update(
                "CC_BUDGET",
                values,
                "bg_id =?",
                new String[] {String.valueOf(budget.getId())}
        );
        return n;
    }

    /**
     * Counts the rows that match the same kind of fragment getBudgets takes. WHERE 1=1 plays the
     * part that bg_id IS NOT NULL plays there, so one fragment works for both methods.
     */
    public int countBudgets(String sql) {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT  * FROM CC_BUDGET ");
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
