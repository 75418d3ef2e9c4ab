/*
 * Shows a month grid of days and, for a chosen day, a table of income and expense counts, totals,
 * averages, the account's starting amount and its balance. onCreate builds the helpers and DAOs,
 * and onCreateView binds the views, picks displayedMonth, attaches CalendarAdapter with fling
 * detection and posts loadTransactionsTask to a Handler. Month arrows and horizontal flings move
 * displayedMonth and call refresh(), which reloads the grid, while loadSummary() refills the day
 * table separately. Day taps, long presses and the add-record area act only when licenseManager
 * reports pro or renewal due, and otherwise show a LicenseDialog.
 */
package com.soltarex.jombudget.fragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.CalendarAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.DateRangeFormatter;
import com.soltarex.jombudget.util2.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as its own click listener for the two month arrows and the add-record area; see onClick.
 */
public class CalendarFragment extends BaseFragment implements android.view.View.OnClickListener {

    private String menuParam;
    private Bundle arguments;
    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;

    /**
     * Day in yyyy-MM-dd form whose summary is shown and that add-record uses; it starts as
     * displayedMonth's current day and changes only on a first tap of a different grid cell.
     */
    private String selectedDate;

    private TextView calendarTableTitle;
    private ScrollView calendarTable;

    private TextView calendarTableIncome;
    private TextView calendarTableExpenses;

    private TextView calendarTableCountTitle;
    private TextView calendarTableCountIncome;
    private TextView calendarTableCountExpenses;

    private TextView calendarTableAverageTitle;
    private TextView calendarTableAverageIncome;
    private TextView calendarTableAverageExpenses;

    private TextView calendarTableTotalTitle;
    private TextView calendarTableTotalIncome;
    private TextView calendarTableTotalExpenses;

    private TextView calendarTableStartingTitle;
    private TextView calendarTableStartingAmount;

    private TextView calendarTableBalanceTitle;
    private TextView calendarTableBalanceAmount;
    private TextView calendarTvCurrentDate;

    /**
     * Month shown by the grid; only its MONTH field is moved, and it is created in onCreateView
     * only when null, so the month survives a view rebuild while this fragment instance lives.
     */
    private Calendar displayedMonth;
    public Calendar displayedMonthCopy;
    public Handler handler;
    public CalendarAdapter adapter;

    public ArrayList<String> dateKeys;

    private TransactionDao transactionRepository;
    private AccountDao accountRepository;
    private LinearLayout addRecordLayout;
    private ScrollView addRecordTable;

    /**
     * Shared buffer refilled by loadTransactionsTask and handed to the adapter on each run.
     */
    private List<BudgetItem> transactions;

