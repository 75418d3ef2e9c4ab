/*
 * Shows per-category totals of one transaction type over a date range, with each category's share
 * of the total, in a RecyclerView. newInstance stores a page position and a date array; onCreate
 * reads them back along with the last chosen type saved in settings. onCreateView starts
 * TransactionLoadTask, which runs loadTransactions on the UI thread to fill items with a
 * Placeholder, a Statement and one TransactionItem per category. showResult then builds the
 * ReportCategoryAdapter over items. A row click opens TransactionListActivity filtered by category
 * and range, and choosing a type saves it and calls refresh on a ChartPagerFragment.
 */
package com.soltarex.jombudget.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ReportCategoryAdapter;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.UiThread;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.icons.IconType;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Statement;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.Placeholder;
import com.soltarex.jombudget.model.TransactionItem;
import com.soltarex.jombudget.pager.ChartPagerFragment;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.PercentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transaction fragment
 */
public class TransactionFragment extends BaseFragment2 implements View.OnClickListener {

    private TransactionDao transactionRepository;
    private AccountDao accountRepository;
    /**
     * Adapter rows: a Placeholder, then, when the query returns a list, a Statement followed by
     * TransactionItems.
     */
    private List<ListEntry> items;
    private RecyclerView recyclerView;
    private ReportCategoryAdapter adapter;
    /**
     * Used as the tt_type filter in the query and handed to the adapter; onTypeSelected replaces
     * it.
     */
    private String transactionType;
    private int position;
    private View rootView;

    public TransactionFragment() {
        // Required empty public constructor
    }

