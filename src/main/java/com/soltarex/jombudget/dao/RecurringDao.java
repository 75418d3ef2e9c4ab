/*
 * Reads and writes recurring-payment definitions in the CC_RECURRING table through the database
 * handle inherited from DatabaseAccessor. Each write method maps RecurringRecord getters one by
 * one onto RR_ columns with ContentValues, and update and delete select the row by RR_ID taken
 * from the record. The find method joins each recurring row to its account and category so the
 * returned records also carry the account name, photo and currency and the category name and
 * image. Find and count take an optional SQL fragment that is appended to a fixed WHERE clause, so
 * callers pass text that starts with AND, OR or ORDER BY.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.RecurringRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : Perform Recurring CRUD operations Entry
 * I/S     : insert,update,update active flag,delete
 * O/S     : insert/update/find/count/delete
 */

public class RecurringDao extends DatabaseAccessor {
    /**
     * The context goes to DatabaseAccessor, which provides the inherited database field that every
     * method below uses.
     */
    public RecurringDao(Context context) {
        super(context);
    }

    /**
     * Copies every stored field of the record into a new CC_RECURRING row. RR_ID is not written,
     * so any id already set on the record is ignored here.
     */
    public long insertRecurring(RecurringRecord recurringRecord) {
        ContentValues values = new ContentValues();
        values.put("RR_NAME",
                recurringRecord.getName());
        values.put("RR_FROM", recurringRecord.getFrom());
        values.put("RR_REMINDER",
                recurringRecord.getReminder());
        values.put("RR_PAYMENT",
                recurringRecord.getPayment());
        values.put("RR_ACTIVE",
                recurringRecord.getActive());
        values.put("RR_FREQUENCY",
                recurringRecord.getFrequency());
        values.put("RR_INTERVAL",
                recurringRecord.getInterval());
        values.put("RR_COUNT",
                recurringRecord.getCount());
        values.put("RR_UNTIL",
                recurringRecord.getUntil());
        values.put("RR_BYDAYCOUNT",
                recurringRecord.getByDayCount());
        values.put("RR_WEEKDAY",
                recurringRecord.getWeekday());
        values.put("RR_MRULE",
                recurringRecord.getMRule());
        values.put("RR_FREQUENCYTEXT",
                recurringRecord.getFrequencyText());
        values.put("RR_NEXTDATE",
                recurringRecord.getNextDate());
        values.put("RR_ACCOUNT",
                recurringRecord.getAccountId());
        values.put("RR_AMOUNT",
                recurringRecord.getAmount());
        values.put("RR_TYPE",
                recurringRecord.getType());
        values.put("RR_CATEGORY",
                recurringRecord.getCategoryId());
        values.put("RR_IMAGE",
                recurringRecord.getImage());
        values.put("RR_NOTES",
                recurringRecord.getNotes());
        values.put("RR_CDT",
                recurringRecord.getCdt());
        values.put("RR_MDT",
                recurringRecord.getMdt());

        // insert row
        long id = database.insert("CC_RECURRING", null, values);
        // The id comes from database.insert, not from recurringRecord, which is left unchanged;
        // callers who need the new row's id must use this value.
        return id;
    }