    /**
     * Runs on the Handler made in onCreateView, so it executes after the current main-thread work
     * finishes, not at the post call. It keeps only items whose getPayee() is "E" or "I"; in the
     * all-accounts view it rescales each amount by getExchangeRate(mainCurrency, item currency),
     * e.g. 10.0 with rate 4.2 becomes 42.0, while a rate of zero or less leaves the amount as
     * stored.
     */
    public Runnable loadTransactionsTask = new Runnable() {
        public void run() {
            // Cleared first because the same list is refilled on every post; without this each
            // refresh would append duplicates.
            transactions.clear();

            int accountId = AppState.selectedAccountId;
            StringBuilder whereString = new StringBuilder();

            // A positive AppState.selectedAccountId limits the query to that account id. Zero adds no filter,
            // so all accounts are loaded.
            if (accountId > 0)
                whereString.append("AND ac_id = '" + accountId + "' ");

            List<BudgetItem> transactionItems = transactionRepository.loadTransactions(whereString.toString());

            if (transactionItems != null && transactionItems.size() > 0) {

                for (BudgetItem listItem : transactionItems) {
                    if (listItem.getPayee().equals("E") || listItem.getPayee().equals("I")) {
                        if (accountId == 0) {
                            Float exchangeRate = licenseManager.getExchangeRate(appPreferences.getMainCurrency(), listItem.getCurrency());

                            if (exchangeRate > 0)
                                listItem.setAmount(listItem.getAmount() * exchangeRate);
                        }

                        transactions.add(listItem);
                    }
                }
            }

            adapter.setTransactions(transactions);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Fills the summary table for one day and the current account. Every cell is reset to zero
     * before the query, so a day with only expenses does not keep the income figures of the day
     * shown before it.
     */
    public void loadSummary(String selectedDate) {

        calendarTvCurrentDate.setText(selectedDate);

        LedgerEntry selectedAccount = new LedgerEntry();

        // Stays an empty entry when no account matches the selected id
        for (LedgerEntry entry : licenseManager.getAccountSummaries()) {
            // When several entries share the id, the last one wins because the loop does not stop
            // at the first match.
            if (entry.getId() == AppState.selectedAccountId)
                selectedAccount = entry;
        }

        String mainCurrency = appPreferences.getMainCurrency();
        String selectedCurrency = selectedAccount.getCurrency();
        String startingAmount = NumberUtils.formatCurrency(selectedAccount.getAmount());
        // The balance cell is built from getKind() through formatCurrencyText, while the starting
        // amount uses the numeric getAmount().
        String currentBalance = selectedAccount.getKind();

        calendarTableCountIncome.setText("0");
        calendarTableTotalIncome.setText(selectedCurrency + " 0.00");
        calendarTableAverageIncome.setText(selectedCurrency + " 0.00");

        calendarTableCountExpenses.setText("0");
        calendarTableTotalExpenses.setText(selectedCurrency + " 0.00");
        calendarTableAverageExpenses.setText(selectedCurrency + " 0.00");

        calendarTableStartingAmount.setText(selectedCurrency + " " + startingAmount);
        calendarTableBalanceAmount.setText(selectedCurrency + " " + NumberUtils.formatCurrencyText(currentBalance));

        int accountId = AppState.selectedAccountId;
        StringBuilder whereString = new StringBuilder();
        // Using the same date for both ends of BETWEEN limits rows to that single day; the date
        // string is joined directly into the query text.
        whereString.append("AND tt_ddt BETWEEN '" + selectedDate + "' AND '" + selectedDate + "' ");

        if (accountId > 0)
            whereString.append("AND ac_id = '" + accountId + "' ");

        List<BudgetItem> transactionItems = transactionRepository.loadDailySummary(whereString.toString());

        // A null or empty result counts as a day without records: the table is hidden and the
        // add-record prompt shown in its place.
        if (transactionItems != null && transactionItems.size() > 0) {
            calendarTable.setVisibility(View.VISIBLE);
            addRecordTable.setVisibility(View.GONE);
            int incomeCount = 0;
            int expenseCount = 0;
            double incomeTotal = 0;
            double expenseTotal = 0;

            for (BudgetItem listItem : transactionItems) {
                // Same conversion as loadTransactionsTask, applied only in the all-accounts view;
                // it writes the converted amount back into each returned item.
                if (accountId == 0) {
                    Float exchangeRate = licenseManager.getExchangeRate(mainCurrency, listItem.getCurrency());

                    if (exchangeRate > 0)
                        listItem.setAmount(listItem.getAmount() * exchangeRate);
                }

                // Counts add each row's getPriority() instead of 1, and rows with any other payee
                // code are skipped. Example: expense rows with priority 3 and 2 and amounts 30 and
                // 20 give count 5, total 50 and average 10.
                switch (listItem.getPayee()) {
                    case "E":
                        expenseCount += listItem.getPriority();
                        expenseTotal += listItem.getAmount();
                        break;

                    case "I":
                        incomeCount += listItem.getPriority();
                        incomeTotal += listItem.getAmount();
                        break;
                }
            }

            // A total of zero or less keeps the placeholders written above; the average is the
            // total divided by the summed count.
            if (incomeTotal > 0) {
                String incomeAverage = NumberUtils.formatCurrency(incomeTotal / incomeCount);
                String totalAmount = NumberUtils.formatCurrency(incomeTotal);
                String totalIncome = String.valueOf(incomeCount);
                calendarTableCountIncome.setText(totalIncome);
                calendarTableTotalIncome.setText(selectedCurrency + " " + totalAmount);
                calendarTableAverageIncome.setText(selectedCurrency + " " + incomeAverage);
            }

            if (expenseTotal > 0) {
                String expenseAverage = NumberUtils.formatCurrency(expenseTotal / expenseCount);
                String totalAmount = NumberUtils.formatCurrency(expenseTotal);
                String totalExpenses = String.valueOf(expenseCount);
                calendarTableCountExpenses.setText(totalExpenses);
                calendarTableTotalExpenses.setText(selectedCurrency + " " + totalAmount);
                calendarTableAverageExpenses.setText(selectedCurrency + " " + expenseAverage);
            }
        } else {
            calendarTable.setVisibility(View.GONE);
            addRecordTable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns horizontal flings on the grid into month changes. A fling drifting more than 250 px
     * vertically is ignored; otherwise it needs over 120 px of horizontal travel and a horizontal
     * speed above 200. Example: start x 500 and end x 340 give 160, so a fast right-to-left fling
     * shows the next month, and the opposite direction the previous one. onFling always returns
     * false.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                if (Math.abs(event1.getY() - event2.getY()) > 250)
                    return false;

                if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                    nextMonth();
                    refresh();
                } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    previousMonth();
                    refresh();
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Starts the flip animation on the header before moving the month; the header text itself
     * changes in refresh(). Setting MONTH to its value plus one relies on Calendar's default
     * leniency, so December (11) becomes January of the next year.
     */
    protected void nextMonth() {
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip);
        set.setTarget(currentDateText);
        set.start();
        displayedMonth.set(Calendar.MONTH, displayedMonth.get(Calendar.MONTH) + 1);
    }

    protected void previousMonth() {
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip);
        set.setTarget(currentDateText);
        set.start();
        // add() clamps the day to the new month's length, e.g. 31 March becomes the last day of
        // February.
        displayedMonth.add(Calendar.MONTH, -1);
    }

    /**
     * Reloads what depends on displayedMonth: the transaction load is only posted, while the date
     * cells are rebuilt and redrawn at once. It does not touch the day summary, so callers that
     * need it call loadSummary() afterwards.
     */
    public void refresh() {
        handler.post(loadTransactionsTask);
        adapter.buildDates();
        adapter.notifyDataSetChanged();

        // Stores the shown period in the static AppState.currentPeriod, formatted by
        // DateRangeFormatter.formatRange with argument 3.
        AppState.currentPeriod = DateRangeFormatter.formatRange(3, displayedMonth);
        currentDateText.setText(android.text.format.DateFormat.format("MMMM yyyy", displayedMonth));
    }

    private View rootView;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.calendar, container, false);
        // The activity's static floating button is hidden on this page.
        MainActivity.fab.setVisibility(View.GONE);

