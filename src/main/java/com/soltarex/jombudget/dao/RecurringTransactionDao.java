/*
 * Records individual occurrences of recurring entries in CC_RECURRING_TRANS, each row pointing to
 * its parent through RT_RECURRINGID. Insert stores the link, a status and timestamps, and update
 * changes only the status and modification time. Find joins each occurrence to its parent
 * CC_RECURRING row and on to that row's account and category, and builds a RecurringEntry that
 * mixes occurrence and parent data. Find and count append the caller's optional SQL fragment to a
 * fixed WHERE clause and close their cursors before returning.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.RecurringEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : Perform RecurringEntry CRUD operations
 * I/S     : insert,update,no delete
 * O/S     : insert/update/find/count
 * Note    : Queries join the recurring, account and category tables
 */
public class RecurringTransactionDao extends DatabaseAccessor {
    public RecurringTransactionDao(Context context) {
        super(context);
    }

    /**
     * Writes one occurrence row and returns the id that database.insert reports. RT_ID is not
     * written, so any id already on the entry is ignored.
     */
    public long insertRecurringTransaction(RecurringEntry recurringEntry) {
        ContentValues values = new ContentValues();
        values.put("RT_RECURRINGID",
                recurringEntry.getRecurringId());
        values.put("RT_STATUS",
                recurringEntry.getStatus());
        values.put("RT_CDT",
                recurringEntry.getCdt());
        values.put("RT_MDT",
                recurringEntry.getMdt());
        values.put("RT_DDT",
                recurringEntry.getDdt());

        // insert row
        long id = database.insert("CC_RECURRING_TRANS", null, values);
        return id;
    }

    /**
     * Runs a four-table join, one row per occurrence, and maps each row into a RecurringEntry. An
     * empty result gives an empty list.
     */
    public List<RecurringEntry> findRecurringTransactions(String cnd) {
        List<RecurringEntry> recurringEntries = new ArrayList<>();
        StringBuilder qry = new StringBuilder();
        qry.append("SELECT * FROM CC_RECURRING_TRANS AS a ");
        // These are inner joins, so an occurrence is left out when its parent recurring row, or
        // that row's account or category, is missing.
        qry.append("INNER JOIN CC_RECURRING AS b ON b.RR_ID = a.RT_RECURRINGID ");
        qry.append("INNER JOIN CC_ACCOUNT AS c ON c.ac_id = b.RR_ACCOUNT ");
        qry.append("INNER JOIN CC_CATEGORY d ON d.ct_id = b.RR_CATEGORY ");
        // cnd is appended after this clause, so it must begin with a connective. For example, cnd
        // "AND RT_STATUS = 0" produces "... WHERE RR_ID IS NOT NULL AND RT_STATUS = 0".
        qry.append("WHERE RR_ID IS NOT NULL ");

        // condition
        if (cnd != null && !cnd.isEmpty()) {
            qry.append(cnd);
        }

        // get cursor object
        Cursor cursor = database.rawQuery(qry.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                RecurringEntry recurringEntry = new RecurringEntry();
                recurringEntry.setId(cursor.getInt(cursor.getColumnIndex("RT_ID")));
                // Apart from id, status and the time the entry was made (RT_CDT, shown by the
                // recurring dialog), these fields are read from the parent recurring row and its
                // account and category, not from CC_RECURRING_TRANS.
                recurringEntry.setAmount(cursor.getDouble(cursor.getColumnIndex("RR_AMOUNT")));
                // The recurring id is read from the parent's RR_ID. Because of the join condition,
                // it equals this row's RT_RECURRINGID.
                recurringEntry.setRecurringId(cursor.getInt(cursor.getColumnIndex("RR_ID")));
                recurringEntry.setStatus(cursor.getInt(cursor.getColumnIndex("RT_STATUS")));
                recurringEntry.setAccountId(cursor.getInt(cursor.getColumnIndex("RR_ACCOUNT")));
                recurringEntry.setAccountName(cursor.getString(cursor.getColumnIndex("ac_name")));
                recurringEntry.setAccountPhoto(cursor.getInt(cursor.getColumnIndex("ac_photo")));
                recurringEntry.setAccountPhotoName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
                recurringEntry.setCategoryId(cursor.getInt(cursor.getColumnIndex("RR_CATEGORY")));
                recurringEntry.setCategoryName(cursor.getString(cursor.getColumnIndex("ct_name")));
                recurringEntry.setCategoryImageName(cursor.getString(cursor.getColumnIndex("ct_imageName")));
                recurringEntry.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
                recurringEntry.setNotes(cursor.getString(cursor.getColumnIndex("RR_NOTES")));
                recurringEntry.setType(cursor.getString(cursor.getColumnIndex("RR_TYPE")));
                recurringEntry.setImage(cursor.getString(cursor.getColumnIndex("RR_IMAGE")));
                recurringEntry.setCdt(cursor.getLong(cursor.getColumnIndex("RT_CDT")));
                recurringEntry.setMdt(cursor.getLong(cursor.getColumnIndex("RR_MDT")));
                recurringEntries.add(recurringEntry);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();
        return recurringEntries;
    }

    /**
     * Only RT_STATUS and RT_MDT are written, so the link to the parent and the stored RT_CDT and
     * RT_DDT stay as they were. The return value is the number of rows changed.
     */
    public int updateRecurringTransaction(RecurringEntry recurringEntry) {
        ContentValues values = new ContentValues();
        values.put("RT_STATUS",
                recurringEntry.getStatus());
        values.put("RT_MDT",
                recurringEntry.getMdt());

        return database.update("CC_RECURRING_TRANS", values, "RT_ID =?",
                new String[]{String.valueOf(recurringEntry.getId())});
    }

    /**
     * Counts matching occurrences using the row count of a join. It joins the account but not the
     * category, so it can include rows that findRecurringTransactions leaves out when their
     * category is missing.
     */
    public int countRecurringTransactions(String cnd) {
        StringBuilder qry = new StringBuilder();
        qry.append("SELECT * FROM CC_RECURRING_TRANS AS a ");
        qry.append("INNER JOIN CC_RECURRING AS b ON b.RR_ID = a.RT_RECURRINGID ");
        qry.append("INNER JOIN CC_ACCOUNT AS c ON c.ac_id = b.RR_ACCOUNT ");
        // 1=1 lets cnd always begin with AND.
        qry.append("WHERE 1=1 ");

        // condition
        if (cnd != null && !cnd.isEmpty()) {
            qry.append(cnd);
        }

        Cursor cursor = database.rawQuery(qry.toString(), null);
        // The count is read before the cursor is closed, because a closed cursor can no longer be
        // read.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
