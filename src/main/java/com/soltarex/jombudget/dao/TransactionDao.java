/*
 * Stores and reads transaction rows in the CC_TRANSACTION table through a database handle
 * inherited from DatabaseAccessor, converting between table columns and BudgetItem objects. The
 * insert and update methods build the same ContentValues mapping, and the delete methods match on
 * tt_id or tt_account. The readers build SQL text with a StringBuilder, join each transaction to
 * its CC_ACCOUNT and CC_CATEGORY rows, and append a caller-supplied filter verbatim after a fixed
 * WHERE condition. They then walk a Cursor and copy selected columns into fresh BudgetItem
 * objects. The summary readers add GROUP BY clauses and reuse BudgetItem setters to carry totals,
 * counts and group keys.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance fields of its own; every method works on the database handle set up by the
 * DatabaseAccessor constructor.
 */
public class TransactionDao extends DatabaseAccessor {
    /**
     * Names ten CC_TRANSACTION columns; tt_inout and TT_RECURRINGID, which insert and update also
     * write, are not among them.
     */
    public static String columns[] = {
            "tt_id", "tt_amount",
            "tt_category",
            "tt_account", "tt_notes",
            "tt_type",
            "tt_image_uri", "tt_cdt",
            "tt_mdt", "tt_ddt"
    };

    /**
     * Hands the context to DatabaseAccessor, which supplies the database field used by every
     * method below.
     */
    public TransactionDao(Context context) {
        super(context);
    }

    // insert transaction item
    public long insert(BudgetItem transaction) {
        // This column-to-field mapping is the inverse of the one in loadTransactions, so a field
        // written here comes back through the matching setter there; changing one side means
        // changing the other. tt_id is not put, so the stored id does not come from the item.
        ContentValues values = new ContentValues();
        values.put("tt_amount", transaction.getAmount());
        // tt_category is filled from getType, and every reader joins it to ct_id, so the value
        // must be an id present in CC_CATEGORY or the row drops out of all joined reads.
        values.put("tt_category", transaction.getType());
        // tt_account is filled from getCategoryId and joined to ac_id in the readers, so it must
        // name an existing CC_ACCOUNT row for the transaction to appear in them; deleteByAccount
        // also matches on this column.
        values.put("tt_account", transaction.getCategoryId());
        values.put("tt_notes", transaction.getMemo());
        values.put("tt_type", transaction.getPayee());
        values.put("tt_image_uri", transaction.getReference());
        values.put("tt_inout", transaction.getLocation());
        values.put("tt_cdt", transaction.getCreatedAt());
        values.put("tt_mdt", transaction.getUpdatedAt());
        // tt_ddt is written from getColor; the summary readers group on this column and hand it
        // back through setColor.
        values.put("tt_ddt", transaction.getColor());
        // SQLite treats column names case-insensitively, so the upper-case spelling matches the
        // column however the schema spells it.
        values.put("TT_RECURRINGID", transaction.getSortOrder());
        // With Android's SQLiteDatabase this returns the new row id, or -1 when the insert fails.
        return database.insert("CC_TRANSACTION", null, values);
    }

    // update transaction item
    public int update(BudgetItem transaction) {

        // Writes the same eleven columns as insert, so an update replaces every stored field, not
        // only changed ones, with whatever the getters return. The row is chosen by id: an item
        // with id 42 gives "tt_id = ?" bound to "42", and the result is the number of rows
        // changed, 0 when none matched.
        ContentValues values = new ContentValues();
        values.put("tt_amount", transaction.getAmount());
        values.put("tt_category", transaction.getType());
        values.put("tt_account", transaction.getCategoryId());
        values.put("tt_notes", transaction.getMemo());
        values.put("tt_type", transaction.getPayee());
        values.put("tt_image_uri", transaction.getReference());
        values.put("tt_inout", transaction.getLocation());
        values.put("tt_cdt", transaction.getCreatedAt());
        values.put("tt_mdt", transaction.getUpdatedAt());
        values.put("tt_ddt", transaction.getColor());
        values.put("TT_RECURRINGID", transaction.getSortOrder());

        // Updating Rows
        return database.update("CC_TRANSACTION", values,
                "tt_id = ?",
                new String[] {String.valueOf(transaction.getId())});
    }

    // delete single transaction item
    public int deleteTransaction(BudgetItem transaction) {
        // Returns the delete count, 0 when no row matched.
        return database.delete("CC_TRANSACTION", "tt_id = ?",
                new String[] {String.valueOf(transaction.getId())});
    }

