/*
 * Shows the budgets for the selected account and period as a list grouped by interval. Each row
 * shows what was spent, the percentage used and what remains, and the user can add, edit or delete
 * a budget or open its expense transactions. onCreate sets up the DAOs and helpers and reads the
 * page position and string array from the arguments. onCreateView binds the views and calls
 * loadBudgets to fill items before setupAdapter hands items to BudgetAdapter. The budget dialog,
 * category picker, image picker result and saveBudget all share the category strings, check state,
 * imageId, isEdit and budgetId fields, and every successful save or delete calls loadBudgets again
 * and notifies the adapter.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.PagerTabImageActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ActionGridAdapter;
import com.soltarex.jombudget.adapter.BudgetAdapter;
import com.soltarex.jombudget.adapter.CategoryMultipleAdapter;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.BudgetDao;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.BudgetListItem;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.Entity;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.pager.AccountPagerFragment;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.PercentUtils;
import com.soltarex.jombudget.validation.InputValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from its own floating button and previous/next arrows, and from the image and
 * category views of the budget dialog. It also receives row clicks from the category picker list.
 */
public class BudgetSummaryFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created once in onCreate and used for every query afterwards; confirmDelete and saveBudget
     * build their own BudgetDao instead.
     */
    private BudgetDao budgetDao;
    private CategoryDao categoryDao;
    private TransactionDao transactionDao;
    private AccountDao accountDao;
    /**
     * Page index taken from ARG_POS; the previous and next arrows ask for the page one below or
     * one above it.
     */
    private int position;
    /**
     * Mixed rows for the adapter: a DateHeaderItem per interval group, a BudgetListItem per
     * budget, and one trailing Entity. loadBudgets clears and refills this same list object, and
     * callers then call notifyDataSetChanged.
     */
    private List<ListEntry> items;
    private RecyclerView recyclerView;
    private BudgetAdapter adapter;
    private CategoryMultipleAdapter categoryAdapter;
    /**
     * Expense categories from loadCategories; index i matches row i of the picker list, and each
     * category's checked flag mirrors whether that row is selected.
     */
    private List<Category> categories;
    /**
     * Comma-joined selections built while picking, each with a trailing comma such as "3,7,".
     * categoryPositions holds list positions used to re-check rows when the picker reopens.
     */
    private String categoryIds, categoryPositions, categoryNames;
    /**
     * Drawable resource id for the budget's image; it starts as R.drawable.ic_help and is replaced
     * by the edited budget's value or by the image picker result.
     */
    private int imageId;
    private View rootView;
    /**
     * isEdit makes saveBudget update instead of insert. categoryChanged, set when editing, makes
     * the next picker opening restore checks from the categories' flags instead of
     * categoryPositions.
     */
    private boolean isEdit, categoryChanged;
    private int budgetId;
    private FloatingActionButton fabSummary;
    /**
     * These views belong to the most recently opened budget dialog and are reassigned each time
     * showBudgetDialog inflates a new one.
     */
    ImageView imageView;
    TextView amountText;
    TextView categoryText;
    TextView nameText;
    Spinner durationSpinner;
    Switch notificationSwitch;
    ListView categoryList;

    /**
     * Checked positions captured when the picker's Save is pressed; null until then. The picker's
     * Cancel uses it to put the earlier selection back.
     */
    SparseBooleanArray checkedPositions = null;
    /**
     * Checked state per list position, recorded when the picker opens for an edited budget and
     * cleared on Save. Cancel rebuilds the selection from it while checkedPositions is still null.
     */
    Map<Integer, Boolean> checkedMap = new HashMap();

    /**
     * Stores the position under ARG_POS and the array under ARG_DATE, which onCreate reads back.
     * The code here reads index 0 and 1 as the start and end dates, index 2 as the header text and
     * index 3 as the interval number in text form.
     */
    public static BudgetSummaryFragment newInstance(int position, String[] permissions) {
        BudgetSummaryFragment pagerFragment = new BudgetSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POS", position);
        arguments.putStringArray("ARG_DATE", permissions);
        pagerFragment.setArguments(arguments);
        return pagerFragment;
    }

    /**
     * Opens an untitled, cancelable dialog holding a three-column grid of the actions from
     * DefaultData.getItemActions, placed by positionDialog relative to the tapped row. Action 0
     * opens the transactions when the helper reports premium or unlocked, and otherwise shows the
     * LicenseDialog. Action 1 opens the edit dialog and any other action asks to delete; the grid
     * dialog is dismissed after every action.
     */
    private void showActionDialog(final View view, final BudgetListItem item, final int pos) {
        final Dialog actionDialog = new Dialog(getActivity());
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View actionView = factory.inflate(R.layout.recycler_image, null);
        RecyclerView newRecycler = (RecyclerView) actionView.findViewById(R.id.image_recycler);
        newRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        newRecycler.setItemAnimator(new DefaultItemAnimator());
        List<GridItem> actions = DefaultData.getItemActions();
        final ActionGridAdapter adapter = new ActionGridAdapter(actions);
        newRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View clickedView, final int action) {
                if (action == 0) {
                    if (licenseManager.isPremium()) {
                        openTransactionList(item);
                    } else if (licenseManager.isUnlocked()) {
                        openTransactionList(item);
                    } else {
                        LicenseDialog dialog = new LicenseDialog();
                        dialog.show(getActivity().getSupportFragmentManager(), "licensePro");
                    }
                } else if (action == 1) {
                    showBudgetDialog(item);
                } else {
                    confirmDelete(item, pos);
                }
                actionDialog.dismiss();
            }
        });
        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionDialog.setTitle(null);
        actionDialog.setContentView(actionView);
        actionDialog.setCancelable(true);
        licenseManager.positionDialog(actionDialog, view);
        actionDialog.show();
    }

    /**
     * Builds the extras for TransactionListActivity, then runs the same category, date, account
     * and type filter through loadTransactions first. The activity is started with request code
     * 100 only when that query returns at least one row; otherwise an info dialog says there are
     * no records.
     */
    private void openTransactionList(BudgetListItem item) {
        Bundle arguments = new Bundle();
        arguments.putString("A_TRANSACTION_PARAM_KEY", item.getBudget().getSize());
        arguments.putString("KEY_DATE_FROM_PARAM", permissions[0]);
        arguments.putString("KEY_DATE_TO_PARAM", permissions[1]);
        // When getVatRate is 0 the extras carry the row's own range from getRegion and getCountry
        // instead of the page dates; extraQuery below is still built from permissions.
        if (item.getBudget().getVatRate() == 0) {
            arguments.putString("KEY_DATE_FROM_PARAM", item.getBudget().getRegion());
            arguments.putString("KEY_DATE_TO_PARAM", item.getBudget().getCountry());
        }
        arguments.putString("KEY_FAB_PARAM", "REMOVE");
        arguments.putString("KEY_TYPE_TRANS_PARAM", "E");
        arguments.putString("KEY_ACCOUNT_PARAM", String.valueOf(AppState.selectedAccountId));

        // getSize holds the budget's comma-separated category ids, so IN (3,7) matches
        // transactions in either category. Each clause starts with AND and ends with a space so
        // any combination can be joined.
        StringBuilder extraQuery = new StringBuilder();
        extraQuery.append("AND tt_category IN (" + item.getBudget().getSize() + ") ");
        // The date clause is added only when a start date is present.
        if (permissions[0] != null && !permissions[0].isEmpty()) {
            extraQuery.append("AND tt_ddt BETWEEN '" + permissions[0] + "' AND '" + permissions[1]
                    + "' ");
        }
        // An account id of 0 or less means all accounts, so no account clause is added.
        if (AppState.selectedAccountId > 0) {
            extraQuery.append("AND ac_id = '" + AppState.selectedAccountId + "' ");
        }
        if ("E" != null && !"E".isEmpty()) {
            extraQuery.append("AND tt_type = 'E' ");
        }

        List<BudgetItem> categoryList = transactionDao.loadTransactions(extraQuery.toString());
        if (categoryList != null && categoryList.size() > 0) {
            Intent startIntent = new Intent(getActivity(), TransactionListActivity.class);
            startIntent.putExtras(arguments);
            startActivityForResult(startIntent, 100);
        } else {
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.info))
                    .setMessage(getString(R.string.budget_no_record)).setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.yes, null).show();
        }
    }

    /**
     * Asks for confirmation, then deletes by the budget's id. A result above 0 counts as success:
     * the list is rebuilt and the adapter notified. Any other result only shows the failure
     * message and leaves the list as it is.
     */
    private void confirmDelete(final BudgetListItem item, int pos) {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.dialog_delete)).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BudgetDao dao = new BudgetDao(getActivity());
                        int result = dao.deleteBudget(item.getBudget().getId().intValue());
                        if (result > 0) {
                            String message = getString(R.string.budgetDeleteSuccess,
                                    item.getBudget().getName());
                            licenseManager.showMessage(message);
                            loadBudgets();
                            adapter.notifyDataSetChanged();
                        } else {
                            String message = getString(R.string.budgetDeleteFailed,
                                    item.getBudget().getName());
                            licenseManager.showMessage(message);
                        }
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Only BudgetListItem rows open the action dialog; taps on headers and on the trailing Entity
     * fail the instanceof check and do nothing.
     */
    private void setupAdapter() {
        adapter = new BudgetAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnBudgetClickListener(new BudgetAdapter.OnBudgetClickListener() {
            @Override
            public void onBudgetClick(final View view, final int pos) {
                if (items.get(pos) instanceof BudgetListItem) {
                    final BudgetListItem item = (BudgetListItem) items.get(pos);
                    showActionDialog(view, item, pos);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds items for the current page. permissions[3] gives durationId, and an empty or null
     * value means 0, which shows every interval. When an account is selected the symbol comes from
     * that account and defaultCurrency stays empty. Otherwise both symbol and code come from the
     * settings, and the code drives conversion below.
     */
    private void loadBudgets() {
        int accountId = AppState.selectedAccountId;
        String interval = permissions[3];
        int durationId = 0;
        if (interval != null && !interval.isEmpty()) {
            durationId = Integer.parseInt(interval);
        }

        StringBuilder extraQuery = new StringBuilder();
        String formattedCurrencySymbol = "";
        String defaultCurrency = "";

        if (accountId > 0) {
            formattedCurrencySymbol = accountDao.getAccount(accountId).getCurrency();
        } else {
            formattedCurrencySymbol = settingsHelper.getCurrencySymbol();
            defaultCurrency = settingsHelper.getCurrencyCode();
        }

        // For example, durationId 3 maps to 2, giving "AND bg_time = '2'" so only monthly budgets
        // load. In that single-interval mode the arrows and the page's date text are shown; with
        // durationId 0 they are hidden and the "all" label is shown.
        if (durationId > 0) {
            extraQuery.append("AND bg_time = '" + mapIntervalType(durationId) + "' ");
            previousMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setVisibility(View.VISIBLE);
            currentDateText.setText(permissions[2]);
        } else {
            previousMonthButton.setVisibility(View.GONE);
            nextMonthButton.setVisibility(View.GONE);
            currentDateText.setText(getString(R.string.budget_all));
        }

        // Cleared first so a repeated call does not add a second copy of every row.
        items.clear();
        // Budgets grouped by their interval, in query order
        Map<Integer, List<Product>> budgetMap = new LinkedHashMap<>();
        List<Product> budgets = budgetDao.getBudgets(extraQuery.toString());
        // One running total per interval rank. A rank outside 1 to 4 is added to monthSum but
        // still gets its own group key. For example, ranks 2, 1, 2 with prices 100, 50, 200 give
        // monthSum 300 and weekSum 50, and the groups appear monthly first, then weekly.
        double weekSum = 0;
        double monthSum = 0;
        double yearSum = 0;
        double monthIncomeSum = 0;
        for (Product product : budgets) {
            switch (product.getRank()) {
                case 1:
                    weekSum += product.getPrice();
                    break;
                case 2:
                    monthSum += product.getPrice();
                    break;
                case 3:
                    yearSum += product.getPrice();
                    break;
                case 4:
                    monthIncomeSum += product.getPrice();
                    break;
                default:
                    monthSum += product.getPrice();
            }
            Integer time = product.getRank();
            if (budgetMap.containsKey(time)) {
                budgetMap.get(time).add(product);
            } else {
                List<Product> products = new ArrayList<>();
                products.add(product);
                budgetMap.put(time, products);
            }
        }
        String[] dateRanges = {};
        // Each group gets a header. formatRange is called with 2, 3, 5 or 4 for weekly, monthly,
        // yearly and income-based monthly, the same codes mapIntervalType turns back into ranks. A
        // clone of AppState.calendar is passed so the shared calendar is not handed out. The
        // result is read as [0] start, [1] end and [2] range label.
        for (Integer time : budgetMap.keySet()) {
            DateHeaderItem date = new DateHeaderItem();
            new DateRangeFormatter();
            if (time == 1) {
                dateRanges = DateRangeFormatter.formatRange(2,
                        (Calendar) AppState.calendar.clone());
                date.setTitle(getString(R.string.intervalWeekly) + " " + getString(R.string.budgets));
                // In single-interval mode the page header already shows the dates, so the subtitle
                // is only the total; with all intervals the range label is put in front of it.
                if (durationId > 0) {
                    date.setSubtitle(getString(R.string.total) + " : " + formattedCurrencySymbol + NumberUtils
                            .format(weekSum));
                } else {
                    date.setSubtitle(dateRanges[2] + ", " + getString(R.string.total) + " : "
                            + formattedCurrencySymbol + NumberUtils.format(weekSum));
                }
            } else if (time == 2) {
                dateRanges = DateRangeFormatter.formatRange(3,
                        (Calendar) AppState.calendar.clone());
                date.setTitle(getString(R.string.intervalMonthly) + " " + getString(R.string.budgets));
                if (durationId > 0) {
                    date.setSubtitle(getString(R.string.total) + " : " + formattedCurrencySymbol + NumberUtils
                            .format(monthSum));
                } else {
                    date.setSubtitle(dateRanges[2] + ", " + getString(R.string.total) + " : "
                            + formattedCurrencySymbol + NumberUtils.format(monthSum));
                }
            } else if (time == 3) {
                dateRanges = DateRangeFormatter.formatRange(5,
                        (Calendar) AppState.calendar.clone());
                date.setTitle(getString(R.string.intervalYearly) + " " + getString(R.string.budgets));
                if (durationId > 0) {
                    date.setSubtitle(getString(R.string.total) + " : " + formattedCurrencySymbol + NumberUtils
                            .format(yearSum));
                } else {
                    date.setSubtitle(dateRanges[2] + ", " + getString(R.string.total) + " : "
                            + formattedCurrencySymbol + NumberUtils.format(yearSum));
                }
            } else if (time == 4) {
                dateRanges = DateRangeFormatter.formatRange(4,
                        (Calendar) AppState.calendar.clone());
                date.setTitle(getString(R.string.intervalMonthlyIncome) + " " + getString(R.string.budgets));
                if (durationId > 0) {
                    date.setSubtitle(getString(R.string.total) + " : " + formattedCurrencySymbol + NumberUtils
                            .format(monthIncomeSum));
                } else {
                    date.setSubtitle(dateRanges[2] + ", " + getString(R.string.total) + " : "
                            + formattedCurrencySymbol + NumberUtils.format(monthIncomeSum));
                }
            }
            items.add(date);
            // For each budget, sum the spending in its categories over the page's range in
            // single-interval mode, or over its interval's current range when all intervals are
            // shown.
            for (Product category : budgetMap.get(time)) {
                StringBuilder extra = new StringBuilder();
                extra.append("AND tt_category IN (" + category.getSize() + ") ");
                if (durationId > 0) {
                    extra.append("AND tt_ddt BETWEEN '" + permissions[0] + "' AND '" + permissions[1]
                            + "' ");
                } else {
                    extra.append("AND tt_ddt BETWEEN '" + dateRanges[0] + "' AND '" + dateRanges[1]
                            + "' ");
                }
                if (accountId > 0) {
                    extra.append("AND ac_id = '" + accountId + "' ");
                }
                double categorySum = 0;
                List<BudgetItem> categories = transactionDao.loadTypeSummaryByAccount(extra.toString());
                if (categories != null && categories.size() > 0) {
                    for (BudgetItem item : categories) {
                        // Only rows whose getPayee is "E" are added to the sum.
                        if (item.getPayee().equals("E")) {
                            // Across all accounts, amounts in another currency are converted first
                            if (accountId == 0 && !defaultCurrency.equals(item.getCurrency())) {
                                Float rateFactor = licenseManager
                                        .getExchangeRate(defaultCurrency, item.getCurrency());
                                // A rate of 0 or less leaves the amount as it was, so it is summed
                                // without conversion.
                                if (rateFactor > 0) {
                                    item.setAmount(rateFactor.floatValue() * item.getAmount());
                                }
                            }
                            categorySum += item.getAmount();
                        }
                    }
                }
                // Remaining is price minus spent. For example, with price 500 and spent 460
                // remaining is 40 and the label says "remains"; with spent 600 it is -100,
                // labelled "over" and shown as 100 through Math.abs.
                double calcPercentage = PercentUtils.percentOf(categorySum, category.getPrice());
                double remainingAmount = category.getPrice() - categorySum;
                String remainingText;
                if (remainingAmount < 0) {
                    remainingText = " " + getString(R.string.over);
                } else {
                    remainingText = " " + getString(R.string.remains);
                }
                int red = licenseManager.getColor(R.color.colorRed);
                int blue = licenseManager.getColor(R.color.tab3);
                int orange = licenseManager.getColor(R.color.colorOrange);
                // Red is the default. A percentage from 90 to 100 inclusive is orange, checked
                // first. Otherwise blue applies only while price is still above spent, so a row
                // over budget stays red.
                int colorId = red;
                if (calcPercentage >= 90 && calcPercentage <= 100) {
                    colorId = orange;
                } else if (category.getPrice() > categorySum) {
                    colorId = blue;
                }
                // The computed values and display strings are stored on the Product itself, and
                // the adapter draws the row from them.
                category.setSpent(categorySum);
                category.setCurrencySymbol(formattedCurrencySymbol);
                category.setImageId(licenseManager.getDrawableId(category.getColor()));
                category.setProgressColor(colorId);
                category.setPercentageText(NumberUtils.formatDecimal(calcPercentage) + "%");
                category.setRemainingLabel(remainingText);
                category.setRemainingText(formattedCurrencySymbol + " " + NumberUtils.format(Math.abs(remainingAmount)));
                category.setSpentText(formattedCurrencySymbol + " " + NumberUtils.format(categorySum));
                category.setAmountText(formattedCurrencySymbol + " " + NumberUtils.format(category.getPrice()));
                // Only in all-intervals mode does each row carry its own date range, taken from
                // its group's dateRanges.
                if (durationId == 0) {
                    category.setDateFrom(dateRanges[0]);
                    category.setDateTo(dateRanges[1]);
                }
                category.setDurationId(durationId);
                BudgetListItem listItem = new BudgetListItem();
                listItem.setBudget(category);
                items.add(listItem);
            }
        }
        // A trailing Entity row is added only when at least one budget was loaded, so an empty
        // page has no items at all.
        if (budgets != null && budgets.size() > 0) {
            Entity entity = new Entity();
            items.add(entity);
        }
    }

    /**
     * Request code 205 is the one onActivityResult checks for; overridePendingTransition(0, 0)
     * switches off the transition animation.
     */
    private void openImagePicker() {
        Intent intent = new Intent(getActivity(), PagerTabImageActivity.class);
        startActivityForResult(intent, 205);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Hides the keyboard and shows a multiple-choice list of the categories, then restores earlier
     * checks. After an edit has set categoryChanged, they come from each category's flag, which is
     * also recorded in checkedMap, and the flag is then cleared. Otherwise they come from
     * categoryPositions: "0,3," splits into "0" and "3", because split drops the trailing empty
     * string, so rows 0 and 3 are checked.
     */
    private void showCategoryPicker() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_category_multiple, null);
        TextView newTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
        newTitle.setText(getString(R.string.category_select));
        categoryAdapter = new CategoryMultipleAdapter(getActivity(), categories);
        categoryList = (ListView) dialogView.findViewById(R.id.transaction_cat_list);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(this);
        if (categoryChanged) {
            for (int i = 0; i < categoryList.getCount(); i++) {
                if (categories.get(i).isChecked()) {
                    categoryList.setItemChecked(i, true);
                    categoryAdapter.notifyDataSetChanged();
                    checkedMap.put(i, true);
                } else {
                    checkedMap.put(i, false);
                }
            }
            categoryChanged = false;
        } else if (categoryPositions != null && !categoryPositions.isEmpty()) {
            String[] items = categoryPositions.split(",");
            for (String pos : items) {
                categoryList.setItemChecked(Integer.parseInt(pos), true);
            }
        }
        // Save rebuilds all three strings from the list's checked positions. For example, rows 1
        // and 4 give categoryPositions "1,4," and categoryIds made of those two ids, each followed
        // by a comma. Every flag is cleared first, toggleItem is called for each checked row, and
        // checkedMap is emptied so a later Cancel uses checkedPositions.
        builder.setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        categoryText.setText("");
                        categoryNames = "";
                        categoryIds = "";
                        categoryPositions = "";
                        checkedPositions = null;
                        checkedPositions = categoryList.getCheckedItemPositions();
                        for (int i = 0; i < categoryList.getCount(); i++) {
                            categories.get(i).setChecked(false);
                        }
                        for (int i = 0; i < categoryList.getCount(); i++) {
                            if (checkedPositions.get(i)) {
                                Category budget = categories.get(i);
                                categoryNames += budget.getName() + ",";
                                categoryIds += budget.getId() + ",";
                                categoryPositions += i + ",";
                                categoryAdapter.toggleItem(i);
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }
                        if (!checkedMap.isEmpty()) {
                            checkedMap.clear();
                        }
                        categoryText.setText(categoryNames);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (checkedPositions != null) {
                            for (int i = 0; i < categoryList.getCount(); i++) {
                                categories.get(i).setChecked(false);
                            }
                            for (int i = 0; i < categoryList.getCount(); i++) {
                                if (checkedPositions.get(i)) {
                                    categoryList.setItemChecked(i, true);
                                    categoryAdapter.toggleItem(i);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (!checkedMap.isEmpty()) {
                            categoryNames = "";
                            categoryIds = "";
                            categoryPositions = "";
                            for (int i = 0; i < categoryList.getCount(); i++) {
                                categories.get(i).setChecked(false);
                            }
                            for (int i = 0; i < categoryList.getCount(); i++) {
                                if (checkedMap.get(i)) {
                                    Category budget = categories.get(i);
                                    categoryNames += budget.getName() + ",";
                                    categoryIds += budget.getId() + ",";
                                    categoryPositions += i + ",";
                                    categoryList.setItemChecked(i, true);
                                    categoryAdapter.toggleItem(i);
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (int i = 0; i < categoryList.getCount(); i++) {
                                categories.get(i).setChecked(false);
                            }
                        }
                        dialog.dismiss();
                    }
                });
        Dialog categoryDialog = builder.create();
        // Not cancelable, so the dialog closes only through Save or Cancel and one of their
        // handlers always runs.
        categoryDialog.setCancelable(false);
        categoryDialog.show();
    }

    /**
     * Requires a valid amount that parses to something other than 0, then a valid category text;
     * each failure shows its own message and nothing is saved. The Product is then filled from the
     * dialog fields and either updated, when editing with a budgetId above 0, or inserted. A
     * successful write rebuilds the list.
     */
    private void saveBudget() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        if (InputValidator.isValid(amountText)
                && NumberUtils.parseDoubleSafe(amountText.getText().toString()) != 0) {
            if (!InputValidator.isValid(categoryText)) {
                licenseManager.showMessage(getString(R.string.transCategoryError));
            } else {
                int startDay = settingsHelper.getDefaultPeriod();
                Calendar calendar = Calendar.getInstance();
                BudgetDao dao = new BudgetDao(getActivity());
                int notification = notificationSwitch.isChecked() ? 1 : 0;
                // Drop the trailing separator
                if (categoryIds != null && !categoryIds.isEmpty()) {
                    // For example, "3,7," becomes "3,7", the form the IN clauses in this class
                    // read back through getSize.
                    categoryIds = categoryIds.substring(0, categoryIds.length() - 1);
                }
                Product product = new Product();
                product.setName(nameText.getText().toString());
                product.setAmount(Double.parseDouble(amountText.getText().toString()));
                product.setCategoryIds(categoryIds);
                product.setImageId(imageId);
                // getResourceEntryName needs imageId to be a real resource id, which holds for the
                // ic_help default and for ids taken from the picker result.
                product.setImageName(getResources().getResourceEntryName(imageId));
                product.setNotification(notification);
                // Spinner positions 0 to 3 become times 1 to 4, the same numbering loadBudgets
                // reads from getRank.
                product.setTime(durationSpinner.getSelectedItemPosition() + 1);
                // Created and updated get the same timestamp, including when an existing budget is
                // updated.
                product.setCreatedAt(calendar.getTimeInMillis());
                product.setUpdatedAt(calendar.getTimeInMillis());
                if (isEdit) {
                    if (budgetId > 0) {
                        product.setId(Integer.valueOf(budgetId));
                        long result = dao.updateBudget(product);
                        if (result > 0) {
                            loadBudgets();
                            adapter.notifyDataSetChanged();
                            licenseManager.showMessage(getString(R.string.budgetUpdateSuccess));
                        } else {
                            licenseManager.showMessage(getString(R.string.budgetUpdateFailed));
                        }
                    } else {
                        licenseManager.showMessage(getString(R.string.budgetUpdateFailed));
                    }
                } else {
                    long result = dao.insertBudget(product);
                    if (result > 0) {
                        loadBudgets();
                        adapter.notifyDataSetChanged();
                        String message = buildSaveMessage(startDay,
                                durationSpinner.getSelectedItemPosition() + 1);
                        licenseManager.showLongMessage(message);
                    } else {
                        licenseManager.showMessage(getString(R.string.budgetSaveFailed));
                    }
                }
            }
        } else {
            licenseManager.showMessage(getString(R.string.transAmountError));
        }
    }

    // Tells the user when the saved budget belongs to a period other than the default one
    private String buildSaveMessage(int startDay, int position) {
        // startDay uses the same codes as mapIntervalType. For example, a monthly budget (position
        // 2) saved while startDay is 3 gives the plain success message; with startDay 2 the
        // message names the monthly interval instead.
        String message = "";
        if (position == 1 && startDay != 2) {
            String duration = licenseManager.getString(R.string.intervalWeekly);
            message = getResources().getString(R.string.budgetSaveDifferentDest, duration);
        } else if (position == 2 && startDay != 3) {
            String duration = licenseManager.getString(R.string.intervalMonthly);
            message = getResources().getString(R.string.budgetSaveDifferentDest, duration);
        } else if (position == 3 && startDay != 5) {
            String duration = licenseManager.getString(R.string.intervalYearly);
            message = getResources().getString(R.string.budgetSaveDifferentDest, duration);
        } else if (position == 4 && startDay != 4) {
            String duration = licenseManager.getString(R.string.intervalMonthlyIncome);
            message = getResources().getString(R.string.budgetSaveDifferentDest, duration);
        } else {
            message = getResources().getString(R.string.budgetSaveSuccess);
        }
        return message;
    }

    /**
     * Removes every comma, so grouped text such as 1,250.50 becomes 1250.50, which
     * Double.parseDouble in saveBudget can read.
     */
    public static String stripCommas(String string) {
        return string.replace(",", "");
    }

    /**
     * The date text and arrow views found here are the ones loadBudgets shows or hides, so this
     * must run before the first loadBudgets.
     */
    private void bindViews() {
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthButton = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthButton = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    /**
     * Reloads the expense categories and resets every shared picker field, so each dialog starts
     * as a new budget. When an item is given, the fields are filled from it and isEdit and
     * categoryChanged are set, so the picker restores its checks from the category flags.
     */
    private void showBudgetDialog(final BudgetListItem budgetListItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.budget_dialog, null);
        loadCategories("E");
        imageView = (ImageView) dialogView.findViewById(R.id.ivBudgetImage);
        amountText = (TextView) dialogView.findViewById(R.id.tvBudgetAmountKey);
        categoryText = (TextView) dialogView.findViewById(R.id.tvBudgetCategorySelect);
        nameText = (TextView) dialogView.findViewById(R.id.tvBudgetNameKey);
        durationSpinner = (Spinner) dialogView.findViewById(R.id.tvbudgetDurationSpinner);
        notificationSwitch = (Switch) dialogView.findViewById(R.id.swBudgetNotification);
        categoryText.setOnClickListener(this);
        imageView.setOnClickListener(this);
        isEdit = false;
        categoryChanged = false;
        categoryIds = "";
        categoryPositions = "";
        categoryNames = "";
        amountText.setText("");
        categoryText.setText("");
        checkedPositions = null;
        imageId = R.drawable.ic_help;
        checkedMap.clear();
        // Clears any flags left from an earlier picker, but only once a picker list has been
        // created.
        if (categoryList != null && categories != null) {
            for (int i = 0; i < categoryList.getCount(); i++) {
                categories.get(i).setChecked(false);
            }
        }
        // The labels must stay in this order, because position plus 1 is the stored interval
        // number and the edit path selects getRank minus 1.
        final List<String> items = new ArrayList<>();
        items.add("Week");
        items.add("Month");
        items.add("Year");
        items.add("Month (Income based)");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (budgetListItem != null) {
            nameText.setText(budgetListItem.getBudget().getName());
            amountText.setText(stripCommas(
                    NumberUtils.format(budgetListItem.getBudget().getPrice())));
            imageId = budgetListItem.getBudget().getQuantity();
            imageView.setImageResource(licenseManager.getDrawableId(budgetListItem.getBudget().getColor()));
            // getSeq holds the notification setting; only 1 turns the switch on.
            if (budgetListItem.getBudget().getSeq() == 1) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }
            durationSpinner.setSelection(budgetListItem.getBudget().getRank() - 1);
            isEdit = true;
            categoryChanged = true;
            budgetId = budgetListItem.getBudget().getId();
            List<Category> selected = new ArrayList<>();
            String ids = budgetListItem.getBudget().getSize();
            // For a stored list such as "2,5", each category whose id matches is flagged and added
            // to categoryIds and categoryNames. selected is a separate list holding every category
            // in the same order, so clearing the old list before the swap loses nothing.
            if (ids != null && !ids.isEmpty()) {
                String[] categoryIdbers = ids.split(",");
                for (Category category : categories) {
                    for (String single : categoryIdbers) {
                        if (category.getId() == Integer.parseInt(single)) {
                            categoryIds += category.getId() + ",";
                            categoryNames += category.getName() + ",";
                            category.setChecked(true);
                        }
                    }
                    selected.add(category);
                }
                categoryText.setText(categoryNames);
                categories.clear();
                categories = selected;
            }
        }
        // Save hands everything to saveBudget, which reads the views and shared fields set above.
        builder.setView(dialogView).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveBudget();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        Dialog filterDialog = builder.create();
        filterDialog.setCancelable(false);
        filterDialog.show();
    }

    /**
     * Hides the activity's shared floating button and shows this fragment's own, which opens a new
     * budget.
     */
    private void setupFab() {
        MainActivity.fab.setVisibility(View.GONE);
        fabSummary = (FloatingActionButton) rootView.findViewById(R.id.fab_summary);
        fabSummary.setVisibility(View.VISIBLE);
        fabSummary.setOnClickListener(this);
    }

    /**
     * Each category's icon value is replaced by the drawable id from getDrawableId before the
     * category is added.
     */
    private void loadCategories(String type) {
        categories.clear();
        List<Category> cats = categoryDao.getCategories(type);
        for (Category budget : cats) {
            int image = licenseManager.getDrawableId(budget.getIcon());
            budget.setIcon(image);
            categories.add(budget);
        }
    }

    /**
     * Turns a period code into a budget interval rank: 2 to 1 (weekly), 3 to 2 (monthly), 5 to 3
     * (yearly), 4 to 4 (income-based monthly). Any other code gives 0.
     */
    private int mapIntervalType(int durationId) {
        int mapId = 0;
        switch (durationId) {
            case 2:
                mapId = 1;
                break;
            case 3:
                mapId = 2;
                break;
            case 5:
                mapId = 3;
                break;
            case 4:
                mapId = 4;
                break;
            default:
        }
        return mapId;
    }

    /**
     * Nested scrolling is off on this list.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The order matters. bindViews must run before loadBudgets, which sets the arrows and date
     * text. setupRecycler must come before setupAdapter, which attaches the adapter to
     * recyclerView, and loadBudgets fills items first so the adapter starts with the rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.summary_recycler, container, false);
        bindViews();
        setupFab();
        setupRecycler();
        loadBudgets();
        setupAdapter();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image picker's request 205 with an OK result is read; its image id updates both
        // imageId and the image view of the open dialog.
        if (requestCode == 205 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            imageId = bundle.getInt("KEY_PARAM_IMAGEID");
            imageView.setImageResource(bundle.getInt("KEY_PARAM_IMAGEID"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        licenseManager = new AppHelper(getActivity());
        budgetDao = new BudgetDao(getActivity());
        categoryDao = new CategoryDao(getActivity());
        transactionDao = new TransactionDao(getActivity());
        accountDao = new AccountDao(getActivity());
        categories = new ArrayList<>();
        items = new ArrayList<>();
        settingsHelper = new AppPreferences(getActivity());
        if (getArguments() != null) {
            position = getArguments().getInt("ARG_POS");
            permissions = getArguments().getStringArray("ARG_DATE");
        }
    }

    @Override
    public void onClick(View view) {
        // The arrows call setPage on a new AccountPagerFragment with this page's position minus or
        // plus one.
        switch (view.getId()) {
            case R.id.ivBudgetImage:
                openImagePicker();
                break;
            case R.id.tvBudgetCategorySelect:
                showCategoryPicker();
                break;
            case R.id.previousMonthLayout:
                new AccountPagerFragment().setPage(position - 1, true);
                break;
            case R.id.nextMonthLayout:
                new AccountPagerFragment().setPage(position + 1, true);
                break;
            case R.id.fab_summary:
                // Without the pro licence only three budgets are allowed
                if (licenseManager.isPremium()) {
                    showBudgetDialog(null);
                } else {
                    // A count of 3 or more shows the LicenseDialog instead of the budget dialog.
                    int size = budgetDao.countBudgets(null);
                    if (size >= 3) {
                        LicenseDialog dialog = new LicenseDialog();
                        dialog.show(getActivity().getSupportFragmentManager(), "licensePro");
                    } else {
                        showBudgetDialog(null);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        categoryAdapter.toggleItem(i);
        categoryAdapter.notifyDataSetChanged();
    }
}
