/*
 * Reads and writes CC_ACCOUNT rows as LedgerEntry objects through the database handle inherited
 * from DatabaseAccessor. Column names do not line up with field names: parentId, name, code, kind,
 * amount, currency, notes, label and rank go to ac_photo, ac_photoName, ac_name, ac_amount,
 * ac_init_amount, ac_currency, ac_currency_code, ac_notes and ac_type, and the reads also fill
 * memo from ac_color. The running balance is kept as text in ac_amount, and after insert only
 * updateAmount writes it; updateAccount leaves it alone. revertBalance and addToBalance build on
 * getAccount and updateAmount to shift that balance by a transaction's amount.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountDao extends DatabaseAccessor {

    public AccountDao(Context ct) {
        super(ct);
    }

    /**
     * Sets one account's currency code and returns the number of rows changed, which is 0 when no
     * row has that ac_id.
     */
    public int updateCurrencyCode(String code, int accountId) {
        int n = 0;
        ContentValues values = new ContentValues();
        values.put("ac_currency_code", code);
        n = database.update(
                "CC_ACCOUNT",
                values,
                "ac_id = ?",
                new String[] {String.valueOf(accountId)}
        );
        return n;
    }

    /**
     * ac_cdt is stamped from the clock at insert time, not taken from the entry. Returns the
     * insert result, the new row id.
     */
    public long insertAccount(LedgerEntry account) {
        long n = 0;

        ContentValues values = new ContentValues();
        values.put("ac_photo", account.getParentId());
        values.put("ac_photoName", account.getName());
        values.put("ac_name", account.getCode());
        // kind holds the balance as text, so a new account's balance starts as whatever kind the
        // caller set, separate from the initial amount stored in ac_init_amount.
        values.put("ac_amount", account.getKind());
        values.put("ac_init_amount", account.getAmount());
        values.put("ac_currency", account.getCurrency());
        values.put("ac_currency_code", account.getNotes());
        values.put("ac_notes", account.getLabel());
        values.put("ac_type", account.getRank());
        values.put("ac_cdt", System.currentTimeMillis());

        n = database.insert("CC_ACCOUNT", null,values);
        return n;
    }

    /**
     * Loads one account by id. The id must exist: with no matching row the cursor is left on no
     * row, and the first getInt below throws.
     */
    public LedgerEntry getAccount(int id){
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM CC_ACCOUNT WHERE ac_id = '" + id + "'";
        cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        LedgerEntry account= new LedgerEntry();
        account.setId(cursor.getInt(cursor.getColumnIndex("ac_id")));
        account.setParentId(cursor.getInt(cursor.getColumnIndex("ac_photo")));

        account.setName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
        account.setCode(cursor.getString(cursor.getColumnIndex("ac_name")));
        account.setKind(cursor.getString(cursor.getColumnIndex("ac_amount")));
        account.setAmount(cursor.getDouble(cursor.getColumnIndex("ac_init_amount")));
        account.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
        account.setNotes(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
        account.setLabel(cursor.getString(cursor.getColumnIndex("ac_notes")));
        // ac_color is only read in this class; no method here writes it.
        account.setMemo(cursor.getString(cursor.getColumnIndex("ac_color")));
        account.setRank(cursor.getInt(cursor.getColumnIndex("ac_type")));
        account.setTimestamp(cursor.getLong(cursor.getColumnIndex("ac_cdt")));
        cursor.close();
        return account;
    }

    /**
     * Returns every account sorted by ac_name, which holds the code field. An empty table gives an
     * empty list.
     */
    public List<LedgerEntry> getAllAccounts() {
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM CC_ACCOUNT ORDER BY ac_name";
        cursor = database.rawQuery(selectQuery, null);

        List<LedgerEntry> list = new ArrayList<LedgerEntry>();
        // moveToFirst returns false when there are no rows, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                LedgerEntry account= new LedgerEntry();
                account.setId(cursor.getInt(cursor.getColumnIndex("ac_id")));
                account.setParentId(cursor.getInt(cursor.getColumnIndex("ac_photo")));

                account.setName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
                account.setCode(cursor.getString(cursor.getColumnIndex("ac_name")));
                account.setKind(cursor.getString(cursor.getColumnIndex("ac_amount")));
                account.setAmount(cursor.getDouble(cursor.getColumnIndex("ac_init_amount")));
                account.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
                account.setNotes(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
                account.setLabel(cursor.getString(cursor.getColumnIndex("ac_notes")));
                account.setMemo(cursor.getString(cursor.getColumnIndex("ac_color")));
                account.setRank(cursor.getInt(cursor.getColumnIndex("ac_type")));
                account.setTimestamp(cursor.getLong(cursor.getColumnIndex("ac_cdt")));
                list.add(account);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Rewrites an account's editable columns by ac_id and returns the rows changed. ac_amount (the
     * balance) and ac_cdt are not in values, so the balance changes only through updateAmount.
     */
    public int updateAccount(LedgerEntry account) {
        int n = 0;

        ContentValues values = new ContentValues();
        values.put("ac_photo", account.getParentId());
        values.put("ac_photoName", account.getName());
        values.put("ac_name", account.getCode());
        values.put("ac_currency", account.getCurrency());
        values.put("ac_currency_code", account.getNotes());
        values.put("ac_notes", account.getLabel());
        values.put("ac_type", account.getRank());
        values.put("ac_init_amount", account.getAmount());

        n = database.update("CC_ACCOUNT", values,"ac_id = ?",
                new String[] {String.valueOf(account.getId())});
        return n;
    }

    /**
     * Returns one account from a LIMIT 1 query with no ORDER BY, so which row comes back is
     * whichever SQLite returns first. Like getAccount, it needs a non-empty table, or the reads
     * below throw.
     */
    public LedgerEntry getFirstAccount(){
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM CC_ACCOUNT LIMIT 1";
        cursor = database.rawQuery(selectQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        LedgerEntry account= new LedgerEntry();
        account.setId(cursor.getInt(cursor.getColumnIndex("ac_id")));
        account.setParentId(cursor.getInt(cursor.getColumnIndex("ac_photo")));

        account.setName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
        account.setCode(cursor.getString(cursor.getColumnIndex("ac_name")));
        account.setKind(cursor.getString(cursor.getColumnIndex("ac_amount")));
        account.setAmount(cursor.getDouble(cursor.getColumnIndex("ac_init_amount")));
        account.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
        account.setNotes(cursor.getString(cursor.getColumnIndex("ac_currency_code")));
        account.setLabel(cursor.getString(cursor.getColumnIndex("ac_notes")));
        account.setMemo(cursor.getString(cursor.getColumnIndex("ac_color")));
        account.setRank(cursor.getInt(cursor.getColumnIndex("ac_type")));
        account.setTimestamp(cursor.getLong(cursor.getColumnIndex("ac_cdt")));

        cursor.close();
        return account;
    }

    /**
     * Counts accounts by loading every row into a cursor and taking its size.
     */
    public int countAccounts(){
        Cursor cursor = null;
        String selectQuery = "SELECT  * FROM CC_ACCOUNT";
        cursor = database.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Copies the entry's currency and currency code (held in notes) onto every account, because
     * ac_id IS NOT NULL matches every row that has an id. Returns how many rows changed.
     */
    public int updateAllCurrency(LedgerEntry account) {
        int n = 0;
        ContentValues values = new ContentValues();
        values.put("ac_currency", account.getCurrency());
        values.put("ac_currency_code", account.getNotes());
        n = database.update("CC_ACCOUNT", values, "ac_id IS NOT NULL", new String[]{});
        return n;
    }

    /**
     * Writes only the balance text in kind to ac_amount for the entry's id. addToBalance calls
     * this after it recomputes kind.
     */
    public int updateAmount(LedgerEntry account) {
        int n = 0;

        ContentValues values = new ContentValues();
        values.put("ac_amount", account.getKind());

        n = database.update("CC_ACCOUNT", values,"ac_id = ?",
                new String[] {String.valueOf(account.getId())});
        return n;
    }

    /**
     * Removes the account row by id and returns the number of rows deleted.
     */
    public int deleteAccount(LedgerEntry account) {
        int n = 0;
        n = database.delete("CC_ACCOUNT",
                "ac_id = ?",
                new String[] { String.valueOf(account.getId()) }
        );
        return n;
    }

    /**
     * Takes a deleted transaction back out of its account's balance (ac_amount, as
     * updateAmount writes it): an expense or an outgoing transfer row (tt_inout "0") is added back,
     * an income or an incoming transfer row is taken off. The account is the transaction's
     * tt_account, which BudgetItem holds as categoryId.
     */
    public int revertBalance(BudgetItem transaction) {
        double amount = transaction.getAmount();
        // For example, payee "I" with amount 40 gives a delta of -40, as does "T" with location
        // "1"; "T" with location "0", or any other payee, keeps +40.
        if (transaction.getPayee().equals("I")
                || (transaction.getPayee().equals("T") && !transaction.getLocation().equals("0"))) {
            amount = -amount;
        }
        return addToBalance(transaction.getCategoryId(), amount);
    }

    /** Adds delta to the account's balance (ac_amount, the text in kind, as updateAmount writes it). */
    public int addToBalance(int accountId, double delta) {
        // Reads the stored row first, so the account id must exist (see getAccount).
        LedgerEntry account = getAccount(accountId);
        // parseDoubleSafe turns null, empty or unreadable text into 0, and Double.toString writes
        // the sum back, e.g. "100" plus 25.5 becomes "125.5".
        account.setKind(Double.valueOf(NumberUtils.parseDoubleSafe(account.getKind()) + delta).toString());
        // Returns updateAmount's count of changed rows.
        return updateAmount(account);
    }
}