    // delete all transactions for a given account
    public int deleteByAccount(LedgerEntry account) {
        // Removes every transaction whose tt_account equals the account id, e.g. id 3 binds "3" to
        // "tt_account = ?"; the result is the number of rows removed, and the CC_ACCOUNT row
        // itself is left as it is.
        return database.delete("CC_TRANSACTION", "tt_account = ?",
                new String[]{String.valueOf(account.getId())});
    }

    /**
     * Counts every row in CC_TRANSACTION without the account and category joins used by the list
     * readers, so the result can exceed the size of loadTransactions(null) when rows point to
     * missing accounts or categories.
     */
    public int countTransactions() {
        // Select All Query
        String selectQuery = "SELECT  * FROM CC_TRANSACTION";

        // The count comes from materialising the whole result set and asking the cursor for its
        // size, not from SELECT COUNT(*).
        Cursor cursor = database.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        // Closing here, before the return, releases the cursor on every call.
        cursor.close();

        // returns count
        return count;
    }

    /**
     * The filter is appended right after "WHERE 1=1 ", so it must open with a connector such as
     * AND; the always-true 1=1 makes that valid and lets a null or empty filter count every row.
     * Example: "AND tt_amount > 10" yields "SELECT  * FROM CC_TRANSACTION WHERE 1=1 AND tt_amount
     * > 10".
     */
    public int countFiltered(String filter) {
        StringBuilder builder = new StringBuilder();
        // There are no joins here, so the filter may name only CC_TRANSACTION columns; a filter
        // that mentions ac_ or ct_ columns, as the joined readers allow, makes this query fail.
        builder.append("SELECT  * FROM ")
                .append("CC_TRANSACTION")
                .append(" ");

// Select Query
        builder.append("WHERE 1=1 ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            builder.append(filter);
        }

        // No selection arguments are passed, so any values must already be written into the filter
        // text.
        Cursor cursor = database.rawQuery(builder.toString(), null);
        // The cursor is only asked for its size; no row is read.
        int count = cursor.getCount();
        cursor.close();

        // returns count
        return count;
    }

    // return transaction list
    public List<BudgetItem> loadTransactions(String filter) {
        // The inner joins drop any transaction whose account (ac_id = tt_account) or category
        // (ct_id = tt_category) row is missing.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        // Columns from the three tables are read below by bare name, so each name used must be
        // unique across CC_TRANSACTION, CC_ACCOUNT and CC_CATEGORY.
        builder.append("SELECT * FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
        // The filter follows "tt_id IS NOT NULL " directly and must open with AND or OR; nothing
        // is appended after it, so it may also carry ORDER BY or LIMIT.
        builder.append(filter);
        }

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        // moveToFirst returns false on an empty result, so no item is built and an empty list
        // comes back.
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                // getColumnIndex returns -1 for a name absent from the result, so each name read
                // here has to exist in one of the joined tables.
                transaction.setId(cursor.getInt(cursor.getColumnIndex("tt_id")));
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setCategoryId(cursor.getInt(cursor.getColumnIndex("tt_account")));
                // Account columns fill description, accountId (ac_photo read as an int) and
                // category (ac_photoName), and category columns fill tag and notes, so callers get
                // account and category details through those getters.
                transaction.setDescription(cursor.getString(cursor.getColumnIndex("ac_name")));
                transaction.setAccountId(cursor.getInt(cursor.getColumnIndex("ac_photo")));
                transaction.setCategory(cursor.getString(cursor.getColumnIndex("ac_photoName")));
                transaction.setType(cursor.getInt(cursor.getColumnIndex("tt_category")));
                transaction.setTag(cursor.getString(cursor.getColumnIndex("ct_name")));
                transaction.setNotes(cursor.getString(cursor.getColumnIndex("ct_imageName")));
                transaction.setLocation(cursor.getString(cursor.getColumnIndex("tt_inout")));
                // ac_currency travels in the account field and ac_currency_code in the currency
                // field; every summary reader below keeps this same pairing.
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setMemo(cursor.getString(cursor.getColumnIndex("tt_notes")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setReference(cursor.getString(cursor.getColumnIndex("tt_image_uri")));
                // Times are read as long values; loadDateRange takes the minimum and maximum of
                // the tt_mdt column read here.
                transaction.setCreatedAt(cursor.getLong(cursor.getColumnIndex("tt_cdt")));
                transaction.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("tt_mdt")));
                transaction.setColor(cursor.getString(cursor.getColumnIndex("tt_ddt")));
                transaction.setSortOrder(cursor.getInt(cursor.getColumnIndex("TT_RECURRINGID")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));

                // Adding transactions to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        // Closed after the loop, once every row has been copied out.
        cursor.close();
        return transactionItems;
    }

