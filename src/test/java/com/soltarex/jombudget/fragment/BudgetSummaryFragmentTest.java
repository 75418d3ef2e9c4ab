/*
 * Drives the home budget pages under Robolectric. Budgets and transactions are written straight
 * through the DAOs, and MainActivity is built with AccountPagerFragment in content_main. Each
 * BudgetSummaryFragment page is found among the pager's child fragments by its ARG_POS. The static
 * AppState fields the pages read are reset in setUp, because they outlive a single test. The tests
 * check amounts, percentages and colours, stepping between periods and the All view, the create
 * and edit dialog, the licence gate, delete, and viewing a budget's transactions.
 */
package com.soltarex.jombudget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.PagerTabImageActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.BudgetDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.pager.AccountPagerFragment;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The home budget tab: budget pages per period, and creating, editing, deleting and viewing a budget. */
@RunWith(RobolectricTestRunner.class)
public class BudgetSummaryFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Ids of the first two expense categories and of the first account, read in setUp from the
     * database.
     */
    private int food, fuel, account;
    /**
     * Today's date, in the yyyy-MM-dd form the expense helper stores, so an expense dated today
     * falls in the current week and month.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

    @Before
    public void setUp() {
        // The US locale fixes the decimal point and grouping that the asserted strings rely on,
        // such as 93.8% and $410.00.
        Locale.setDefault(Locale.US);
        // AppState is static and the pages read it when they are built. So every test resets the
        // selected account to 0 and the period to the current month before opening the activity.
        AppState.selectedAccountId = 0;
        AppState.calendar = Calendar.getInstance();
        // formatRange(3, …) gives the monthly range the pages start on; element 2 is the text
        // shown as the page date.
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, Calendar.getInstance());
        new AppPreferences(context).setCurrencySymbol("$");
        List<com.soltarex.jombudget.model.Category> expenses = new CategoryDao(context).getCategories("E");
        food = expenses.get(0).getId();
        fuel = expenses.get(1).getId();
        account = new AccountDao(context).getFirstAccount().getId();
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private void expense(String type, int category, double amount, String date) {
        BudgetItem item = new BudgetItem();
        item.setAmount(amount);
        item.setType(category);
        item.setCategoryId(account);
        item.setPayee(type);
        item.setColor(date);
        new TransactionDao(context).insert(item);
    }

    /**
     * Inserts a budget with a comma-separated list of category ids. Here time 2 gives a monthly
     * budget and time 1 a weekly one, which is why Weekly stays off the monthly total.
     */
    private void budget(String name, String categories, double amount, int time) {
        Product product = new Product();
        product.setName(name);
        product.setCategoryIds(categories);
        product.setAmount(amount);
        product.setImageName("ic_burger");
        product.setTime(time);
        new BudgetDao(context).insertBudget(product);
    }

    private BudgetSummaryFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        AccountPagerFragment pager = new AccountPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, pager).commitNow();
        // Idling lets the pager finish creating its pages before the centre page, the position
        // AppState.centerPage names, is looked up.
        ShadowLooper.idleMainLooper();
        return page(AppState.centerPage);
    }

    /**
     * Scans the pager's child fragments for the page whose ARG_POS matches, and returns null when
     * no attached fragment has that position.
     */
    private BudgetSummaryFragment page(int position) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.content_main)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof BudgetSummaryFragment && f.getArguments().getInt("ARG_POS") == position) {
                return (BudgetSummaryFragment) f;
            }
        }
        return null;
    }

    private RecyclerView list(BudgetSummaryFragment page) {
        // The list is laid out before it is returned, because findViewHolderForAdapterPosition
        // finds nothing until the RecyclerView has laid out its children.
        RecyclerView recycler = page.getView().findViewById(R.id.recycler_view);
        layout(recycler);
        return recycler;
    }

    private static void layout(View view) {
        // 1080 by 4000 is tall enough for every row used here, so each asserted position has a
        // view holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static void click(View view) {
        // Idling right after the click lets the work it triggers, such as a dismissal, reload or
        // toast, finish before the asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the given type.
     * The percentage bar's text and progress bar are found this way rather than by id.
     */
    private static <T extends View> T child(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = child(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a budget card and then View (0), Edit (1) or Delete (2) in its action grid. */
    private void cardAction(BudgetSummaryFragment page, int row, int action) {
        // Adapter positions count the header at 0, so the first budget card is row 1.
        list(page).findViewHolderForAdapterPosition(row).itemView.performClick();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.image_recycler);
        layout(actions);
        actions.findViewHolderForAdapterPosition(action).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks one card's texts and that a single colour tints both the progress bar and the
     * remaining-amount text.
     */
    private void assertCard(View card, String name, String amount, String spent, String percent,
                            String remains, String label, int colour) {
        assertEquals(name, text(card, R.id.summary_budget_title));
        assertEquals(amount, text(card, R.id.summary_budget_total_amount));
        assertEquals(spent, text(card, R.id.summary_budget_spent_amount));
        assertEquals(remains, text(card, R.id.summary_budget_remains_amount));
        assertEquals(label, text(card, R.id.summary_budget_remains));
        View bar = card.findViewById(R.id.summary_budget_percentage);
        assertEquals(percent, child(bar, TextView.class).getText().toString());
        assertEquals(colour, child(bar, ProgressBar.class).getProgressTintList().getDefaultColor());
        assertEquals(colour, ((TextView) card.findViewById(R.id.summary_budget_remains_amount)).getCurrentTextColor());
    }

    @Test
    public void monthlyPageShowsSpentPercentageRemainingAndColourPerBudget() {
        expense("E", food, 100, today);
        expense("E", food, 50, today);
        expense("I", food, 1000, today);
        expense("E", fuel, 70, today);
        expense("E", fuel, 500, "2001-01-01");
        budget("Groceries", String.valueOf(food), 200, 2);
        budget("Eating", String.valueOf(food), 160, 2);
        budget("Fuel", String.valueOf(fuel), 50, 2);
        budget("Weekly", String.valueOf(fuel), 10, 1);

        RecyclerView recycler = list(open());
        assertEquals(5, recycler.getAdapter().getItemCount());
        // The header sits at position 0 and the three monthly cards at positions 1 to 3.
        View header = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Monthly Budgets", text(header, R.id.budget_title_duration));
        // The header total sums the monthly budget amounts, 200 + 160 + 50 = 410; Weekly's 10 is
        // not included.
        assertEquals("Total : $410.00", text(header, R.id.budget_title_sum));
        int blue = context.getResources().getColor(R.color.tab3);
        int orange = context.getResources().getColor(R.color.colorOrange);
        int red = context.getResources().getColor(R.color.colorRed);
        // 150 of 200 is 75.0% with 50 left, drawn in blue (tab3).
        assertCard(recycler.findViewHolderForAdapterPosition(1).itemView,
                "Groceries", "$ 200.00", "$ 150.00", "75.0%", "$ 50.00", " remains", blue);
        // 150 of 160 is 93.75%, shown to one place as 93.8%, with 10 left; this card is orange.
        assertCard(recycler.findViewHolderForAdapterPosition(2).itemView,
                "Eating", "$ 160.00", "$ 150.00", "93.8%", "$ 10.00", " remains", orange);
        // 70 against 50 is 140.0%; the remaining amount shows the 20 excess, labelled over, in
        // red.
        assertCard(recycler.findViewHolderForAdapterPosition(3).itemView,
                "Fuel", "$ 50.00", "$ 70.00", "140.0%", "$ 20.00", " over", red);
    }

    @Test
    public void pagesStepByPeriodAndAllShowsEachBudgetInItsOwnPeriod() {
        // A single 30 fuel expense today, under a monthly budget of 100 and a weekly budget of 40.
        expense("E", fuel, 30, today);
        budget("Fuel", String.valueOf(fuel), 100, 2);
        budget("Weekly", String.valueOf(fuel), 40, 1);

        BudgetSummaryFragment current = open();
        assertEquals(AppState.currentPeriod[2], ((TextView) current.getView().findViewById(R.id.display_current_date)).getText());
        // The previous-month control moves the ViewPager one item to the left.
        current.getView().findViewById(R.id.previousMonthLayout).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager viewPager = activity.findViewById(R.id.pagerMain);
        assertEquals(AppState.centerPage - 1, viewPager.getCurrentItem());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        RecyclerView previous = list(page(AppState.centerPage - 1));
        assertEquals(DateRangeFormatter.formatRange(3, last)[2],
                ((TextView) page(AppState.centerPage - 1).getView().findViewById(R.id.display_current_date)).getText());
        // Last month's page counts nothing, because the only expense is dated today.
        assertEquals("$ 0.00", text(previous.findViewHolderForAdapterPosition(1).itemView, R.id.summary_budget_spent_amount));

        // The interval menu's first choice switches to the All view, which hides period stepping.
        shadowOf(activity).clickMenuItem(R.id.action_interval);
        ShadowLooper.idleMainLooper();
        ListView intervals = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        intervals.performItemClick(intervals.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        BudgetSummaryFragment all = page(viewPager.getCurrentItem());
        assertEquals("All budgets", ((TextView) all.getView().findViewById(R.id.display_current_date)).getText());
        assertEquals(View.GONE, all.getView().findViewById(R.id.previousMonthLayout).getVisibility());
        RecyclerView recycler = list(all);
        String week = DateRangeFormatter.formatRange(2, Calendar.getInstance())[2];
        // In the All view the weekly budget gets its own header at position 2, labelled with the
        // current week's range and its 40 total. Its card at position 3 counts the same 30
        // expense.
        assertEquals(week + ", Total : $40.00", text(recycler.findViewHolderForAdapterPosition(2).itemView, R.id.budget_title_sum));
        assertEquals("$ 30.00", text(recycler.findViewHolderForAdapterPosition(3).itemView, R.id.summary_budget_spent_amount));
    }

    private AlertDialog budgetDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void budgetCreatedThroughTheDialogIsStoredWithItsCategoriesAndPeriod() {
        BudgetSummaryFragment page = open();
        page.getView().findViewById(R.id.fab_summary).performClick();
        AlertDialog dialog = budgetDialog();
        ((EditText) dialog.findViewById(R.id.tvBudgetNameKey)).setText("Car");
        ((EditText) dialog.findViewById(R.id.tvBudgetAmountKey)).setText("320.5");
        ((Spinner) dialog.findViewById(R.id.tvbudgetDurationSpinner)).setSelection(2);
        ((Switch) dialog.findViewById(R.id.swBudgetNotification)).setChecked(true);

        // Tapping the image starts PagerTabImageActivity for a result. The test sends back a
        // drawable id under KEY_PARAM_IMAGEID, and it is stored by its resource name.
        dialog.findViewById(R.id.ivBudgetImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PagerTabImageActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("KEY_PARAM_IMAGEID", R.drawable.ic_car1));

        dialog.findViewById(R.id.tvBudgetCategorySelect).performClick();
        AlertDialog categories = budgetDialog();
        ListView rows = categories.findViewById(R.id.transaction_cat_list);
        // Ticks the first two categories by position; passing a null view is enough for the list's
        // item click handling here.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 0);
        click(categories.getButton(AlertDialog.BUTTON_POSITIVE));
        // The select field lists the picked names, each followed by a comma, while the stored ids
        // are joined without a trailing comma.
        assertEquals(categoryName(0) + "," + categoryName(1) + ",",
                ((TextView) dialog.findViewById(R.id.tvBudgetCategorySelect)).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        Product stored = new BudgetDao(context).getBudgets(null).get(0);
        assertEquals("Car", stored.getName());
        assertEquals(320.5, stored.getPrice(), 0.001);
        assertEquals(food + "," + fuel, stored.getSize());
        assertEquals("ic_car1", stored.getColor());
        assertEquals(3, stored.getRank());
        assertEquals(1, stored.getSeq());
        // The new budget's period differs from the monthly page on screen, so the toast tells the
        // user which period shows it.
        assertEquals("Budget saved. It is a Yearly budget: choose that period to see it.", ShadowToast.getTextOfLatestToast());
    }

    private String categoryName(int position) {
        return new CategoryDao(context).getCategories("E").get(position).getName();
    }

    @Test
    public void dialogRefusesMissingAmountOrCategoryAndAFourthBudgetNeedsPro() {
        BudgetSummaryFragment page = open();
        page.getView().findViewById(R.id.fab_summary).performClick();
        AlertDialog dialog = budgetDialog();
        // With nothing entered, the amount check fails first.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        page.getView().findViewById(R.id.fab_summary).performClick();
        dialog = budgetDialog();
        ((EditText) dialog.findViewById(R.id.tvBudgetAmountKey)).setText("10");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Choose a category", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BudgetDao(context).countBudgets(null));

        // Three existing budgets make the next one the fourth, so the tap opens licensePro instead
        // of the dialog.
        for (int i = 0; i < 3; i++) budget("B" + i, String.valueOf(food), 10, 2);
        page.getView().findViewById(R.id.fab_summary).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        // Kept to prove that the next tap opens a new dialog rather than leaving this one as the
        // latest.
        Dialog before = ShadowDialog.getLatestDialog();

        new AppHelper(context).recordLicence(AppHelper.LICENCE_PRO);
        page.getView().findViewById(R.id.fab_summary).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvBudgetNameKey) != null);
    }

    @Test
    public void editChangesTheBudgetAndKeepsItsCategories() {
        // One monthly budget covering both food and fuel, with the ic_burger image set by the
        // budget helper.
        budget("Fuel", food + "," + fuel, 50, 2);
        BudgetSummaryFragment page = open();
        cardAction(page, 1, 1);
        AlertDialog dialog = budgetDialog();
        assertEquals("Fuel", ((EditText) dialog.findViewById(R.id.tvBudgetNameKey)).getText().toString());
        assertEquals("50.00", ((EditText) dialog.findViewById(R.id.tvBudgetAmountKey)).getText().toString());
        // Time 2 shows at spinner position 1, one below the stored value.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.tvbudgetDurationSpinner)).getSelectedItemPosition());
        // A cancelled category pick leaves the categories as they were.
        dialog.findViewById(R.id.tvBudgetCategorySelect).performClick();
        click(budgetDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        ((EditText) dialog.findViewById(R.id.tvBudgetNameKey)).setText("Petrol");
        ((EditText) dialog.findViewById(R.id.tvBudgetAmountKey)).setText("75");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        List<Product> budgets = new BudgetDao(context).getBudgets(null);
        assertEquals(1, budgets.size());
        assertEquals("Petrol", budgets.get(0).getName());
        assertEquals(75, budgets.get(0).getPrice(), 0.001);
        assertEquals(food + "," + fuel, budgets.get(0).getSize());
        // No image was picked, so the stored image stays unchanged.
        assertEquals("ic_burger", budgets.get(0).getColor());
        assertEquals("Budget updated.", ShadowToast.getTextOfLatestToast());
        // The page reloads after the save, so row 1 shows the new name.
        assertEquals("Petrol", text(list(page).findViewHolderForAdapterPosition(1).itemView, R.id.summary_budget_title));
    }

    @Test
    public void deleteRemovesTheBudget() {
        budget("Fuel", String.valueOf(fuel), 50, 2);
        BudgetSummaryFragment page = open();
        // Action 2 on row 1 asks for confirmation, and the positive button deletes.
        cardAction(page, 1, 2);
        click(budgetDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, new BudgetDao(context).countBudgets(null));
        assertEquals("Budget Fuel deleted.", ShadowToast.getTextOfLatestToast());
        // With no budgets left, the list holds a single item and no budget cards.
        assertEquals(1, list(page).getAdapter().getItemCount());
    }

    @Test
    public void viewOpensTheBudgetsTransactionsOrSaysThereAreNone() {
        budget("Food", String.valueOf(food), 50, 2);
        budget("Fuel", String.valueOf(fuel), 50, 2);
        // In this period the Food budget has exactly one qualifying row, the 20 E food expense
        // dated today. The old 500, the 1000 income and the 7 in a third category all fall outside
        // it. Fuel has no rows at all.
        expense("E", food, 20, today);
        expense("E", food, 500, "2001-01-01");
        expense("I", food, 1000, today);
        expense("E", new CategoryDao(context).getCategories("E").get(2).getId(), 7, today);
        BudgetSummaryFragment page = open();
        // Without the pro licence, View opens licensePro and starts no activity.
        cardAction(page, 1, 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("licensePro"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        new AppHelper(context).recordLicence(AppHelper.LICENCE_PRO);
        cardAction(page, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransactionListActivity.class.getName(), intent.getComponent().getClassName());
        // The list it opens holds exactly the budget's expense in this period.
        TransactionListActivity shown = Robolectric.buildActivity(TransactionListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = shown.findViewById(R.id.recycler_view);
        layout(rows);
        // Three adapter items, with the single transaction row at position 1 (view type 1) showing
        // 20.00.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getAdapter().getItemViewType(1));
        assertEquals("20.00", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.t_list_amount));

        // Fuel's card is row 2 and has no transactions, so View shows a message dialog instead of
        // starting an activity.
        cardAction(page, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("This budget has no transactions in this period.",
                ((TextView) budgetDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
