/*
 * Stores transactions, adjusts the account balances by hand and reads a transaction list back as
 * text. The constructor makes AsyncTasks run inline, clears the shared AppState fields and finds
 * the two seeded accounts. tearDown has no @After, so tests must call it themselves to clear that
 * state and reset the database. add, balance and rows then let a test store rows, check balances
 * and compare a list's visible lines.
 */
package com.soltarex.jombudget.fragment;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Transactions stored as the entry forms store them (balances included), and the lists read back. */
public final class TransactionFixture {

    public final Application app = RuntimeEnvironment.getApplication();
    public final TransactionDao transactions = new TransactionDao(app);
    public final AccountDao accounts = new AccountDao(app);
    public final int cash, saving;

    public TransactionFixture() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppState.currentPeriod = new String[0];
        AppState.calendar = null;
        AppState.selectedAccountId = 0;
        List<LedgerEntry> all = accounts.getAllAccounts();
        // Cash is whichever of the first two accounts has code "Cash", and saving is the other
        // one. If the first account isn't Cash the second is taken as Cash without a check, and
        // fewer than two accounts make get(1) throw.
        cash = all.get(0).getCode().equals("Cash") ? all.get(0).getId() : all.get(1).getId();
        saving = all.get(0).getId() == cash ? all.get(1).getId() : all.get(0).getId();
    }

    public void tearDown() throws Exception {
        AppState.currentPeriod = new String[0];
        AppState.calendar = null;
        AppState.selectedAccountId = 0;
        TestDb.reset();
    }

    public int category(String type, int index) {
        return new CategoryDao(app).getCategories(type).get(index).getId();
    }

    public String categoryName(String type, int index) {
        return new CategoryDao(app).getCategories(type).get(index).getName();
    }

    /** A calendar at the given day of the month, months from now, 10:30. */
    public static Calendar day(int monthsFromNow, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // add on MONTH first clamps the day to the target month's length, and the lenient set then
        // rolls over: day(0, 31) in a 30-day month gives the 1st of the next month.
        c.add(Calendar.MONTH, monthsFromNow);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Stores a row and moves its account's balance by +amount (income, transfer in) or -amount. */
    public BudgetItem add(String type, String inout, int account, int category, double amount,
                          String notes, Calendar when) {
        BudgetItem item = new BudgetItem();
        item.setAmount(amount);
        // Same field layout as ReportFixture.add: the account goes through setCategoryId, the
        // category through setType, the type letter through setPayee and inout through
        // setLocation.
        item.setCategoryId(account);
        item.setType(category);
        item.setPayee(type);
        item.setLocation(inout);
        item.setMemo(notes);
        item.setCreatedAt(when.getTimeInMillis());
        item.setUpdatedAt(when.getTimeInMillis());
        item.setColor(new SimpleDateFormat("yyyy-MM-dd").format(when.getTime()));
        // The id returned by insert is kept on the returned item, so tests can find the stored row
        // again.
        item.setId((int) transactions.insert(item));
        LedgerEntry entry = accounts.getAccount(account);
        // Only income and transfers with inout "1" add to the balance; expenses and transfers with
        // any other inout subtract. inout may be null unless the type is T, because the T check
        // comes first. Example: a balance of "100.0" and an expense of 20 store "80.0".
        boolean adds = type.equals("I") || (type.equals("T") && inout.equals("1"));
        // The balance lives in the account's kind string, so that string must parse as a double.
        entry.setKind(String.valueOf(Double.parseDouble(entry.getKind()) + (adds ? amount : -amount)));
        accounts.updateAmount(entry);
        return item;
    }

    /**
     * Reads the same kind string that add updates.
     */
    public double balance(int account) {
        return Double.parseDouble(accounts.getAccount(account).getKind());
    }

    /** The list as shown: "# header" rows and "category amount" rows, after a layout pass. */
    public static List<String> rows(RecyclerView list) {
        // Idling first lets a load posted to the main looper attach its data; the 4000-pixel-high
        // layout then creates the rows, and only rows that are laid out get read.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.list_trans_date);
            TextView category = row.findViewById(R.id.t_list_category);
            // A row with a date header reads as a header even if it also has a category view, and
            // rows with neither view are skipped. A category row reads as the category, a space,
            // then the sign and the amount with nothing between them.
            if (header != null) {
                rows.add("# " + header.getText());
            } else if (category != null) {
                rows.add(category.getText() + " " + ((TextView) row.findViewById(R.id.t_list_sign)).getText()
                        + ((TextView) row.findViewById(R.id.t_list_amount)).getText());
            }
        }
        return rows;
    }
}