        addRecordLayout = (LinearLayout) rootView.findViewById(R.id.addRecordLayout);
        addRecordTable = (ScrollView) rootView.findViewById(R.id.addRecordTable);
        calendarTable = (ScrollView) rootView.findViewById(R.id.calendarTable);
        calendarTableTitle = (TextView) rootView.findViewById(R.id.calendarTableTitle);
        calendarTableIncome = (TextView) rootView.findViewById(R.id.calendarTableIncome);
        calendarTableExpenses = (TextView) rootView.findViewById(R.id.calendarTableExpenses);
        calendarTableCountTitle = (TextView) rootView.findViewById(R.id.calendarTableCountTitle);
        calendarTableCountIncome = (TextView) rootView.findViewById(R.id.calendarTableCountIncome);
        calendarTableCountExpenses = (TextView) rootView.findViewById(R.id.calendarTableCountExpenses);
        calendarTableAverageTitle = (TextView) rootView.findViewById(R.id.calendarTableAverageTitle);
        calendarTableAverageIncome = (TextView) rootView.findViewById(R.id.calendarTableAverageIncome);
        calendarTableAverageExpenses = (TextView) rootView.findViewById(R.id.calendarTableAverageExpenses);
        calendarTableTotalTitle = (TextView) rootView.findViewById(R.id.calendarTableTotalTitle);
        calendarTableTotalIncome = (TextView) rootView.findViewById(R.id.calendarTableTotalIncome);
        calendarTableTotalExpenses = (TextView) rootView.findViewById(R.id.calendarTableTotalExpenses);
        calendarTableStartingTitle = (TextView) rootView.findViewById(R.id.calendarTableStartingTitle);
        calendarTableStartingAmount = (TextView) rootView.findViewById(R.id.calendarTableStartingAmount);
        calendarTableBalanceTitle = (TextView) rootView.findViewById(R.id.calendarTableBalanceTitle);
        calendarTableBalanceAmount = (TextView) rootView.findViewById(R.id.calendarTableBalanceAmount);
        calendarTvCurrentDate = (TextView) rootView.findViewById(R.id.calendarTvCurrentDate);
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthLayout = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthLayout = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);

        if (displayedMonth == null)
            displayedMonth = Calendar.getInstance();

        // A separate clone, so later month moves on displayedMonth do not change
        // displayedMonthCopy.
        displayedMonthCopy = (Calendar) displayedMonth.clone();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The initial selected day is displayedMonth's current day, in the yyyy-MM-dd form the
        // summary query embeds.
        selectedDate = simpleDateFormat.format(displayedMonth.getTime());

        // Touches on the grid are routed to the detector so flings reach GestureListener.
        gestureDetector = new GestureDetector(new GestureListener());
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // The adapter is given displayedMonth itself, the same object that nextMonth,
        // previousMonth and refresh() work on.
        adapter = new CalendarAdapter(getActivity(), displayedMonth);

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnTouchListener(touchListener);

        // Created on the main thread inside onCreateView, so posted tasks run on the main thread
        // after the current work completes.
        handler = new Handler();
        handler.post(loadTransactionsTask);

        currentDateText.setText(android.text.format.DateFormat.format("MMMM yyyy", displayedMonth));

        // The day summary is filled at start only for pro or renewal-due licences.
        if (licenseManager.isProEnabled() || licenseManager.isRenewalDue())
            loadSummary(selectedDate);

        previousMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);
        addRecordLayout.setOnClickListener(this);

        // A first tap on a new day loads its summary and records it; a second tap on the day
        // already selected opens the add/view options. The local selectedDate shadows the field,
        // hence CalendarFragment.this for the stored value.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (licenseManager.isProEnabled() || licenseManager.isRenewalDue()) {
                    ((CalendarAdapter) parent.getAdapter()).selectView(view);
                    String selectedDate = CalendarAdapter.dates.get(position);
                    AppState.selectedCalendarDate = selectedDate;

                    if (CalendarFragment.this.selectedDate.equals(selectedDate)) {
                        showDateOptions(selectedDate);
                    } else {
                        loadSummary(selectedDate);
                        CalendarFragment.this.selectedDate = selectedDate;
                    }
                } else {
                    LicenseDialog fragment = new LicenseDialog();
                    fragment.show(getActivity().getSupportFragmentManager(), "licensePro");
                }
            }
        });

        // A long press opens the options straight away without loading the summary; both licence
        // branches behave the same. Returning true consumes the event, so the item click listener
        // does not also fire.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (licenseManager.isProEnabled()) {
                    ((CalendarAdapter) parent.getAdapter()).selectView(view);
                    AppState.selectedCalendarDate = CalendarAdapter.dates.get(position);
                    showDateOptions(AppState.selectedCalendarDate);
                } else if (licenseManager.isRenewalDue()) {
                    ((CalendarAdapter) parent.getAdapter()).selectView(view);
                    AppState.selectedCalendarDate = CalendarAdapter.dates.get(position);
                    showDateOptions(AppState.selectedCalendarDate);
                } else {
                    LicenseDialog fragment = new LicenseDialog();
                    fragment.show(getActivity().getSupportFragmentManager(), "licensePro");
                }
                return true;
            }
        });

        updateHeader();
        return rootView;
    }

    /**
     * Offers two choices for a day: index 0 opens TransactionActivity for that date, any other
     * index opens TransactionListActivity with the date range, the current account id and the type
     * filter "E','I". Both start with request code 100, which onActivityResult uses to reload.
     */
    public void showDateOptions(String selectedDate) {
        final String date = selectedDate;
        final CharSequence[] items = {getString(R.string.add_transaction), getString(R.string.view_transaction)};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(licenseManager.getString(R.string.selection));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_DATE_FROM_PARAM", date);
                    bundle.putString("KEY_DATE_TO_PARAM", date);
                    openTransaction(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_DATE_FROM_PARAM", date);
                    bundle.putString("KEY_DATE_TO_PARAM", date);
                    bundle.putString("KEY_FAB_PARAM", "REMOVE");
                    bundle.putString("KEY_ACCOUNT_PARAM", String.valueOf(AppState.selectedAccountId));
                    bundle.putString("KEY_TYPE_TRANS_PARAM", "E','I");
                    openTransactionList(bundle);
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void openTransactionList(Bundle arguments) {
        Intent intent = new Intent(getActivity(), TransactionListActivity.class);
        intent.putExtras(arguments);
        startActivityForResult(intent, 100);
    }

    private void openTransaction(Bundle arguments) {
        Intent intent = new Intent(getActivity(), TransactionActivity.class);
        intent.putExtras(arguments);
        startActivityForResult(intent, 100);
    }

    /**
     * Any result for request code 100 reloads the grid and then the summary for selectedDate;
     * resultCode is not checked, so a cancelled screen also triggers the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            refresh();
            loadSummary(selectedDate);
        }
    }

    /**
     * Builds the helpers and DAOs before onCreateView uses them, and enables the options menu so
     * onPrepareOptionsMenu runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = new AppPreferences(getActivity());
        licenseManager = new AppHelper(getActivity());
        transactionRepository = new TransactionDao(getActivity());
        accountRepository = new AccountDao(getActivity());

        dateKeys = new ArrayList<>();
        transactions = new ArrayList<BudgetItem>();
        appPreferences = new AppPreferences(getActivity());

        arguments = getArguments();

        // Arguments are optional; without them menuParam stays null.
        if (arguments != null) {
            menuParam = arguments.getString("KEY_MENU_PARAM");
        }

        setHasOptionsMenu(true);
    }

    /**
     * Shows only the account item among the host's menu items; each id must exist in the inflated
     * menu, since findItem returns null for a missing one and setVisible would then throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_account).setVisible(true);
        menu.findItem(R.id.action_interval).setVisible(false);
        menu.findItem(R.id.action_account2).setVisible(false);
        menu.findItem(R.id.action_interval2).setVisible(false);
        menu.findItem(R.id.action_gridlist).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The account item opens the account dialog; every item still goes on to the superclass.
        if (item.getItemId() == R.id.action_account)
            showAccountDialog();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts to an account selection in order: the header updates first, then the grid reloads,
     * then, when the licence allows, the summary for the kept selectedDate is recomputed for the
     * new account.
     */
    @Override
    public void onAccountSelected() {
        updateHeader();
        refresh();

        if (licenseManager.isProEnabled() || licenseManager.isRenewalDue()) {
            loadSummary(selectedDate);
        }
    }

    /**
     * Arrows move the month and reload the grid but keep the summary of selectedDate; the
     * add-record area opens TransactionActivity for selectedDate, which is the last day tapped or
     * the initial day.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previousMonthLayout:
                previousMonth();
                refresh();
                break;
            case R.id.nextMonthLayout:
                nextMonth();
                refresh();
                break;
            case R.id.addRecordLayout:
                if (licenseManager.isProEnabled() || licenseManager.isRenewalDue()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_DATE_FROM_PARAM", selectedDate);
                    bundle.putString("KEY_DATE_TO_PARAM", selectedDate);
                    openTransaction(bundle);
                } else {
                    LicenseDialog fragment = new LicenseDialog();
                    fragment.show(getActivity().getSupportFragmentManager(), "licensePro");
                }
                break;
        }
    }
}
