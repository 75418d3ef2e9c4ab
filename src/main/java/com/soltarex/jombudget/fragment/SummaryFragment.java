/*
 * Builds one summary row per date group of transactions and shows the rows in a RecyclerView.
 * newInstance stores a page position, a date array and report arguments, and onCreate reads them
 * back and creates the DAO and helpers. onCreateView binds the header views and the list, then
 * starts SummaryLoadTask. That task runs loadSummary on the UI thread, which picks a date range
 * and a grouping key from the range index, loads the transactions, groups them by key and totals
 * each group into a Budget row. On success the adapter is built over those rows, and a row click
 * opens TransactionListActivity for that row's date bounds.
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
import com.soltarex.jombudget.adapter.DateReportAdapter;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.BillingPeriod;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.util.UiThread;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.model.Budget;
import com.soltarex.jombudget.model.AbstractRecord;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.pager.GridPagerFragment;
import com.soltarex.jombudget.util2.NumberUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Summary fragment
 */
public class SummaryFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Supplies both the date range rows used to choose bounds and the transactions that are
     * grouped.
     */
    private TransactionDao transactionRepository;
    /**
     * Rows shown by the adapter; loadSummary clears and refills it with Budget entries, so a click
     * position indexes straight into it.
     */
    private List<AbstractRecord> items;
    private DateReportAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Used only for range index 4, both for the group key and for the period bounds of a group.
     */
    private BillingPeriod periodHelper;
    /**
     * Page index inside the pager; onClick asks for position minus or plus one.
     */
    private int position;
    /**
     * Start date, end date and header label, read only for range indices 1 to 4.
     */
    private String[] reportArgs;
    private View rootView;

    public SummaryFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here (ARG_POS, ARG_DATE, ARG_REPORT) must match the ones onCreate reads.
     * loadSummary reads indexes 0, 1 and 3 of the date array, and indexes 0 to 2 of the report
     * arguments.
     */
    public static SummaryFragment newInstance(int position, String[] permissions, String[] reportArguments) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_POS", position);
        args.putStringArray("ARG_DATE", permissions);
        args.putStringArray("ARG_REPORT", reportArguments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set listeners
     */
    private void attachListeners() {
        // The adapter is replaced on every successful load, so the listener has to be attached
        // again each time, after the adapter exists.
        adapter.setListener(new DateReportAdapter.DateClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row opens only when pro is enabled or a renewal is due; otherwise the license
                // dialog is shown instead.
                if (licenseManager.isProEnabled()) {
                    openSummary(position);

                } else if (licenseManager.isRenewalDue()) {
                    openSummary(position);

                } else {
                    LicenseDialog dialog = new LicenseDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "licensePro");
                }
            }
        });
    }

    /**
     * Load summary
     */
    private void loadSummary() {
        items.clear();
        String startDate = permissions[0];
        String endDate = permissions[1];
        // Index 3 of the date array holds the range index as text. When it is null the index stays
        // 0 and the header arrows are not touched, the dates come from indexes 0 and 1, and the
        // group key uses the default SimpleDateFormat pattern.
        String range = permissions[3];
        int account = AppState.selectedAccountId;
        int rangeIndex = 0;
        DateFormat format = new SimpleDateFormat();

        if (range != null) {
            previousMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setVisibility(View.VISIBLE);
            // A non-numeric value makes parseInt throw; the load task catches it and shows the
            // failure toast.
            rangeIndex = Integer.parseInt(range);

            // Indices 1 to 4 all take their bounds and label from reportArgs and keep the arrows
            // visible. They differ only in the format used for keys: 1 uses the user's date
            // setting, 2 and 3 use formats from getDateFormat, and 4 reuses format 3.
            if (rangeIndex == 1) {
                startDate = reportArgs[0];
                endDate = reportArgs[1];
                format = DateUtils.getDateFormat(settingsHelper.getDate());
                currentDateText.setText(reportArgs[2]);

            } else if (rangeIndex == 2) {
                startDate = reportArgs[0];
                endDate = reportArgs[1];

                format = licenseManager.getDateFormat(2);
                currentDateText.setText(reportArgs[2]);

            } else if (rangeIndex == 3) {
                startDate = reportArgs[0];
                endDate = reportArgs[1];

                format = licenseManager.getDateFormat(3);
                currentDateText.setText(reportArgs[2]);

            } else if (rangeIndex == 5) {
                // Range 5 spans all data: loadDateRange runs with no filter and the loop keeps the
                // last row's start and end as yyyy-MM-dd. With no rows the bounds stay as they
                // came from the arguments.
                List<BudgetItem> dates = transactionRepository.loadDateRange(null);

                for (BudgetItem item : dates) {
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    startDate = sdf.format(item.getStartTime());
                    endDate = sdf.format(item.getEndTime());
                }

                format = licenseManager.getDateFormat(4);
                currentDateText.setText(licenseManager.resolveString(R.string.intervalYearly));

                previousMonthButton.setVisibility(View.GONE);
                nextMonthButton.setVisibility(View.GONE);

            } else if (rangeIndex == 4) {
                startDate = reportArgs[0];
                endDate = reportArgs[1];

                format = licenseManager.getDateFormat(3);
                currentDateText.setText(reportArgs[2]);

            } else {
                // Any other index (0, 6 and above) computes its range through getDateRangeLabels.
                // For 6 it is called with zero times; otherwise it uses the last row that
                // loadDateRange returns for the selected account. If that call returns no rows,
                // dateText stays empty, indexing it throws, and the task reports failure.
                StringBuilder builder1 = new StringBuilder();

                if (account > 0) {
                    builder1.append("AND ac_id = '" + account + "' ");
                }

                String[] dateText = new String[0];

                if (rangeIndex == 6) {
                    dateText = licenseManager.getDateRangeLabels(rangeIndex, 0, 0);
                    builder1.append("AND tt_ddt "
                            + "BETWEEN '" + dateText[0] + "' AND '" + dateText[1] + "' ");

                } else {
                    List<BudgetItem> dates = transactionRepository.loadDateRange(builder1.toString());

                    for (BudgetItem item : dates) {
                        dateText = licenseManager.getDateRangeLabels(rangeIndex,
                                item.getStartTime(), item.getEndTime());
                    }
                }

                format = DateUtils.getDateFormat(settingsHelper.getDate());

                startDate = dateText[0];
                endDate = dateText[1];
                String currentDate = dateText[2];
                currentDateText.setText(currentDate);

                previousMonthButton.setVisibility(View.GONE);
                nextMonthButton.setVisibility(View.GONE);
            }
        }

        // Set up summary query
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // This stays empty when one account is selected, so currency conversion only happens in
        // all-accounts mode.
        String currencyDefaultCode = "";

        StringBuilder builder = new StringBuilder();

        if (account > 0) {
            builder.append("AND ac_id = '" + account + "' ");

        } else {
            currencyDefaultCode = settingsHelper.getCurrencyDefaultCode();
        }

        // Without a start date, no date clause is added and every matching transaction is loaded,
        // newest first by tt_mdt.
        if (startDate != null && !startDate.isEmpty()) {
            builder.append("AND tt_ddt "
                    + "BETWEEN '" + startDate + "' AND '" + endDate + "' ");
        }

        builder.append("ORDER BY a.tt_mdt DESC");

        // Loop through available transactions
        Map<String, List<BudgetItem>> groupTransactions = new HashMap<>();

        List<BudgetItem> transactions = transactionRepository.loadTransactions(builder.toString());

        // Builds the group key for each transaction: the week number for range 2 (for example
        // "14"), the billing-period text for range 4, and otherwise the updatedAt time formatted
        // with the chosen format. Transactions with equal keys share one list.
        for (BudgetItem t : transactions) {
            String fd;

            if (rangeIndex == 2) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(t.getUpdatedAt());

                fd = String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));

            } else if (rangeIndex == 4) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(t.getUpdatedAt());

                fd = periodHelper.formatRange(calendar);

            } else {
                fd = format.format(t.getUpdatedAt());
            }

            if (groupTransactions.containsKey(fd)) {
                groupTransactions.get(fd).add(t);

            } else {
                // Only the first transaction of a group gets its subtitle and title, taken from
                // the period bounds. If those bounds are empty, both are set to the transaction's
                // own yyyy-MM-dd date, so the group covers that single day.
                List<BudgetItem> temp = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(t.getUpdatedAt());
                String[] dates;

                if (rangeIndex == 4) {
                    dates = periodHelper.getPeriodBounds(calendar);

                } else {
                    dates = DateRangeFormatter.formatRange(rangeIndex, calendar);
                }

                if (dates[0] == null || dates[0].isEmpty()) {
                    t.setSubtitle(f.format(calendar.getTime()));
                    t.setTitle(f.format(calendar.getTime()));

                } else {
                    t.setSubtitle(dates[0]);
                    t.setTitle(dates[1]);
                }
                temp.add(t);
                groupTransactions.put(fd, temp);
            }
        }

        // Sort dates
        List<String> dates = new ArrayList<>(groupTransactions.keySet());
        List<String> dateList;

        // Week keys are bare numbers, so they are sorted without a date format; every other key is
        // passed along with the format that produced it.
        if (rangeIndex == 2) {
            dateList = licenseManager.sortDateStrings(dates, null);

        } else {
            dateList = licenseManager.sortDateStrings(dates, format);
        }

        // Loop through groups of data
        for (String date : dateList) {
            // Per-group totals: balance1 and entry1 count payee "E", balance2 and entry2 count
            // payee "I", and income with entry3 and expense with entry4 count payee "T" with
            // location "0" and "1".
            String currency = "";
            double balance1 = 0;
            double balance2 = 0;
            double income = 0;
            double expense = 0;
            int entry4 = 0;
            int entry3 = 0;
            int entry2 = 0;
            int entry1 = 0;
            String startField = "";
            String endField = "";

            for (BudgetItem t : groupTransactions.get(date)) {
                // In all-accounts mode, an amount in another currency is multiplied in place by
                // the rate from the default code. A rate of zero or less leaves the amount
                // unchanged.
                if (account == 0) {
                    if (!currencyDefaultCode.equals(t.getCurrency())) {
                        float rate = licenseManager.getExchangeRate(currencyDefaultCode, t.getCurrency());
                        if (rate > 0)
                            t.setAmount(t.getAmount() * rate);
                    }
                }

                if (t.getPayee().equals("E")) {
                    balance1 = balance1 + t.getAmount();
                    entry1++;

                } else if (t.getPayee().equals("I")) {
                    balance2 = balance2 + t.getAmount();
                    entry2++;
                }

                if (t.getLocation() != null) {
                    if (t.getPayee().equals("T") &&
                            t.getLocation().equals("0")) {
                        income = income + t.getAmount();
                        entry3++;
                    }
                    if (t.getPayee().equals("T") &&
                            t.getLocation().equals("1")) {
                        expense = expense + t.getAmount();
                        entry4++;
                    }
                }

                // The group's currency is taken from the first transaction with a non-empty
                // getAccount value.
                if (currency == null || currency.isEmpty()) {
                    currency = t.getAccount();
                }

                // The last non-empty subtitle and title in the group win. Only the group's first
                // member had them set, so these are normally that member's period bounds.
                if (t.getSubtitle() != null && !t.getSubtitle().isEmpty()) {
                    startField = t.getSubtitle();
                }

                if (t.getTitle() != null && !t.getTitle().isEmpty()) {
                    endField = t.getTitle();
                }
            }

            int entries = entry1 + entry2 + entry3 + entry4;
            double stored = balance2 - balance1 - income + expense;

            // A week key becomes a label: the calendar is moved to that week of the current year,
            // then back to the first day of the week, and the end is six days later. For example,
            // with Sunday first and a Wednesday date, it adds 1 − 4 = −3 days to reach Sunday, and
            // the end is Saturday.
            if (rangeIndex == 2) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(date));

                DateFormat f2 = DateUtils.getDateFormat(settingsHelper.getDate());

                Calendar cal2 = (Calendar) calendar.clone();
                cal2.add(Calendar.DAY_OF_WEEK, cal2.getFirstDayOfWeek() - cal2.get(Calendar.DAY_OF_WEEK));
                Calendar cal3 = (Calendar) cal2.clone();
                cal3.add(Calendar.DAY_OF_WEEK, 6);
                date = f2.format(cal2.getTime()) + " - " + f2.format(cal3.getTime());

            }

            // Budget item
            Budget summary = new Budget();
            summary.setTitle(date);

            // Amounts
            summary.setCategory(NumberUtils.formatDecimal(balance1));
            summary.setAccount(NumberUtils.formatDecimal(balance2));
            summary.setDescription(NumberUtils.formatDecimal(stored));
            summary.setCurrency(currency);
            summary.setLabel(startField);
            summary.setSummary(endField);

            // Transfer
            summary.setOwner(NumberUtils.formatDecimal(expense));
            summary.setNotes(NumberUtils.formatDecimal(income));

            summary.setMonth(entry2);
            summary.setDay(entry1);
            summary.setHour(entry4);
            summary.setMinute(entry3);
            summary.setYear(entries);

            // Only a negative net is shown in red; zero and positive values use the tab3 colour,
            // which is stored in sortOrder.
            if (stored < 0) {
                summary.setSortOrder(licenseManager.resolveColor(R.color.colorRed));

            } else {
                summary.setSortOrder(licenseManager.resolveColor(R.color.tab3));
            }
            items.add(summary);
        }
    }

    /**
     * Init member variables
     */
    private void bindViews() {
        // This must run before the load task, because loadSummary sets the text and visibility of
        // these three views.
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
     * Open summary
     *
     * @param position adapter position
     */
    private void openSummary(int position) {
        // Only Budget rows open the list. The row's start and end bounds become the from and to
        // filters, and the currently selected account id is passed along.
        if (items.get(position) instanceof Budget) {
            Budget item = (Budget) items.get(position);

            Bundle extras = new Bundle();
            extras.putString("KEY_DATE_FROM_PARAM", item.getLabel());
            extras.putString("KEY_DATE_TO_PARAM", item.getSummary());

            extras.putString("KEY_FAB_PARAM", "REMOVE");
            extras.putString("KEY_ACCOUNT_PARAM", String.valueOf(AppState.selectedAccountId));

            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtras(extras);
            SummaryFragment.this.startActivity(intent);
        }
    }

    /**
     * Summary load task
     */
    public class SummaryLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Called from doInBackground, but the work itself runs on the UI thread through
         * runAndWait. It returns 1 on success and 0 for any exception thrown by loadSummary.
         */
        protected Integer loadData(String... params) {
            int resultCode;

            try {
                // loadSummary changes views, so it is posted to the UI thread.
                // runAndWait waits for it and rethrows its failure, so the catch below sees it.
                UiThread.runAndWait(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loadSummary();
                    }
                });

                resultCode = 1;

            } catch (Exception e) {
                resultCode = 0;
            }

            return resultCode;
        }

        /**
         * Runs on the UI thread after loadData. A new adapter is created over items on each
         * success, and the listener is then attached to it.
         */
        protected void showResult(Integer result) {
            if (result == 1) {
                adapter = new DateReportAdapter(items, getActivity());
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
     * The order matters: views are bound and the list is set up before the task starts, because
     * the task writes to both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.summary_recycler, container, false);

        bindViews();
        hideMainButton();
        setupRecyclerView();

        SummaryLoadTask summaryLoadTask = new SummaryLoadTask();
        summaryLoadTask.execute();

        return rootView;
    }

    /**
     * Creates the helpers and reads the arguments before onCreateView starts the load that depends
     * on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve settings
        settingsHelper = new AppPreferences(getActivity());

        // Init variables
        items = new ArrayList<>();
        transactionRepository = new TransactionDao(getActivity());
        licenseManager = new AppHelper(getActivity());
        periodHelper = new BillingPeriod();

        // Get arguments
        if (getArguments() != null) {
            position = getArguments().getInt("ARG_POS");
            permissions = getArguments().getStringArray("ARG_DATE");
            reportArgs = getArguments().getStringArray("ARG_REPORT");
        }
    }

    /**
     * The arrows ask a newly created GridPagerFragment to move to the neighbouring page, position
     * − 1 or position + 1, passing true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousMonthLayout:
                GridPagerFragment pagerFragment1 = new GridPagerFragment();
                pagerFragment1.setPage(position - 1, true);
                break;

            case R.id.nextMonthLayout:
                GridPagerFragment pagerFragment2 = new GridPagerFragment();
                pagerFragment2.setPage(position + 1, true);
                break;
        }
    }
}
