/*
 * Opens the database through the WalletDbHelper singleton on a fresh Robolectric application and
 * checks that creating it builds every table and seeds default rows. The seeds are read back
 * through the account, category and premium DAOs rather than by raw SQL. The reset after each test
 * closes and clears the singleton, so the next getInstance creates and seeds the database again.
 */
package com.soltarex.jombudget.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.PremiumDao;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletDbHelperTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    @Test
    public void createsTablesAndSeedsDefaults() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = WalletDbHelper.getInstance(context).getWritableDatabase();
        for (String table : new String[]{"CC_ACCOUNT", "CC_CATEGORY", "CC_TRANSACTION", "CC_BUDGET", "CC_IMAGE",
                "CC_TEMPLATE", "CC_RECURRING", "CC_RECURRING_TRANS", "CC_PREMIUM", "CC_CONVERSION", "CC_ICON"}) {
            // sqlite_master lists every schema object, so filtering on type 'table' and the exact
            // name counts 1 only when that table exists. The table name is the assertion message,
            // so a failure names the missing table.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertEquals(table, 1, c.getCount());
            c.close();
        }

        List<LedgerEntry> accounts = new AccountDao(context).getAllAccounts();
        assertEquals(2, accounts.size());
        // The seeded accounts come back with Cash first, then Saving. getCode carries the account
        // name and getName carries the icon name.
        assertEquals("Cash", accounts.get(0).getCode());
        assertEquals(CategoryIcon.Money4.getIconName(), accounts.get(0).getName());
        assertEquals("Saving", accounts.get(1).getCode());

        List<Category> expenses = new CategoryDao(context).getCategories("E");
        List<Category> incomes = new CategoryDao(context).getCategories("I");
        // Expense seeds are only bounded from below, while income seeds must be exactly three. The
        // names Salary and Account must never show up under type E.
        assertTrue(expenses.size() > 5);
        assertEquals(3, incomes.size());
        for (Category category : expenses) {
            assertTrue(category.getName(), !category.getName().isEmpty());
            assertTrue(!category.getName().equals("Salary") && !category.getName().equals("Account"));
        }
        // Exactly one premium row is seeded, and its getPremium value is 1.
        assertEquals(1, new PremiumDao(context).getPremiums().size());
        assertEquals(1, new PremiumDao(context).getPremiums().get(0).getPremium());
    }
}