    // return first and last modification time
    public List<BudgetItem> loadDateRange(String filter) {
        // MIN and MAX without a GROUP BY make the query return one row, unless the filter adds its
        // own grouping, so the list normally holds a single item spanning the smallest and largest
        // tt_mdt of the filtered joined rows.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT MIN(")
                .append("tt_mdt")
                .append(") AS FIRST, MAX(")
                .append("tt_mdt")
                .append(") AS LAST ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            // The filter sees the same joined tables and WHERE prefix as in loadTransactions, so
            // one filter string can serve both.
            builder.append(filter);
        }

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                // Values are looked up by the aliases FIRST and LAST given in the SELECT.
                transaction.setStartTime(cursor.getLong(cursor.getColumnIndex("FIRST")));
                transaction.setEndTime(cursor.getLong(cursor.getColumnIndex("LAST")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }

    // return transaction summary list
    public List<BudgetItem> loadTypeSummaryByAccount(String filter) {
        // Returns one item per pair of tt_type and account, holding the summed amount and the row
        // count. Example: three rows of one tt_type in account 1 with amounts 5.0, 7.5 and 2.5
        // give one item with amount 15.0 and priority 3.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        // SUM(tt_amount) is aliased back to tt_amount so the loop reads it under the same name
        // loadTransactions uses.
        builder.append("SELECT ")
                .append("tt_type")
                .append(", COUNT(*) AS COUNT, ")
                .append("ac_currency")
                .append(", ")
                .append("ac_currency_code")
                .append(", ")
                .append("SUM(")
                .append("tt_amount")
                .append(") AS ")
                .append("tt_amount")
                .append(" ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_type")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            // Unlike the other readers, the base condition is tt_type IS NOT NULL, so rows without
            // a tt_type are left out; the filter must open with AND and end with a space, because
            // "GROUP BY " is appended directly after it.
            builder.append(filter);
        }

        // grouping
        builder.append("GROUP BY ")
                .append("tt_type")
                .append(", ")
                .append("ac_id");

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        // Each cursor row is already one group, so each row becomes one item.
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
                // The group's row count is carried in the priority field.
                transaction.setPriority(cursor.getInt(cursor.getColumnIndex("COUNT")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }

    // return in/out transaction summary list
    public List<BudgetItem> loadInOutSummary(String filter) {
        // Groups by tt_type and account like loadTypeSummaryByAccount, but also selects tt_ddt and
        // tt_inout, which are not grouping keys; SQLite takes those two from one row of each
        // group, so they describe the whole group only when all its rows share them.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("tt_ddt")
                .append(", ")
                .append("tt_type")
                .append(", COUNT(*) AS COUNT, ")
                .append("ac_currency")
                .append(", ")
                .append("ac_currency_code")
                .append(", ")
                .append("tt_inout")
                .append(", ")
                .append("SUM(")
                .append("tt_amount")
                .append(") AS ")
                .append("tt_amount")
                .append(" ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            // The base condition here is tt_id IS NOT NULL, so rows with a null tt_type are kept
            // and form their own group per account; the filter must end with whitespace or it runs
            // into the "GROUP BY " text.
            builder.append(filter);
        }

        // grouping
        builder.append("GROUP BY ")
                .append("tt_type")
                .append(", ")
                .append("ac_id");

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setColor(cursor.getString(cursor.getColumnIndex("tt_ddt")));
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
                transaction.setPriority(cursor.getInt(cursor.getColumnIndex("COUNT")));
                // tt_inout comes back through setLocation, the same field insert writes it from.
                transaction.setLocation(cursor.getString(cursor.getColumnIndex("tt_inout")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }

    // return daily transaction summary list
    public List<BudgetItem> loadDailySummaryByAccount(String filter) {
        // Produces one item per combination of tt_ddt, tt_type and account, with amounts summed
        // inside each.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("tt_ddt")
                .append(", ")
                .append("tt_type")
                .append(", COUNT(*) AS COUNT, ")
                .append("ac_currency")
                .append(", ")
                .append("ac_currency_code")
                .append(", ")
                .append("SUM(")
                .append("tt_amount")
                .append(") AS ")
                .append("tt_amount")
                .append(" ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            builder.append(filter);
        }

        // grouping
        builder.append("GROUP BY ")
                .append("tt_ddt")
                .append(", ")
                .append("tt_type")
                .append(", ")
                .append("ac_id");

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setColor(cursor.getString(cursor.getColumnIndex("tt_ddt")));
                // Here the row count goes into the type field, not priority as in the sibling
                // summaries, so callers of this method must read the count from the type getter.
                transaction.setType(cursor.getInt(cursor.getColumnIndex("COUNT")));
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }

    // return daily transaction summary list
    public List<BudgetItem> loadDailySummary(String filter) {
        // Runs the same query as loadDailySummaryByAccount without ac_id in the grouping, so each
        // tt_ddt and tt_type pair sums amounts across all accounts, and ac_currency and
        // ac_currency_code come from one row of that group. Example: 10.0 in account 1 and 4.0 in
        // account 2 with the same tt_ddt and tt_type give one item with amount 14.0 and priority
        // 2.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("tt_ddt")
                .append(", ")
                .append("tt_type")
                .append(", COUNT(*) AS COUNT, ")
                .append("ac_currency")
                .append(", ")
                .append("ac_currency_code")
                .append(", ")
                .append("SUM(")
                .append("tt_amount")
                .append(") AS ")
                .append("tt_amount")
                .append(" ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            builder.append(filter);
        }

        // grouping
        builder.append("GROUP BY ")
                .append("tt_ddt")
                .append(", ")
                .append("tt_type");

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setColor(cursor.getString(cursor.getColumnIndex("tt_ddt")));
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
                // The count goes into priority here, matching the type and in/out summaries.
                transaction.setPriority(cursor.getInt(cursor.getColumnIndex("COUNT")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }

    // return category summary list
    public List<BudgetItem> loadCategorySummary(String filter) {
        // Produces one item per category, tt_type and account, with summed amount and row count
        // plus the category's display columns.
        List<BudgetItem> transactionItems = new ArrayList<BudgetItem>();

        StringBuilder builder = new StringBuilder();
        // Through the join ct_id equals tt_category, so selecting it returns the grouping key
        // under the category table's name.
        builder.append("SELECT ")
                .append("ct_name")
                .append(", ")
                .append("tt_type")
                .append(", COUNT(*) AS COUNT, ")
                .append("ac_currency")
                .append(", ")
                .append("ct_imageName")
                .append(", ")
                .append("ct_color")
                .append(", ")
                .append("ct_id")
                .append(", ")
                .append("ac_currency_code")
                .append(", ")
                .append("SUM(")
                .append("tt_amount")
                .append(") AS ")
                .append("tt_amount")
                .append(" ")
                .append("FROM ")
                .append("CC_TRANSACTION")
                .append(" AS a ")
                .append("INNER JOIN ")
                .append("CC_ACCOUNT")
                .append(" AS b ON b.")
                .append("ac_id")
                .append(" = a.")
                .append("tt_account")
                .append(" ")
                .append("INNER JOIN ")
                .append("CC_CATEGORY")
                .append(" c ON c.")
                .append("ct_id")
                .append(" = a.")
                .append("tt_category")
                .append(" ");

// Select Query
        builder.append("WHERE ")
                .append("tt_id")
                .append(" IS NOT NULL ");

        // condition
        if (filter != null && !filter.isEmpty()) {
            // The filter sits between the base condition and "GROUP BY ", so it must open with AND
            // and end with whitespace.
            builder.append(filter);
        }

        // grouping
        builder.append("GROUP BY ")
                .append("tt_category")
                .append(", ")
                .append("tt_type")
                .append(", ")
                .append("ac_id");

        // looping through all rows and adding to list
        Cursor cursor = database.rawQuery(builder.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                BudgetItem transaction = new BudgetItem();
                transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("tt_amount")));
                transaction.setPayee(cursor.getString(cursor.getColumnIndex("tt_type")));
                transaction.setAccount(cursor.getString(cursor.getColumnIndex("ac_currency")));
                transaction.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
                // The category id goes into the type field, the same field insert writes into
                // tt_category, so an item from here carries its category as a stored transaction
                // does.
                transaction.setType(cursor.getInt(cursor.getColumnIndex("ct_id")));
                transaction.setTag(cursor.getString(cursor.getColumnIndex("ct_name")));
                transaction.setNotes(cursor.getString(cursor.getColumnIndex("ct_imageName")));
                // ct_color is read as an int and carried in the quantity field.
                transaction.setQuantity(cursor.getInt(cursor.getColumnIndex("ct_color")));
                transaction.setPriority(cursor.getInt(cursor.getColumnIndex("COUNT")));

                // Adding records to list
                transactionItems.add(transaction);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return transactionItems;
    }
}
