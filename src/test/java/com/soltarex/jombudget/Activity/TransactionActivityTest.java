/*
 * Exercises TransactionActivity's expense, income and transfer pages the way the app starts them,
 * with a type extra and an optional row id for editing. Each test finds its page fragment, types
 * on the on-screen keypad through keys, picks a category or account by calling the page's
 * callbacks directly, and saves through the page's menu item. It then reads the results back
 * through TransactionDao, AccountDao, the CC_IMAGE table or the account summaries. setUp clears
 * the static selected account and turns tutorial 4 off. tearDown resets the database and
 * FileProvider's root cache, so photos and rows never leak from one test into the next.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.BudgetDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.fragment.AddTransactionFragment;
import com.soltarex.jombudget.fragment.AddIncomeFragment;
import com.soltarex.jombudget.fragment.TransferFragment;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Expenses, incomes and transfers entered on TransactionActivity's pages, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

    /**
     * Shared by the DAOs here and by the activities, so both see the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountDao accounts;
    private TransactionDao transactions;

    @Before
    public void setUp() {
        // selectedAccountId is static and outlives a single test. Zeroing it stops an earlier
        // test's choice from steering which account a new page uses.
        AppState.selectedAccountId = 0;
        // Tutorial 4 would otherwise cover the expense page with an overlay. Only
        // firstExpenseRunsTheTutorialOnce switches it back on.
        new AppPreferences(context).setTutorialStatus(4, false);
        accounts = new AccountDao(context);
        transactions = new TransactionDao(context);
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
        // FileProvider keeps the roots it resolved; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, reached by reflection and cleared in place. A root
        // resolved against one test's storage folder would otherwise be reused by the next test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * A null type leaves the activity on its default page, which the first test shows is the
     * expense page. An id above 0 opens that stored transaction for editing.
     */
    private TransactionActivity start(String type, int id) {
        Intent intent = new Intent(context, TransactionActivity.class);
        if (type != null) intent.putExtra("KEY_TYPE_PARAM", type);
        if (id > 0) intent.putExtra("KEY_ID_PARAM", id);
        return Robolectric.buildActivity(TransactionActivity.class, intent).setup().get();
    }

    /**
     * Returns the first attached fragment of the given class, or null if the activity did not add
     * one.
     */
    private static <T extends Fragment> T page(TransactionActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * Clicks each id in turn, so an expression such as 1, 2, +, 3, = is entered key by key.
     */
    private static void keys(Fragment page, int... ids) {
        for (int id : ids) page.getView().findViewById(id).performClick();
    }

    private static String amount(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.etTransAmount)).getText().toString();
    }

    /**
     * The click can post dialogs and database writes to the main looper. Idling runs them before
     * the test reads any result.
     */
    private static void save(Activity activity, int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The account's balance is kept as text in its kind field and parsed here. Non-numeric text
     * throws NumberFormatException.
     */
    private double balance(int accountId) {
        return Double.parseDouble(accounts.getAccount(accountId).getKind());
    }

    private Category category(String type) {
        return new CategoryDao(context).getCategories(type).get(0);
    }

    /**
     * Creates an account with the "$" symbol, the given opening balance and its currency code in
     * notes. The returned row id is cast to int for the DAO lookups.
     */
    private int account(String name, String balance, String code) {
        LedgerEntry entry = new LedgerEntry(0, "ic_wallet", name, balance, 0, "$", "", "", 1, 1L);
        entry.setNotes(code);
        return (int) accounts.insertAccount(entry);
    }

    /**
     * Returns the it_image path stored for the transaction, or null when it has no image row.
     */
    private String imageRow(int transactionId) {
        Cursor cursor = WalletDbHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT it_image FROM CC_IMAGE WHERE it_transaction = ?", new String[]{"" + transactionId});
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** Camera chosen in the photo dialog; the camera app writes the picture and returns OK. */
    private String attachPhoto(TransactionActivity activity, Fragment page) throws Exception {
        // Storage permission is granted and a camera activity is registered for
        // ACTION_IMAGE_CAPTURE, so the capture intent resolves and the page goes ahead with taking
        // a picture.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        page.getView().findViewById(R.id.lvTransImage).performClick();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the source dialog is the camera, and choosing it starts capture for a result
        // with an output URI.
        source.getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The page has already created the output file under FinEX/Media. An 8 by 8 PNG is written
        // into the last file listed, so that when OK comes back the page finds a decodable image
        // there.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "FinEX/Media").listFiles();
        File photo = files[files.length - 1];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the capture request just as a camera app would, after which the
        // preview must be showing a drawable.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) page.getView().findViewById(R.id.ivTransImage)).getDrawable());
        return photo.getAbsolutePath();
    }

    @Test
    public void expenseSolvedOnTheKeypadIsStoredAndLowersTheBalance() {
        TransactionActivity activity = start(null, 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);
        LedgerEntry cash = accounts.getFirstAccount();
        double before = balance(cash.getId());
        Category food = category("E");

        // The keypad solves 12 + 3 when = is pressed, so the field shows 15.
        keys(page, R.id.one, R.id.two, R.id.plus, R.id.three, R.id.equal);
        assertEquals("15", amount(page));
        page.onCategorySelected(food);
        save(activity, R.id.action_add_expenses_transaction);

        List<BudgetItem> rows = transactions.loadTransactions("AND tt_type = 'E' ");
        assertEquals(1, rows.size());
        assertEquals(15, rows.get(0).getAmount(), 0.001);
        // In the loaded row, getCategoryId holds the account id and getType holds the category id.
        assertEquals((int) cash.getId(), rows.get(0).getCategoryId());
        assertEquals(food.getId(), rows.get(0).getType());
        assertEquals(before - 15, balance(cash.getId()), 0.001);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomeIsStoredWithItsCategoryAndRaisesTheBalance() throws Exception {
        TransactionActivity activity = start("I", 0);
        AddIncomeFragment page = page(activity, AddIncomeFragment.class);
        LedgerEntry cash = accounts.getFirstAccount();
        double before = balance(cash.getId());
        Category salary = category("I");

        // Two digits with no operator give 50, which is accepted without pressing =.
        keys(page, R.id.five, R.id.zero);
        page.onCategorySelected(salary);
        save(activity, R.id.action_add_income_transaction);

        // Listed through the category join, so the category id was stored.
        List<BudgetItem> rows = transactions.loadTransactions("AND tt_type = 'I' ");
        assertEquals(1, rows.size());
        assertEquals(50, rows.get(0).getAmount(), 0.001);
        assertEquals(salary.getId(), rows.get(0).getType());
        assertEquals(before + 50, balance(cash.getId()), 0.001);

        // A photo added on edit is stored in the income's image row.
        TransactionActivity edit = start("I", rows.get(0).getId());
        String path = attachPhoto(edit, page(edit, AddIncomeFragment.class));
        save(edit, R.id.action_add_income_transaction);
        assertEquals(path, imageRow(rows.get(0).getId()));
    }

    @Test
    public void favouriteChosenFromTheListFillsTheExpense() {
        // Savings starts at 80, so the 12.5 favourite leaves it at 67.5.
        int savings = account("Savings", "80", "");
        Category food = category("E");
        Template lunch = new Template();
        lunch.setName("Lunch");
        lunch.setAmount(12.5);
        lunch.setAccountId(savings);
        lunch.setCategoryId(food.getId());
        lunch.setNotes("canteen");
        lunch.setType("E");
        new TemplateDao(context).insertTemplate(lunch);
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);

        page.getView().findViewById(R.id.templateSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_with_header_view);
        // The list creates row views only once it is laid out. Laying it out in a 100 by 1000 area
        // makes the holder at position 0 exist for the click.
        list.measure(0, 0);
        list.layout(0, 0, 100, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The favourite fills amount, category, account and notes, and the amount is shown with
        // two decimals.
        assertEquals("12.50", amount(page));
        assertEquals(food.getName(), ((TextView) page.getView().findViewById(R.id.etTransCategory)).getText().toString());
        save(activity, R.id.action_add_expenses_transaction);

        BudgetItem row = transactions.loadTransactions("").get(0);
        assertEquals(savings, row.getCategoryId());
        assertEquals(food.getId(), row.getType());
        assertEquals("canteen", row.getMemo());
        assertEquals(67.5, balance(savings), 0.001);
    }

    @Test
    public void unsolvedZeroOrMissingAmountsAreRefused() {
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);
        page.onCategorySelected(category("E"));

        // The refusals are traced in order. An empty field gives transAmountError. "2+" ends with
        // an operator and gives transAmountInvalid. "2+3" is not yet solved and gives
        // transAmountInvalidSolve. "2+3-5=" solves to 0, which gives transAmountInvalid again. No
        // row is ever written and the activity stays open.
        save(activity, R.id.action_add_expenses_transaction);
        assertEquals(context.getString(R.string.transAmountError), ShadowToast.getTextOfLatestToast());
        keys(page, R.id.two, R.id.plus);
        save(activity, R.id.action_add_expenses_transaction);
        assertEquals(context.getString(R.string.transAmountInvalid), ShadowToast.getTextOfLatestToast());
        keys(page, R.id.three);
        save(activity, R.id.action_add_expenses_transaction);
        assertEquals(context.getString(R.string.transAmountInvalidSolve), ShadowToast.getTextOfLatestToast());
        keys(page, R.id.subtract, R.id.five, R.id.equal);
        assertEquals("0", amount(page));
        save(activity, R.id.action_add_expenses_transaction);
        assertEquals(context.getString(R.string.transAmountInvalid), ShadowToast.getTextOfLatestToast());

        assertEquals(0, transactions.countTransactions());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void budgetOverrunIsShownBeforeTheExpenseIsSaved() {
        // A budget of 10 on the food category, with the category id stored as text in size.
        // Entering 15 goes over it, so the warning dialog appears before anything is written.
        Category food = category("E");
        Product budget = new Product();
        budget.setName("Food");
        budget.setSize("" + food.getId());
        budget.setPrice(10);
        budget.setRank(2);
        budget.setSeq(1);
        new BudgetDao(context).insertBudget(budget);
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);

        keys(page, R.id.one, R.id.five);
        page.onCategorySelected(food);
        save(activity, R.id.action_add_expenses_transaction);

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(0, transactions.countTransactions());
        // Only the positive button goes on and saves, taking the count from 0 to 1.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, transactions.countTransactions());
    }

    @Test
    public void photoFromTheCameraIsStoredAndOpensFullScreen() throws Exception {
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);
        String path = attachPhoto(activity, page);

        // Tapping the preview starts DisplayImageActivity with the stored path in the picturePath
        // extra.
        page.getView().findViewById(R.id.ivTransImage).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, view.getStringExtra("picturePath"));
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, view).setup().get();
        assertNotNull(((ImageView) display.findViewById(R.id.display_image_view)).getDrawable());

        keys(page, R.id.seven);
        page.onCategorySelected(category("E"));
        save(activity, R.id.action_add_expenses_transaction);
        BudgetItem row = transactions.loadTransactions("").get(0);
        // The saved expense keeps the photo path both as its reference and in its CC_IMAGE row.
        assertEquals(path, row.getReference());
        assertEquals(path, imageRow(row.getId()));
    }

    @Test
    public void libraryPictureWithNoFilePathShowsThePlaceholderAndSavesNoPhoto() {
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);
        Uri picked = Uri.parse("content://gallery/images/1");
        // A fake cursor for the picked content URI. It answers every column lookup with index 0
        // and every string with null, so the picture has no file path.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) { return 0; }

            @Override
            public boolean moveToFirst() { return true; }

            @Override
            public String getString(int column) { return null; }
        });
        // The result is handed straight to the page with request code 1. The preview still gets a
        // drawable, the placeholder, but the save below stores no image row.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) page.getView().findViewById(R.id.ivTransImage)).getDrawable());

        keys(page, R.id.seven);
        page.onCategorySelected(category("E"));
        save(activity, R.id.action_add_expenses_transaction);
        assertNull(imageRow(transactions.loadTransactions("").get(0).getId()));
    }

    @Test
    public void editedExpenseChangesTheRowThePhotoAndTheBalanceByTheDifference() throws Exception {
        TransactionActivity first = start("E", 0);
        AddTransactionFragment page = page(first, AddTransactionFragment.class);
        keys(page, R.id.three, R.id.zero);
        page.onCategorySelected(category("E"));
        save(first, R.id.action_add_expenses_transaction);
        int id = transactions.loadTransactions("").get(0).getId();
        int cash = accounts.getFirstAccount().getId();
        double afterFirst = balance(cash);

        TransactionActivity edit = start("E", id);
        page = page(edit, AddTransactionFragment.class);
        assertEquals("30.00", amount(page));
        // The ac presses empty the loaded "30.00" before 4 and 5 are typed. Going from 30 to 45
        // lowers the balance by only the difference, a further 15, and the row count stays at one.
        keys(page, R.id.ac, R.id.ac, R.id.ac, R.id.ac, R.id.ac, R.id.four, R.id.five);
        String path = attachPhoto(edit, page);
        save(edit, R.id.action_add_expenses_transaction);

        List<BudgetItem> rows = transactions.loadTransactions("");
        assertEquals(1, rows.size());
        assertEquals(45, rows.get(0).getAmount(), 0.001);
        assertEquals(afterFirst - 15, balance(cash), 0.001);
        assertEquals(path, imageRow(id));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void transferConvertsBetweenCurrenciesMovesBothBalancesAndEditsAsAPair() {
        // The conversion row has EUR as name, USD as description and "0.5" as code, so 40 dollars
        // arrive as 20 euros. Ordering by tt_inout lists the source row, 40, before the
        // destination row, 20, and the balances become 100 - 40 = 60 and 0 + 20 = 20.
        int dollars = account("Dollars", "100", "USD");
        int euros = account("Euros", "0", "EUR");
        CurrencyConversion rate = new CurrencyConversion();
        rate.setName("EUR");
        rate.setDescription("USD");
        rate.setCode("0.5");
        new ConversionDao(context).insertConversion(rate);

        TransactionActivity activity = start("T", 0);
        TransferFragment page = page(activity, TransferFragment.class);
        // Codes 202 and 203 fill the source and the destination, as the dollar and euro rows above
        // confirm.
        page.onAccountSelected(accounts.getAccount(dollars), 202);
        page.onAccountSelected(accounts.getAccount(euros), 203);
        keys(page, R.id.four, R.id.zero);
        save(activity, R.id.action_add_transfer_transaction);

        List<BudgetItem> rows = transactions.loadTransactions("AND tt_type = 'T' ORDER BY tt_inout");
        assertEquals(2, rows.size());
        assertEquals(40, rows.get(0).getAmount(), 0.001);
        assertEquals(20, rows.get(1).getAmount(), 0.001);
        assertEquals(60, summary(dollars), 0.001);
        assertEquals(20, summary(euros), 0.001);

        // Opened from the destination row, the transfer keeps its direction.
        TransactionActivity edit = start("T", rows.get(1).getId());
        page = page(edit, TransferFragment.class);
        assertEquals("Dollars", ((TextView) page.getView().findViewById(R.id.etTransAccount)).getText().toString());
        keys(page, R.id.ac, R.id.ac, R.id.ac, R.id.ac, R.id.ac, R.id.five, R.id.zero);
        save(edit, R.id.action_add_transfer_transaction);

        rows = transactions.loadTransactions("AND tt_type = 'T' ORDER BY tt_inout");
        assertEquals(2, rows.size());
        assertEquals(dollars, rows.get(0).getCategoryId());
        assertEquals(50, rows.get(0).getAmount(), 0.001);
        assertEquals(25, rows.get(1).getAmount(), 0.001);
        assertEquals(50, summary(dollars), 0.001);
        assertEquals(25, summary(euros), 0.001);
        assertEquals(context.getString(R.string.toast_update_transaction), ShadowToast.getTextOfLatestToast());
    }

    /** The balance the accounts list shows. */
    private double summary(int accountId) {
        // Reads the balance as the accounts list computes it rather than the stored kind. A
        // missing account fails the test with an AssertionError.
        for (LedgerEntry entry : new com.soltarex.jombudget.util.AppHelper(context).getAccountSummaries()) {
            if (entry.getId() == accountId) return Double.parseDouble(entry.getKind());
        }
        throw new AssertionError("no account " + accountId);
    }

    @Test
    public void firstExpenseRunsTheTutorialOnce() {
        AppPreferences preferences = new AppPreferences(context);
        // With tutorial 4 on, opening the page shows a TapTargetView overlay and switches the flag
        // off at once.
        preferences.setTutorialStatus(4, true);
        TransactionActivity activity = start("E", 0);
        AddTransactionFragment page = page(activity, AddTransactionFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.isTutorialStatus(4));
        assertTrue(lastOverlay(activity) instanceof TapTargetView);

        keys(page, R.id.eight);
        page.onCategorySelected(category("E"));
        save(activity, R.id.action_add_expenses_transaction);
        // The first save then shows a closing dialog instead of finishing the activity, and marks
        // tutorial 1 as shown.
        AlertDialog finish = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(finish.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(preferences.isTutorialShown(1));

        // Clears the record of the last dialog, so the null check below covers only what the
        // second start shows: neither the overlay nor a dialog.
        ShadowDialog.reset();
        TransactionActivity again = start("E", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lastOverlay(again) instanceof TapTargetView);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The overlay attaches itself as the newest child of the window's decor view, so the last
     * child is examined.
     */
    private static View lastOverlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }
}