    /**
     * The date array is expected to have at least three entries (start, end, label).
     * loadTransactions may write a computed range back into them, and openTransaction reads
     * indexes 0 and 1.
     */
    public static TransactionFragment newInstance(int position, String[] permissions) {
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_POS", position);
        args.putStringArray("ARG_DATE", permissions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set listeners
     */
    private void attachListeners() {
        adapter.setListener(new ReportCategoryAdapter.ReportCategoryListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row opens only when pro is enabled or a renewal is due; otherwise the license
                // dialog is shown.
                if (licenseManager.isProEnabled()) {
                    openTransaction(position);

                } else if (licenseManager.isRenewalDue()) {
                    openTransaction(position);

                } else {
                    LicenseDialog dialog = new LicenseDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "licensePro");
                }
            }

            @Override
            public void onTypeSelected(String type) {
                // The choice is saved in settings because onCreate reads it back through
                // getChartSelection, so new instances start on the same type.
                transactionType = type;
                settingsHelper.setChartSelection(type);

                ChartPagerFragment pagerFragment = new ChartPagerFragment();
                pagerFragment.refresh();
            }
        });
    }

    /**
     * Load transactions
     */
    private void loadTransactions() {
        // The list is rebuilt from scratch. Position 0 is always the Placeholder and, when there
        // are results, position 1 is the Statement.
        items.clear();
        // A null or empty start means no range was given, so one is computed from the interval
        // setting below.
        String startDate = permissions[0];
        String endDate = permissions[1];
        int account = AppState.selectedAccountId;

        String currency;
        String currencyDefaultCode = "";
        // The interval setting is passed as the range index to getDateRangeLabels; value 6
        // computes its range without reading any rows.
        int billingCycle = settingsHelper.getInterval();

        // With one account selected, that account's currency is shown and nothing is converted.
        // With all accounts, the symbol and default code from settings drive the conversion.
        if (account > 0) {
            currency = accountRepository.getAccount(account).getCurrency();

        } else {
            currency = settingsHelper.getCurrencySymbol();
            currencyDefaultCode = settingsHelper.getCurrencyDefaultCode();
        }

        Placeholder headerItem = new Placeholder();
        items.add(headerItem);

        // Build query
        StringBuilder builder = new StringBuilder();
        // The type filter is appended first, so loadDateRange in the default branch only sees rows
        // of this type and account.
        builder.append("AND tt_type = '" + transactionType + "' ");
        if (account > 0) {
            builder.append("AND ac_id = '" + account + "' ");
        }

        if (startDate == null || startDate.isEmpty()) {
            String[] dateText = new String[0];

            if (billingCycle == 6) {
                dateText = licenseManager.getDateRangeLabels(billingCycle, 0, 0);
                builder.append("AND tt_ddt "
                        + "BETWEEN '" + dateText[0] + "' AND '" + dateText[1] + "' ");

            } else {
                // The last row returned sets the range. With no rows, dateText stays empty, so
                // indexing it throws and the task reports failure.
                List<BudgetItem> dates = transactionRepository.loadDateRange(builder.toString());
                for (BudgetItem item : dates) {
                    dateText = licenseManager.getDateRangeLabels(billingCycle,
                            item.getStartTime(), item.getEndTime());
                }
            }

            // The computed range is written back into the date array so the header text and
            // openTransaction both use it.
            permissions[0] = dateText[0];
            permissions[1] = dateText[1];
            permissions[2] = dateText[2];

            previousMonthButton.setVisibility(View.GONE);
            nextMonthButton.setVisibility(View.GONE);

        } else {
            builder.append("AND tt_ddt "
                    + "BETWEEN '" + startDate + "' AND '" + endDate + "' ");

            previousMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setVisibility(View.VISIBLE);
        }
        // Both branches take the header label from index 2, so a caller that passes a start date
        // must also supply the label there.
        currentDateText.setText(permissions[2]);

        // Map transactions
        List<BudgetItem> transactions = transactionRepository.loadCategorySummary(builder.toString());

        // With a null result, only the Placeholder remains in the list.
        if (transactions != null) {
            double balance = 0;
            for (BudgetItem t : transactions) {
                // In all-accounts mode every amount is multiplied by its rate whenever the rate is
                // positive, and the total is summed after conversion.
                if (account == 0) {
                    float rate = licenseManager.getExchangeRate(currencyDefaultCode, t.getCurrency());
                    if (rate > 0)
                        t.setAmount(t.getAmount() * rate);
                }
                balance = balance + t.getAmount();
            }

            // This local list shadows the field, so the field is reached through this.items from
            // here on.
            List<BudgetItem> items = new ArrayList<>();

            // In all-accounts mode, rows with the same getType category are merged. The first
            // occurrence keeps its list slot, and each later row replaces it carrying the running
            // sum. For example, category 7 with amounts 10 then 5 leaves a single row of 15 at the
            // first slot.
            if (account == 0) {
                Map<Integer, Double> amounts = new HashMap<>();
                Map<Integer, Integer> indexes = new HashMap<>();

                for (int i = 0; i < transactions.size(); i++) {
                    int category = transactions.get(i).getType();
                    if (amounts.containsKey(category)) {
                        double preAmount = amounts.get(category);
                        amounts.put(category, preAmount + transactions.get(i).getAmount());

                        transactions.get(i).setAmount(amounts.get(category));
                        items.set(indexes.get(category), transactions.get(i));

                    } else {
                        amounts.put(category, transactions.get(i).getAmount());
                        items.add(transactions.get(i));
                        indexes.put(category, items.size() - 1);
                    }
                }

            } else {
                // For one account, rows are shown exactly as the query returned them.
                items.addAll(transactions);
            }

            // Category group
            Statement group = new Statement();
            group.setItems(items);
            group.setTotal(balance);
            this.items.add(group);

            // Every category row gets the grand total, an icon id when notes exist, its percentage
            // text, a colour and the currency.
            for (BudgetItem t : items) {
                t.setTotal(balance);
                if (t.getNotes() != null) {
                    t.setTag(licenseManager.getDrawableId(t.getNotes()));
                }

                Double percent = PercentUtils.percentOf(t.getAmount(), balance);
                t.setRemark(NumberUtils.formatDecimal(percent) + "%");

                // TransactionItem item
                TransactionItem item = new TransactionItem();
                item.setItem(t);

                // Color
                CategoryIcon icon = CategoryIcon.fromIconName(t.getNotes());

                // Rows whose icon name matches the Account icon take their colour from IconType by
                // the notes key; all others use the icon's own colour.
                if (icon.getItemName().equals(CategoryIcon.Account.getItemName())) {
                    t.setQuantity(licenseManager.resolveColor(
                            IconType.findByKey(t.getNotes()).getColorRes()));

                } else {
                    t.setQuantity(licenseManager.resolveColor(icon.getColorRes()));
                }

                // Add account
                t.setAccount(currency);
                // Each category row is wrapped as a TransactionItem, so openTransaction can tell
                // it apart from the header rows.
                this.items.add(item);
            }
        }
    }

    /**
     * Init member variables
     */
    private void bindViews() {
        // This must run before the load task, because loadTransactions writes to these views.
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthButton = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthButton = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);

        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    /**
     * Hide main fab
     */
    private void hideMainButton() {
        MainActivity.fab.setVisibility(View.GONE);
    }

    /**
     * Init list view
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);
    }

    /**
     * Open transaction
     *
     * @param position adapter position
     */
    private void openTransaction(int position) {
        // Only TransactionItem rows open the list, passing the category id from getType, the
        // current range from the date array and the selected account.
        if (items.get(position) instanceof TransactionItem) {
            TransactionItem item = (TransactionItem) items.get(position);

            Bundle extras = new Bundle();
            extras.putString("A_TRANSACTION_PARAM_KEY", String.valueOf(item.getItem().getType()));

            extras.putString("KEY_DATE_FROM_PARAM", permissions[0]);
            extras.putString("KEY_DATE_TO_PARAM", permissions[1]);

            extras.putString("KEY_FAB_PARAM", "REMOVE");
            extras.putString("KEY_ACCOUNT_PARAM", String.valueOf(AppState.selectedAccountId));

            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtras(extras);
            TransactionFragment.this.startActivity(intent);
        }
    }

    /**
     * Transaction load task
     */
    public class TransactionLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns 1 when loadTransactions finishes and 0 for any exception it throws on the UI
         * thread.
         */
        protected Integer loadData(String... params) {
            int resultCode;

            try {
                // loadTransactions sets view text and visibility, so it is posted to the UI
                // thread. runAndWait waits for it and rethrows its failure, so the catch below sees it.
                UiThread.runAndWait(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loadTransactions();
                    }
                });

                resultCode = 1;

            } catch (Exception e) {
                resultCode = 0;
            }

            return resultCode;
        }

        /**
         * A new adapter is built over items, together with the current type, on each success, and
         * then the listener is attached to it.
         */
        protected void showResult(Integer result) {
            if (result == 1) {
                adapter = new ReportCategoryAdapter(items, getActivity(), transactionType);
                recyclerView.setAdapter(adapter);
                attachListeners();

                adapter.notifyDataSetChanged();

            } else {
                licenseManager.showShortToast(licenseManager.resolveString(R.string.failed_fetch));
            }
        }

        @Override
        protected Integer doInBackground(String[] objects) {
            return loadData(objects);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }
    }

    /**
     * Views and the list are set up before the task starts, because the task writes to both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler, container, false);

        bindViews();
        hideMainButton();
        setupRecyclerView();

        TransactionLoadTask transactionLoadTask = new TransactionLoadTask();
        transactionLoadTask.execute();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve settings
        settingsHelper = new AppPreferences(getActivity());

        // Init variables
        items = new ArrayList<>();
        transactionRepository = new TransactionDao(getActivity());
        accountRepository = new AccountDao(getActivity());
        licenseManager = new AppHelper(getActivity());

        // The type chosen last time is restored here, before the first load uses it.
        transactionType = settingsHelper.getChartSelection();

        // Get arguments
        if (getArguments() != null) {
            position = getArguments().getInt("ARG_POS");
            permissions = getArguments().getStringArray("ARG_DATE");
        }
    }

    /**
     * The arrows ask a newly created ChartPagerFragment to move to the neighbouring page, position
     * − 1 or position + 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousMonthLayout:
                ChartPagerFragment pagerFragment1 = new ChartPagerFragment();
                pagerFragment1.setPage(position - 1, true);
                break;

            case R.id.nextMonthLayout:
                ChartPagerFragment pagerFragment2 = new ChartPagerFragment();
                pagerFragment2.setPage(position + 1, true);
                break;
        }
    }
}
