/*
 * Fills the database with March 2026 expenses across categories, accounts and days, and opens the
 * budget detail screen with one budget's filter. It then checks the rows that pass the filter: a
 * date header per day followed by that day's matching transactions. Every row is laid out on a
 * tall surface so each position has a view holder to read.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** The transactions behind a budget's categories, grouped by day, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class BudgetDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Inserts an expense (payee "E") at noon on the given March 2026 day. The category id goes in
     * type, the account id in categoryId, and the date as yyyy-MM-dd in color, the same form as
     * the intent's DATEFROM and DATETO strings.
     */
    private void expense(int account, int category, double amount, String memo, int day) {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, day, 12, 0);
        BudgetItem item = new BudgetItem();
        item.setAmount(amount);
        item.setType(category);
        item.setCategoryId(account);
        item.setMemo(memo);
        item.setPayee("E");
        item.setColor(String.format("2026-03-%02d", day));
        item.setCreatedAt(time.getTimeInMillis());
        item.setUpdatedAt(time.getTimeInMillis());
        new TransactionDao(context).insert(item);
    }

    @Test
    public void listsTheMatchingTransactionsGroupedByDay() {
        List<Category> expenses = new CategoryDao(context).getCategories("E");
        int food = expenses.get(0).getId(), fuel = expenses.get(1).getId(), other = expenses.get(2).getId();
        int cash = new AccountDao(context).getFirstAccount().getId();
        // A second account, so one transaction can match everything but the account.
        int bank = (int) new AccountDao(context).insertAccount(new LedgerEntry(0, "ic_wallet", "Bank", "0", 10, "$", "", "", 1, 1L));
        expense(cash, food, 12, "lunch", 3);
        expense(cash, fuel, 40, "petrol", 3);
        expense(cash, food, 8, "coffee", 5);
        // Three rows must be filtered out: a category outside the budget, the other account, and
        // day 28, which is after DATETO.
        expense(cash, other, 99, "not in budget", 5);
        expense(bank, food, 30, "other account", 5);
        expense(cash, food, 50, "last month", 28);

        Intent intent = new Intent(context, BudgetDetailActivity.class)
                .putExtra("CATEGORY", food + "," + fuel)
                .putExtra("DATEFROM", "2026-03-01")
                .putExtra("DATETO", "2026-03-20")
                .putExtra("ACCOUNT", cash);
        BudgetDetailActivity activity = Robolectric.buildActivity(BudgetDetailActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler_budget);
        // Exact measure specs make the recycler lay out all rows; otherwise
        // findViewHolderForAdapterPosition could return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);

        // Five rows: header 3 Mar, lunch, petrol, header 5 Mar, coffee.
        assertEquals(5, recycler.getAdapter().getItemCount());
        assertEquals("03/03/2026", text(recycler, 0, R.id.list_trans_date));
        // Lunch and petrol share the same day and time, so their order is not fixed and they are
        // compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("lunch", "petrol")), new HashSet<>(Arrays.asList(
                text(recycler, 1, R.id.t_list_notes), text(recycler, 2, R.id.t_list_notes))));
        assertEquals("05/03/2026", text(recycler, 3, R.id.list_trans_date));
        assertEquals("coffee", text(recycler, 4, R.id.t_list_notes));
        // Amounts are shown with two decimals, 8 as "8.00".
        assertEquals("8.00", text(recycler, 4, R.id.t_list_amount));
    }

    private static String text(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
