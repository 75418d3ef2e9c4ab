/*
 * Runs each DAO through insert, load, update and delete against a fresh database, the way the
 * screens call them. newAccount and firstCategory supply the foreign keys that transactions,
 * templates and recurring rules need. Loads that join other tables are checked through the joined
 * names, such as an account name on a transaction. Query helpers take an extra SQL fragment
 * beginning with AND, or null for none. TestDb.reset closes the database after every test, so
 * counts start from the seeded state alone.
 */
package com.soltarex.jombudget.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.IconItem;
import com.soltarex.jombudget.model.Image;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.model.Template;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Insert, load, update and delete through each DAO, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Only the name and amount arguments are checked later: the name comes back through getCode
     * and the amount, as text, through getKind. The inserted row id is narrowed to int for the
     * id-based calls.
     */
    private int newAccount(String name, String amount) {
        return (int) new AccountDao(context).insertAccount(
                new LedgerEntry(0, "ic_wallet", name, amount, 10, "$", "", "", 1, 1L));
    }

    private int firstCategory(String type) {
        // Takes whichever seeded category of the given type is listed first. Any valid id will do
        // here.
        return new CategoryDao(context).getCategories(type).get(0).getId();
    }

    @Test
    public void accountRoundTrip() {
        AccountDao dao = new AccountDao(context);
        int id = newAccount("Wallet", "25.5");
        LedgerEntry account = dao.getAccount(id);
        assertEquals("Wallet", account.getCode());
        // The amount goes in and comes back as the same text.
        assertEquals("25.5", account.getKind());

        account.setKind("40.0");
        dao.updateAmount(account);
        account.setCode("Purse");
        dao.updateAccount(account);
        assertEquals("Purse", dao.getAccount(id).getCode());
        // updateAmount runs before updateAccount, and the second call must not undo the first. The
        // stored amount is compared as a number, so "40.0" and "40" both pass.
        assertEquals(40.0, Double.parseDouble(dao.getAccount(id).getKind()), 0.001);

        dao.deleteAccount(account);
        // After the delete, only the two seeded accounts remain.
        assertEquals(2, dao.countAccounts());
    }

    @Test
    public void categoryRoundTrip() {
        CategoryDao dao = new CategoryDao(context);
        int before = dao.getCategories("I").size();
        long id = dao.insertCategory(new Category("Bonus", "yearly", 0, "ic_gift1", "I", 5, 1L, 1L));
        List<Category> incomes = dao.getCategories("I");
        assertEquals(before + 1, incomes.size());
        Category bonus = null;
        // Seeded income categories share the list, so the new row is found by its inserted id
        // rather than by position.
        for (Category c : incomes) if (c.getId() == id) bonus = c;
        assertEquals("ic_gift1", bonus.getImageName());

        bonus.setName("Prize");
        dao.updateCategory(bonus);
        assertTrue(dao.getCategories("I").stream().anyMatch(c -> c.getName().equals("Prize")));
        dao.deleteCategory((int) id);
        assertEquals(before, dao.getCategories("I").size());
    }

    @Test
    public void transactionRoundTripJoinsAccountAndCategory() {
        TransactionDao dao = new TransactionDao(context);
        int account = newAccount("Wallet", "0");
        int category = firstCategory("E");
        BudgetItem item = new BudgetItem();
        item.setAmount(12.5);
        item.setType(category);
        // The setters are filled crosswise, as this DAO maps them: setCategoryId takes the account
        // id, which is why the tt_account filter below finds the row.
        item.setCategoryId(account);
        item.setMemo("lunch");
        item.setPayee("E");
        item.setColor("2026-03-04");
        long id = dao.insert(item);

        List<BudgetItem> rows = dao.loadTransactions("AND tt_account = " + account);
        assertEquals(1, rows.size());
        BudgetItem row = rows.get(0);
        assertEquals(id, (long) row.getId());
        assertEquals(12.5, row.getAmount(), 0.001);
        // getDescription holds the account name joined in from CC_ACCOUNT, not the memo.
        assertEquals("Wallet", row.getDescription());
        assertEquals("lunch", row.getMemo());
        assertEquals("E", row.getPayee());

        row.setAmount(20);
        assertEquals(1, dao.update(row));
        assertEquals(20, dao.loadTransactions("AND tt_account = " + account).get(0).getAmount(), 0.001);

        dao.deleteTransaction(row);
        // The fresh database has no transactions, so deleting the only one leaves zero.
        assertEquals(0, dao.countTransactions());
        dao.insert(item);
        // The same item is inserted again, and deleteByAccount reports the one row it removed for
        // that account.
        assertEquals(1, dao.deleteByAccount(new AccountDao(context).getAccount(account)));
    }

    @Test
    public void budgetRoundTrip() {
        BudgetDao dao = new BudgetDao(context);
        Product budget = new Product();
        budget.setName("Food");
        budget.setSize("1,2");
        budget.setPrice(300);
        budget.setColor("ic_burger");
        budget.setRank(3);
        long id = dao.insertBudget(budget);
        // No budgets are seeded, so the only row, at index 0, is the one just inserted.
        Product stored = dao.getBudgets(null).get(0);
        assertEquals("1,2", stored.getSize());
        assertEquals(300, stored.getPrice(), 0.001);

        stored.setPrice(450);
        dao.updateBudget(stored);
        assertEquals(450, dao.getBudgets(null).get(0).getPrice(), 0.001);
        // A null filter counts every budget.
        assertEquals(1, dao.countBudgets(null));
        dao.deleteBudget((int) id);
        assertEquals(0, dao.countBudgets(null));
    }

    @Test
    public void templateRoundTrip() {
        TemplateDao dao = new TemplateDao(context);
        Template template = new Template();
        template.setName("Rent");
        template.setAmount(900);
        template.setAccountId(newAccount("Bank", "0"));
        template.setCategoryId(firstCategory("E"));
        template.setType("E");
        dao.insertTemplate(template);
        Template stored = dao.findTemplates(null).get(0);
        // The stored template gets the account name back from the joined account table.
        assertEquals("Bank", stored.getAccountName());

        stored.setAmount(950);
        dao.updateTemplate(stored);
        assertEquals(950, dao.findTemplates(null).get(0).getAmount(), 0.001);
        dao.deleteTemplate(stored);
        assertEquals(0, dao.findTemplates(null).size());
    }

    @Test
    public void recurringRuleAndEntryRoundTrip() {
        RecurringDao rules = new RecurringDao(context);
        RecurringRecord rule = new RecurringRecord();
        rule.setName("Gym");
        rule.setAmount(30);
        rule.setActive(1);
        rule.setMRule("FREQ=MONTHLY;INTERVAL=1");
        rule.setAccountId(newAccount("Card", "0"));
        rule.setCategoryId(firstCategory("E"));
        long ruleId = rules.insertRecurring(rule);
        // The RR_ACTIVE = 1 filter finds the rule, and the join fills in the account name.
        RecurringRecord stored = rules.findRecurring("AND RR_ACTIVE = 1").get(0);
        assertEquals("FREQ=MONTHLY;INTERVAL=1", stored.getMRule());
        assertEquals("Card", stored.getAccountName());

        RecurringTransactionDao entries = new RecurringTransactionDao(context);
        RecurringEntry entry = new RecurringEntry();
        entry.setRecurringId((int) ruleId);
        entry.setDdt("2026-01-05");
        entries.insertRecurringTransaction(entry);
        // A new entry is found under RT_STATUS = 0 without any status being set on it, so 0 is
        // what an insert stores.
        RecurringEntry pending = entries.findRecurringTransactions("AND RT_STATUS = 0").get(0);
        // The entry was saved with no amount, yet it loads 30, so the amount comes from its rule.
        assertEquals(30, pending.getAmount(), 0.001);
        pending.setStatus(1);
        entries.updateRecurringTransaction(pending);
        // Marking the entry as status 1 removes it from the pending count.
        assertEquals(0, entries.countRecurringTransactions("AND RT_STATUS = 0"));

        stored.setActive(0);
        rules.updateRecurringActive(stored);
        assertEquals(0, rules.findRecurring("AND RR_ACTIVE = 1").size());
        rules.deleteRecurring(stored);
        // Turning the rule inactive hides it from the active filter, and deleting it empties the
        // table.
        assertEquals(0, rules.countRecurring(null));
    }

    @Test
    public void imageConversionAndIconRoundTrip() {
        ImageDao images = new ImageDao(context);
        Image image = new Image();
        image.setTransactionId(7);
        image.setImage("/tmp/a.jpg");
        image.setId((int) images.insertImage(image));
        image.setImage("/tmp/b.jpg");
        assertEquals(1, images.updateImage(image));
        // The row is checked with raw SQL on it_transaction, and updateImage's return value of 1
        // confirms that one row changed.
        Cursor c = WalletDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT it_image FROM CC_IMAGE WHERE it_transaction = 7", null);
        c.moveToFirst();
        assertEquals("/tmp/b.jpg", c.getString(0));
        c.close();

        ConversionDao conversions = new ConversionDao(context);
        CurrencyConversion rate = new CurrencyConversion();
        rate.setName("USD");
        rate.setDescription("EUR");
        rate.setCode("0.9");
        conversions.insertConversion(rate);
        // setName fills CV_BASECURRENCY and setDescription fills CV_CURRENCY, which is why these
        // two filters each find the rate.
        CurrencyConversion stored = conversions.getConversions("AND CV_BASECURRENCY = 'USD'").get(0);
        stored.setCode("0.95");
        conversions.updateConversion(stored);
        assertEquals("0.95", conversions.getConversions(null).get(0).getCode());
        assertEquals(1, conversions.countConversions("AND CV_CURRENCY = 'EUR'"));

        IconDao icons = new IconDao(context);
        IconItem icon = new IconItem();
        icon.setType("PREMIUM");
        icon.setCategory("Food");
        icon.setName("zood_birthdaycake");
        icons.insertIcon(icon);
        assertEquals("zood_birthdaycake", icons.getIcons(null).get(0).getName());
        // Icons load back by name and are counted by their IC_CATEGORY value.
        assertEquals(1, icons.countIcons("AND IC_CATEGORY = 'Food'"));
    }
}