    /**
     * Builds a SELECT over the recurring, account and category tables, runs it, and turns each
     * result row into a RecurringRecord. An empty result gives an empty list, never null.
     */
    public List<RecurringRecord> findRecurring(String cnd) {
        List<RecurringRecord> recurringRecords = new ArrayList<>();
        StringBuilder qry = new StringBuilder();
        qry.append("SELECT * FROM CC_RECURRING AS a ");
        // These are inner joins, so a recurring row whose RR_ACCOUNT or RR_CATEGORY has no
        // matching account or category row is left out of the result.
        qry.append("INNER JOIN CC_ACCOUNT AS b ON b.ac_id = a.RR_ACCOUNT ");
        qry.append("INNER JOIN CC_CATEGORY c ON c.ct_id = a.RR_CATEGORY ");
        // cnd is appended directly after this clause, and the trailing space keeps the two apart.
        // For example, cnd "AND RR_ACTIVE = 1" produces "... WHERE RR_ID IS NOT NULL AND RR_ACTIVE
        // = 1". A fragment that does not start with a connective such as AND gives invalid SQL.
        qry.append("WHERE RR_ID IS NOT NULL ");

        // condition
        if (cnd != null && !cnd.isEmpty()) {
            qry.append(cnd);
        }

        // get cursor object
        Cursor cursor = database.rawQuery(qry.toString(), new String[]{});
        // moveToFirst returns false when there are no rows, so the do-while only runs when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                RecurringRecord recurringRecord = new RecurringRecord();
                // Columns are looked up by name for each row because SELECT * across three tables
                // gives no fixed column order.
                recurringRecord.setId(cursor.getInt(cursor.getColumnIndex("RR_ID")));
                recurringRecord.setName(cursor.getString(cursor.getColumnIndex("RR_NAME")));
                recurringRecord.setFrom(cursor.getLong(cursor.getColumnIndex("RR_FROM")));
                recurringRecord.setReminder(cursor.getString(cursor.getColumnIndex("RR_REMINDER")));
                recurringRecord.setPayment(cursor.getInt(cursor.getColumnIndex("RR_PAYMENT")));
                recurringRecord.setActive(cursor.getInt(cursor.getColumnIndex("RR_ACTIVE")));
                recurringRecord.setFrequency(cursor.getInt(cursor.getColumnIndex("RR_FREQUENCY")));
                recurringRecord.setInterval(cursor.getInt(cursor.getColumnIndex("RR_INTERVAL")));
                recurringRecord.setCount(cursor.getInt(cursor.getColumnIndex("RR_COUNT")));
                recurringRecord.setUntil(cursor.getLong(cursor.getColumnIndex("RR_UNTIL")));
                recurringRecord.setByDayCount(cursor.getInt(cursor.getColumnIndex("RR_BYDAYCOUNT")));
                recurringRecord.setWeekday(cursor.getString(cursor.getColumnIndex("RR_WEEKDAY")));
                recurringRecord.setMRule(cursor.getString(cursor.getColumnIndex("RR_MRULE")));
                recurringRecord.setFrequencyText(cursor.getString(cursor.getColumnIndex("RR_FREQUENCYTEXT")));
                recurringRecord.setNextDate(cursor.getLong(cursor.getColumnIndex("RR_NEXTDATE")));
                recurringRecord.setAccountId(cursor.getInt(cursor.getColumnIndex("RR_ACCOUNT")));
                // The account and category fields come from the joined CC_ACCOUNT and CC_CATEGORY
                // columns, not from CC_RECURRING. They are only filled in by this method.
                recurringRecord.setAccountName(cursor.getString(cursor.getColumnIndex("ac_name")));
                recurringRecord.setAccountPhoto(cursor.getInt(cursor.getColumnIndex("ac_photo")));
                recurringRecord.setAccountPhotoName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
                recurringRecord.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
                recurringRecord.setCategoryId(cursor.getInt(cursor.getColumnIndex("RR_CATEGORY")));
                recurringRecord.setCategoryName(cursor.getString(cursor.getColumnIndex("ct_name")));
                recurringRecord.setCategoryImageName(cursor.getString(cursor.getColumnIndex("ct_imageName")));
                recurringRecord.setAmount(cursor.getDouble(cursor.getColumnIndex("RR_AMOUNT")));
                recurringRecord.setType(cursor.getString(cursor.getColumnIndex("RR_TYPE")));
                recurringRecord.setImage(cursor.getString(cursor.getColumnIndex("RR_IMAGE")));
                recurringRecord.setNotes(cursor.getString(cursor.getColumnIndex("RR_NOTES")));
                recurringRecord.setCdt(cursor.getLong(cursor.getColumnIndex("RR_CDT")));
                recurringRecord.setMdt(cursor.getLong(cursor.getColumnIndex("RR_MDT")));
                recurringRecords.add(recurringRecord);
            } while (cursor.moveToNext());
        }
        return recurringRecords;
    }

    /**
     * Overwrites every column that insertRecurring writes, including the creation time RR_CDT. The
     * caller must therefore pass a fully loaded record, or the fields it leaves unset replace the
     * stored values.
     */
    public int updateRecurring(RecurringRecord recurringRecord) {
        ContentValues values = new ContentValues();
        values.put("RR_NAME",
                recurringRecord.getName());
        values.put("RR_FROM", recurringRecord.getFrom());
        values.put("RR_REMINDER",
                recurringRecord.getReminder());
        values.put("RR_PAYMENT",
                recurringRecord.getPayment());
        values.put("RR_ACTIVE",
                recurringRecord.getActive());
        values.put("RR_FREQUENCY",
                recurringRecord.getFrequency());
        values.put("RR_INTERVAL",
                recurringRecord.getInterval());
        values.put("RR_COUNT",
                recurringRecord.getCount());
        values.put("RR_UNTIL",
                recurringRecord.getUntil());
        values.put("RR_BYDAYCOUNT",
                recurringRecord.getByDayCount());
        values.put("RR_WEEKDAY",
                recurringRecord.getWeekday());
        values.put("RR_MRULE",
                recurringRecord.getMRule());
        values.put("RR_FREQUENCYTEXT",
                recurringRecord.getFrequencyText());
        values.put("RR_NEXTDATE",
                recurringRecord.getNextDate());
        values.put("RR_ACCOUNT",
                recurringRecord.getAccountId());
        values.put("RR_AMOUNT",
                recurringRecord.getAmount());
        values.put("RR_TYPE",
                recurringRecord.getType());
        values.put("RR_CATEGORY",
                recurringRecord.getCategoryId());
        values.put("RR_IMAGE",
                recurringRecord.getImage());
        values.put("RR_NOTES",
                recurringRecord.getNotes());
        values.put("RR_CDT",
                recurringRecord.getCdt());
        values.put("RR_MDT",
                recurringRecord.getMdt());

        // Returns the number of rows the update changed. This is 0 when no row has the record's
        // id.
        return database.update("CC_RECURRING", values, "RR_ID =?",
                new String[]{String.valueOf(recurringRecord.getId())});
    }

    /**
     * Returns how many CC_RECURRING rows match cnd, found as the size of the result cursor.
     */
    public int countRecurring(String cnd) {
        StringBuilder qry = new StringBuilder();
        qry.append("SELECT  * FROM CC_RECURRING ");
        // 1=1 lets cnd always start with AND. For example, cnd "AND RR_ACTIVE = 1" counts only
        // active rows.
        qry.append("WHERE 1=1 ");

        // condition
        if (cnd != null && !cnd.isEmpty()) {
            qry.append(cnd);
        }

        // This query has no joins, so it also counts rows that findRecurring drops for lacking an
        // account or category. The count can therefore be larger than the list that findRecurring
        // returns for the same cnd.
        Cursor cursor = database.rawQuery(qry.toString(), null);
        return cursor.getCount();
    }

    /**
     * Changes only the active flag, next date and modification time, and leaves all other columns
     * as they are. This suits pausing or resuming a recurring entry without loading every field.
     */
    public int updateRecurringActive(RecurringRecord recurringRecord) {
        ContentValues values = new ContentValues();
        values.put("RR_ACTIVE",
                recurringRecord.getActive());
        values.put("RR_NEXTDATE",
                recurringRecord.getNextDate());
        values.put("RR_MDT",
                recurringRecord.getMdt());

        return database.update("CC_RECURRING", values, "RR_ID =?",
                new String[]{String.valueOf(recurringRecord.getId())});
    }

    /**
     * Only the record's id is used, and the return value is the number of rows deleted.
     */
    public int deleteRecurring(RecurringRecord recurringRecord) {
        return database.delete("CC_RECURRING", "RR_ID =?",
                new String[]{String.valueOf(recurringRecord.getId())});
    }
}
