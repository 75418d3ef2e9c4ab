/*
 * Builds the home summary page for one date range. onCreate creates the DAOs and reads the pager
 * position and date array. onCreateView binds the views and starts SummaryLoadTask, which posts
 * loadSummary to the UI thread and then attaches the adapter. loadSummary fills summaryItems
 * through filter strings that start with "AND". When no start date is set, it resolves the range
 * into the shared dateArgs. Taps on rows open filtered lists or the recurring dialog, and each
 * first checks that some row matches. Activities started with request code 100 reload the current
 * account and pager when they return.
 */
package com.soltarex.jombudget.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.SummaryAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.BudgetDao;
import com.soltarex.jombudget.dao.RecurringTransactionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.RecurringDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.Adjustment;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LineItem;
import com.soltarex.jombudget.model.Note;
import com.soltarex.jombudget.model.Product;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.model.Transfer;
import com.soltarex.jombudget.model.TypedRecord;
import com.soltarex.jombudget.pager.CalendarPagerFragment;
import com.soltarex.jombudget.tutorial.TutorialHelper;
import com.soltarex.jombudget.tutorial.TutorialSequence;
import com.soltarex.jombudget.tutorial.TutorialTarget;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.util2.PercentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary page for one pager position. Rows go into summaryItems in a fixed order: balance summary
 * (LineItem), budget (Transfer), recurring counts (Note), footer (Adjustment).
 */
public class HomeSummaryFragment extends BaseFragment2
        implements View.OnClickListener, RecurringDialog.RecurringSelectListener {

    private RecyclerView recyclerView;
    private View rootView;
    /**
     * The single row list for this page, handed to SummaryAdapter in setupAdapter. loadSummary
     * clears and refills this same list, so onRecurringSelected refreshes with
     * notifyDataSetChanged and does not build a new adapter.
     */
    private List<TypedRecord> summaryItems;
    /**
     * Null until the first SummaryLoadTask reaches onLoaded while the fragment is still added.
     */
    private SummaryAdapter adapter;
    private TransactionDao transactionDao;
    private BudgetDao budgetDao;
    private RecurringTransactionDao recurringDao;
    private AccountDao accountDao;
    /**
     * Collects the first-run tutorial target from showStartTutorial and is also given to the
     * adapter.
     */
    private TutorialHelper tutorialHelper;
    private FloatingActionButton fab;
    /**
     * Pager position read from ARG_POS. The month buttons ask the pager for the page one before or
     * one after it.
     */
    private int monthPosition;
    /**
     * Set only when showStartTutorial actually shows the first-run tutorial. onCreateView then
     * chains the add-expense tutorial.
     */
    private boolean tutorialStarted = false;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. State arrives
     * through the arguments that newInstance sets.
     */
    public HomeSummaryFragment() {

    }

    /**
     * dateRange is indexed up to [3]: from, to, display label, saved interval. Callers must pass
     * at least four entries.
     */
    public static HomeSummaryFragment newInstance(int position, String[] dateRange) {
        HomeSummaryFragment fragment = new HomeSummaryFragment();
        Bundle args = new Bundle();
        // onCreate reads these keys back, so both places must use the same strings.
        args.putInt("ARG_POS", position);
        args.putStringArray("ARG_DATE", dateRange);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the expense list for the budget row's categories, limited to the current range and
     * account.
     */
    private void openTransactionList(Transfer budget) {
        // An id of 0 or below adds no account clause, so the check then covers every account.
        int accountId = AppState.selectedAccountId;
        Bundle transferData = new Bundle();
        // The unit carries the budget's category list. The bundle and the IN clause below both use
        // it.
        transferData.putString("A_TRANSACTION_PARAM_KEY", budget.getUnit());
        transferData.putString("KEY_DATE_FROM_PARAM", dateArgs[0]);
        transferData.putString("KEY_DATE_TO_PARAM", dateArgs[1]);
        transferData.putString("KEY_FAB_PARAM", "REMOVE");
        transferData.putString("KEY_TYPE_TRANS_PARAM", "E");
        transferData.putString("KEY_ACCOUNT_PARAM", String.valueOf(accountId));

        StringBuilder builder = new StringBuilder();

        // The unit is the category list of the last budget read in addBudgetRow, placed inside IN
        // (...).
        builder.append("AND tt_category IN (" + budget.getUnit() + ") ");

        // Without a start date no date clause is added, so the check spans all dates.
        if ((dateArgs[0] != null && !dateArgs[0].isEmpty())){
            builder.append("AND tt_ddt BETWEEN '" + dateArgs[0] + "' AND '" + dateArgs[1] + "' ");
        }

        if(accountId > 0){
            builder.append("AND ac_id = '" + accountId + "' ");
        }

        // transactionType is fixed to "E" here, so the type clause is always added.
        String transactionType = "E";

        if(transactionType != null && !transactionType.isEmpty()){
            builder.append("AND tt_type = 'E' ");
        }

        List<BudgetItem> trans = transactionDao.loadTransactions(builder.toString());

        // This query only checks whether anything matches. The list activity gets transferData,
        // not this clause. With no match an info dialog is shown instead of an empty list.
        if (trans != null && trans.size() > 0) {
            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtras(transferData);
            // Request code 100 makes onActivityResult reload the current account.
            startActivityForResult(intent, 100);
        }
        else {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.info))
                    .setMessage(getString(R.string.budget_no_record))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(android.R.string.yes, null)
                    .show();
        }
    }

    /**
     * Called from onLoaded after the rows exist. setupAdapterListener needs the adapter created
     * just above. The final notify makes the list draw the rows that loadSummary has already
     * placed in summaryItems.
     */
    private void setupAdapter() {
        adapter = new SummaryAdapter(summaryItems, tutorialHelper, appHelper);
        recyclerView.setAdapter(adapter);
        setupAdapterListener();
        adapter.notifyDataSetChanged();
    }

    private void showStartTutorial() {
        // Tutorial slot 2 is switched off before the target is added, so later views of this
        // fragment skip it. tutorialStarted then chains the add-expense tutorial in onCreateView.
        if (settingsHelper.isTutorialEnabled(2)) {
            settingsHelper.setTutorialEnabled(2, false);
            tutorialStarted = true;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_airplane);

            // The rect is twice the icon's intrinsic size, with its top-left corner at the screen
            // centre. For example, a 24x24 icon on a 1080x1920 display gives 540,960 to 588,1008.
            Rect bounds = new Rect(0, 0, icon.getIntrinsicWidth() * 2, icon.getIntrinsicHeight() * 2);
            bounds.offset(display.getWidth() / 2, display.getHeight() / 2);

            tutorialHelper.addTarget(TutorialTarget.forBounds(bounds, appHelper.resolveString(R.string.tutorial_startedT)
                            , appHelper.resolveString(R.string.tutorial_startedD))
                            .icon(icon)
                            .id(1)
            );
        }
    }

    private void showAddExpenseTutorial() {
        // Uses fab, so it must run after bindViews.
        TutorialSequence.showFor(getActivity(), TutorialTarget.forView(fab, appHelper.resolveString(R.string.tutorial_add_expenses_title)
                , appHelper.resolveString(R.string.tutorial_add_expenses_action))
                .backgroundColor(R.color.colorBlueDark)
                .targetColor(R.color.colorOrange)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false),
                new TutorialSequence.TutorialSequenceListener() {
                    // Tapping the highlighted fab opens the editor with KEY_ADD_PARAM "E" and
                    // request code 100, so returning from it reloads the account.
                    @Override
                    public void onTargetClick(TutorialSequence sequence) {
                        super.onTargetClick(sequence);
                        Bundle params = new Bundle();
                        params.putString("KEY_ADD_PARAM", "E");
                        openTransactionEditor(params);
                    }

                    // Dismissing the tutorial does nothing further.
                    @Override
                    public void onTargetDismissed(TutorialSequence sequence, boolean canceled) {
                    }
        });
    }

    /**
     * The view id decides the action for summary and recurring taps. Budget taps use the position
     * instead.
     */
    private void setupAdapterListener() {
        adapter.setClickListener(new SummaryAdapter.SummaryClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The income and expense areas open lists typed "I" and "E". A tap on any other
                // view passes every branch and does nothing.
                if(view.getId() == R.id.incomeLayout){
                    openTransactions("I");
                }
                else if(view.getId() == R.id.expenseLayout){
                    openTransactions("E");
                }
                else if (view.getId() == R.id.recurringPending) {
                    // 0 selects the pending count.
                    openRecurringDialog(0); // currently 1 is approve and 0 is pending
                }
                else if (view.getId() == R.id.recurringApproved) {
                    // 1 selects approved, which covers status 1 and 2.
                    openRecurringDialog(1); // currently 1 is approve and 0 is pending
                }
            }

            @Override
            public void onBudgetClick(View view, int position) {
                // The cast holds only while the budget Transfer sits at the tapped position.
                // loadSummary adds it second.
                Transfer budget = (Transfer) summaryItems.get(position);
                openTransactionList(budget);
            }
        });
    }

    /**
     * Rebuilds every row. The opening balance is everything before dateFrom. Period totals cover
     * the range. The balance shown is the two combined.
     */
    private void loadSummary() {
        String dateFrom = dateArgs[0];
        String dateTo = dateArgs[1];
        int account = AppState.selectedAccountId;
        // The interval decides below how an open-ended range is resolved. Value 6 is handled apart
        // from the others.
        int timeInterval = settingsHelper.getInterval();

        // The sums start at zero, so a query with no rows leaves income, expense and balance at 0.
        Double income = 0.0;
        Double expense = 0.0;
        Double balance = 0.0;
        Float conversionRate = 0.0f;

        // Cleared first, so a refresh replaces rows instead of appending. This is the same list
        // setupAdapter passed to the adapter.
        summaryItems.clear();

        StringBuilder builder = new StringBuilder();
        // Carry-forward query: all transactions dated before the range start.
        builder.append("AND tt_ddt < '" + dateFrom + "' ");

        String currencySymbol = "";
        String defaultCurrencyCode = "";

        // With a positive account the account's own symbol is used and amounts are summed as
        // stored. Otherwise the default currency symbol and code come from settings, and each
        // amount is converted.
        if(account > 0){
            // With one account selected, its currency symbol labels every figure and
            // defaultCurrencyCode stays empty.
            currencySymbol = accountDao.getAccount(account).getCurrency();

            builder.append("AND ac_id = '" + account + "' ");
        }
        else{
            currencySymbol = settingsHelper.getCurrencySymbol();
            defaultCurrencyCode = settingsHelper.getCurrencyDefaultCode();
        }

        List<BudgetItem> trans = transactionDao.loadInOutSummary(builder.toString());

        if(trans.size() > 0){
            for(BudgetItem t: trans){
                if(account != 0){
                    // The payee holds the type tag. "I" rows add to income and "E" rows add to
                    // expense. Rows with any other tag are left out of both sums.
                    if(t.getPayee().equals("I")){
                        income += t.getAmount();
                    }
                    else
                    if(t.getPayee().equals("E")){
                        expense += t.getAmount();
                    }
                }
                else{
                    // A rate of 0 or less leaves the amount unconverted. Only payee "I" and "E"
                    // rows are added; anything else is ignored.
                    conversionRate = appHelper.getExchangeRate(defaultCurrencyCode, t.getCurrency());
                    if(conversionRate > 0.0F){
                        // The amount is converted in place before it is summed. For example, 10 at
                        // a rate of 4.2 adds 42.
                        t.setAmount(t.getAmount() * conversionRate);
                    }

                    if(t.getPayee().equals("I")){
                        income += t.getAmount();
                    }
                    else
                    if(t.getPayee().equals("E")){
                        expense += t.getAmount();
                    }
                }
            }
        }

        // Example: earlier income 500 and expense 200 give an opening balance of 300.
        balance = income - expense;

        // Second filter, for the period itself. At this point it holds only the account clause.
        StringBuilder builderIO = new StringBuilder();

        if(account > 0){
            builderIO.append("AND ac_id = '" + account + "' ");
        }

        // With a start date the range is fixed and month paging is shown. Otherwise the interval's
        // span is used and paging is hidden.
        if (dateFrom != null && !dateFrom.isEmpty()) {
            builderIO.append("AND tt_ddt BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");
            previousMonthButton.setVisibility(View.VISIBLE);
            nextMonthButton.setVisibility(View.VISIBLE);
        }
        else {
            String[] dates = new String[0];

            // Interval 6 takes its range from the helper. Other intervals derive it from the
            // stored date span, and only the last returned row's labels are kept.
            if (timeInterval == 6) {
                // The returned array is read as from, to and label through dates[0] to dates[2]
                // below.
                dates = appHelper.getDateRangeLabels(timeInterval, 0, 0);
                builderIO.append("AND tt_ddt BETWEEN '" + dates[0] + "' AND '" + dates[1] + "' ");
            }
            else {
                // builderIO still holds only the account clause here, so loadDateRange covers
                // every date for the account, or for all accounts.
                List<BudgetItem> dateRangeList = transactionDao.loadDateRange(builderIO.toString());
                for (BudgetItem c : dateRangeList) {
                    dates = appHelper.getDateRangeLabels(timeInterval, c.getStartTime(), c.getEndTime());
                }
            }

            // This writes back into the shared dateArgs. addBudgetRow, loadRecurringRows and
            // later taps read these resolved dates. The locals dateFrom and dateTo keep the old
            // values.
            dateArgs[0] = dates[0];
            dateArgs[1] = dates[1];
            dateArgs[2] = dates[2];
            previousMonthButton.setVisibility(View.GONE);
            nextMonthButton.setVisibility(View.GONE);
        }

        Double incomeIO = 0.0;
        Double expenseIO = 0.0;
        Float conversionRateIO = 0.0f;

        // Same summing and conversion rules as the opening-balance loop above, now applied to the
        // rows inside the period.
        List<BudgetItem> trans_io = transactionDao.loadInOutSummary(builderIO.toString());

        if(trans_io.size() > 0){
            for(BudgetItem t: trans_io){
                if(account != 0){
                    if(t.getPayee().equals("I")){
                        incomeIO += t.getAmount();
                    }
                    else
                    if(t.getPayee().equals("E")){
                        expenseIO += t.getAmount();
                    }
                }
                else{
                    conversionRateIO = appHelper.getExchangeRate(defaultCurrencyCode, t.getCurrency());
                    if(conversionRateIO > 0){
                        t.setAmount(t.getAmount() * conversionRateIO);
                    }

                    if(t.getPayee().equals("I")){
                        incomeIO += t.getAmount();
                    }
                    else
                    if(t.getPayee().equals("E")){
                        expenseIO += t.getAmount();
                    }
                }
            }
        }

        // In the resolved branch this is the label from getDateRangeLabels. Otherwise it is the
        // label passed to newInstance.
        currentDateText.setText(dateArgs[2]);
        // Example: opening 300, then period income 100 and expense 150, gives 250.
        double bal = balance + incomeIO - expenseIO;

        String totalAmount = currencySymbol + " " + NumberUtils.formatCurrency(bal);
        String totalSpent = currencySymbol + " " + NumberUtils.formatCurrency(expenseIO);
        String totalIncome = currencySymbol + " " + NumberUtils.formatCurrency(incomeIO);
        // totalBalance is the opening balance before the range, not the final figure bal.
        String totalBalance = currencySymbol + " " + NumberUtils.formatCurrency(balance);

        // Capped at 100. No lower bound is applied here.
        int percentBalance = 100 - appHelper.calculatePercent(bal, incomeIO);
        // For example, a calculatePercent result of 40 gives 60. A result of -10 gives 110, which
        // is cut to 100.
        if (percentBalance > 100) {
            percentBalance = 100;
        }

        int color1 = appHelper.resolveColor(R.color.colorRed);
        int color2 = appHelper.resolveColor(R.color.color29);
        int colorCode;

        // LineItem fields carry display text. Code is the final balance, label the period expense,
        // description the period income, unit the opening balance, count the percentage and rank
        // the colour.
        LineItem summaryItem = new LineItem();
        summaryItem.setCode(totalAmount);
        summaryItem.setLabel(totalSpent);
        summaryItem.setDescription(totalIncome);
        summaryItem.setUnit(totalBalance);
        summaryItem.setCount(percentBalance);

        // Zero or positive uses color29, negative uses red.
        if (bal >= 0) {
            colorCode = color2;
            summaryItem.setRank(colorCode);
        }
        else {
            colorCode = color1;
            summaryItem.setRank(colorCode);
        }

        // Must be added first. The budget row follows, then recurring counts, then the footer.
        summaryItems.add(summaryItem);

        // These three append in turn after the balance row. This keeps the row order fixed for the
        // adapter and for the cast in onBudgetClick.
        addBudgetRow(currencySymbol);
        loadRecurringRows();
        addFooter();
    }

    /**
     * Counts recurring entries in the range. Pending is status 0. Approved is status 1 or 2; 2 is
     * set once an entry has been inserted as a transaction.
     */
    private void loadRecurringRows() {
        // Reads dateArgs after loadSummary may have resolved them, so an open-ended range uses the
        // computed dates.
        String dateFrom = dateArgs[0];
        String dateTo = dateArgs[1];
        int account = AppState.selectedAccountId;

        int statusPending = 0;
        int statusApproved = 1; //or 2

        String where = null;

        StringBuilder builder0 = new StringBuilder();

        builder0.append("AND RT_DDT BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");

        if(account > 0){
            builder0.append("AND ac_id = '" + account + "' ");
        }

        builder0.append("AND RT_STATUS = '" + statusPending + "'");

        where = builder0.toString();

        // The pending and approved counts come from two separate queries that share the date and
        // account clauses.
        int itemsPending = recurringDao.countRecurringTransactions(where);

        StringBuilder builder1 = new StringBuilder();

        builder1.append("AND RT_DDT BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");

        if(account > 0){
            builder1.append("AND ac_id = '" + account + "' ");
        }

        // The parentheses keep the OR on status alone. Without them, a status 2 row would match
        // whatever its date or account.
        builder1.append("AND (RT_STATUS = '" + statusApproved + "' OR ");
        builder1.append("RT_STATUS = '2')");

        where = builder1.toString();

        int itemsApproved = recurringDao.countRecurringTransactions(where);

        // The text holds the pending count, the reference holds the approved count.
        Note noteItem = new Note();
        noteItem.setText(String.valueOf(itemsPending));
        noteItem.setReference(String.valueOf(itemsApproved));

        // Added third, after the budget row and before the footer.
        summaryItems.add(noteItem);
    }

    private void addFooter() {
        // The footer row is an Adjustment with no values set.
        Adjustment footerItem = new Adjustment();
        summaryItems.add(footerItem);
    }

    /**
     * loadSummary sets currentDateText and the month button visibility, so this must run before
     * the load task posts it. showFab and the add-expense tutorial also need fab.
     */
    private void bindViews() {
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthButton = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthButton = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_summary);

        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    /**
     * Sums every budget (filtered by interval when one is saved) against expenses in its
     * categories for the range.
     */
    private void addBudgetRow(String currencySymbol) {

        // Only used in the all-accounts branch below.
        String defaultCurrencyCode = settingsHelper.getCurrencyDefaultCode();
        String dateFrom = dateArgs[0];
        String dateTo = dateArgs[1];
        int account = AppState.selectedAccountId;
        // dateArgs[3] is the saved interval passed in through newInstance.
        int savedTimeInterval = 0;

        // When non-empty, dateArgs[3] must parse as an int, or parseInt throws.
        if(dateArgs[3] != null && !dateArgs[3].isEmpty()){
            savedTimeInterval = Integer.parseInt(dateArgs[3]);
        }

        Float conversionRateIO = 0.0F;
        String selectedBtnLabel = "";
        String percentBalance = "";

        Double totalBudget = 0.0;
        Double totalSpent = 0.0;

        StringBuilder builder = new StringBuilder();

        // Saved interval 0 means no bg_time filter. Any other value goes through toIntervalCode.
        if(savedTimeInterval > 0){
            // For example, a saved interval of 5 filters on bg_time '3'. A saved interval of 1 or
            // 6 maps to 0, which still adds a bg_time '0' clause.
            builder.append("AND bg_time = '" + toIntervalCode(savedTimeInterval) + "' ");
        }
        List<Product> prod = budgetDao.getBudgets(builder.toString());

        if(prod != null && !prod.isEmpty()){
            for(Product p : prod){
                // Every matching budget adds to one total, so the row shows the sum of all
                // budgets.
                totalBudget += p.getPrice();
                // Overwritten on each pass, so the row keeps the last budget's category list.
                selectedBtnLabel = p.getSize();

                StringBuilder builder1 = new StringBuilder();

                // Each budget queries its own category list. A category listed in two budgets has
                // its expenses counted once for each budget.
                builder1.append("AND tt_category IN (" + p.getSize() + ") ");
                builder1.append("AND tt_ddt BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");

                if(account > 0){
                    builder1.append("AND ac_id = '" + account + "' ");
                }

                List<BudgetItem> transactions = transactionDao.loadInOutSummary(builder1.toString());

                // Only payee "E" rows count as spent. Conversion follows the same all-accounts
                // rule as loadSummary.
                for (BudgetItem t : transactions){
                    if(t.getPayee().equals("E")){
                        if (account != 0) {
                            totalSpent += t.getAmount();
                        }
                        else {
                            conversionRateIO = appHelper.getExchangeRate(defaultCurrencyCode, t.getCurrency());
                            if(conversionRateIO > 0.0F){
                                t.setAmount(t.getAmount() * conversionRateIO);
                            }
                            totalSpent += t.getAmount();
                        }
                    }
                }
            }
        }

        // A zero budget shows "0.0%" rather than dividing.
        if(totalBudget > 0) {
            // Reached only with a positive budget. The result is formatted like an amount and
            // followed by a percent sign.
            double percent = PercentUtils.percentOf(totalSpent, totalBudget);
            percentBalance = NumberUtils.formatCurrency(percent) + "%";
        }
        else {
            percentBalance = "0.0%";
        }

        int color4 = appHelper.resolveColor(R.color.colorRed);
        int color5 = appHelper.resolveColor(R.color.tab3);
        int color6 = appHelper.resolveColor(R.color.colorOrange);
        int color7 = 0;

        double pc = PercentUtils.percentOf(totalSpent, totalBudget);

        // 90 to 100 percent inclusive is orange, even when spent equals budget. Outside that
        // range, red unless budget still exceeds spent. Example: budget 500, spent 460 gives 92%,
        // orange.
        if (pc >= 90 && pc <= 100) {
            color7 = color6;
        }
        else {
            // For example, a budget of 500 with 300 spent gives 60% and tab3. A budget of 300 with
            // 350 spent gives about 117% and red.
            color7 = totalBudget > totalSpent ? color5 : color4;
        }

        double diff = totalBudget - totalSpent;
        String diffString;

        // Example: budget 300, spent 350 gives diff -50, shown as 50 with the "over" text.
        if (diff < 0) {
            diffString = " " + appHelper.resolveString(R.string.over);
        }
        else {
            diffString = " " + appHelper.resolveString(R.string.remains);
        }

        // Transfer fields carry display values. Count is the colour, amount the budget, rate the
        // amount spent and code the percentage text. Notes holds the over or remains word, name
        // the absolute difference, label the spent text and memo the budget text. Unit holds the
        // category list that onBudgetClick reads.
        Transfer transferItem = new Transfer();
        transferItem.setCount(color7); // int

        transferItem.setAmount(totalBudget);
        transferItem.setRate(totalSpent);

        transferItem.setCode(percentBalance); // string

        transferItem.setNotes(diffString);
        transferItem.setName(currencySymbol + " " + NumberUtils.formatCurrency(Math.abs(diff)));
        transferItem.setLabel(currencySymbol + " " + NumberUtils.formatCurrency(totalSpent));
        transferItem.setMemo(currencySymbol + " " + NumberUtils.formatCurrency(totalBudget));
        transferItem.setUnit(selectedBtnLabel);

        summaryItems.add(transferItem);
    }

    /**
     * Hides the activity's shared button so only this fragment's fab is visible.
     */
    private void showFab() {
        // MainActivity.fab is read as a static field, so the activity must have set it before this
        // view is created.
        MainActivity.fab.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the income or expense list for the current range and account, but only if such a
     * transaction exists.
     */
    private void openTransactions(String trType) {
        Bundle params = new Bundle();
        params.putString("KEY_DATE_FROM_PARAM", dateArgs[0]);
        params.putString("KEY_DATE_TO_PARAM", dateArgs[1]);
        params.putString("KEY_FAB_PARAM", "REMOVE");

        String transactionType = "";
        // Any type other than "I" falls back to "E".
        if(trType.equals("I")){
            transactionType = "I";
        }
        else if(trType.equals("E")){
            transactionType = "E";
        }
        else {
            transactionType = "E";
        }

        params.putString("KEY_TYPE_TRANS_PARAM", transactionType);
        params.putString("KEY_ACCOUNT_PARAM", String.valueOf(AppState.selectedAccountId));
        // The saved interval is sent as text. openTransactionList sends no interval.
        params.putString("KEY_PARAM_INTERVAL", dateArgs[3]);

        StringBuilder builder = new StringBuilder();

        List<BudgetItem> transactions;

        if(dateArgs[0] != null && !dateArgs[0].isEmpty()){
            builder.append("AND tt_ddt BETWEEN '" + dateArgs[0] + "' AND '" + dateArgs[1] + "' ");
        }

        if(AppState.selectedAccountId > 0){
            builder.append("AND ac_id = '" + AppState.selectedAccountId + "' ");
        }

        // Transfers are counted too: tt_inout '0' with expenses, '1' with income.
        if(transactionType != null && !transactionType.isEmpty()){
            if(transactionType.equals("E")){
                builder.append("AND ((tt_type = 'T' ");
                builder.append("AND tt_inout = '0') ");
                builder.append("OR tt_type = '" + transactionType + "') ");
            }
            else
            if(transactionType.equals("I")){
                builder.append("AND ((tt_type = 'T' ");
                builder.append("AND tt_inout = '1') ");
                builder.append("OR tt_type = '" + transactionType + "') ");
            }
        }

        // Existence check only; the activity receives params. With no rows a toast is shown
        // instead.
        transactions = transactionDao.loadTransactions(builder.toString());

        if (transactions != null && transactions.size() > 0) {
            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtras(params);
            // Request code 100 makes onActivityResult reload on return.
            startActivityForResult(intent, 100);
        }
        else {
            appHelper.showShortToast(appHelper.resolveString(R.string.no_data_found));
        }
    }

    /**
     * The adapter is attached later, in setupAdapter, once the rows are loaded.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Opens the recurring dialog only if at least one entry matches the type, range and account.
     */
    private void openRecurringDialog(int type) {

        // Type 0 asks for pending entries and any positive type asks for approved ones. The value
        // also reaches the dialog as PARAM_KEY.
        int key = type;
        int account = AppState.selectedAccountId;

        Bundle transactionParams = new Bundle();
        transactionParams.putInt("PARAM_KEY", key);
        transactionParams.putInt("ACCOUNT_PARAM_KEY", account);

        // The dates are added only when both are non-null. The same test guards the date clause
        // below.
        if(dateArgs[0] != null && dateArgs[1] != null){
            transactionParams.putString("KEY_DATE_FROM_PARAM", dateArgs[0]);
            transactionParams.putString("KEY_DATE_TO_PARAM", dateArgs[1]);
        }

        StringBuilder builder = new StringBuilder();

        if (dateArgs[0] != null && dateArgs[1] != null) {
            builder.append("AND RT_DDT BETWEEN '" + dateArgs[0] + "' AND '" + dateArgs[1] + "' ");
        }

        if (account > 0) {
            builder.append("AND ac_id = '" + account + "' ");
        }

        // Any positive type is treated as approved (status 1 or 2). Otherwise the status must
        // equal key.
        if (type > 0) {
            builder.append("AND (RT_STATUS = '" + 1 + "' OR ");
            builder.append("RT_STATUS = '2')");
        }
        else {
            builder.append("AND RT_STATUS = '" + key + "'");
        }

        if (recurringDao.countRecurringTransactions(builder.toString()) > 0 ) {
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            RecurringDialog recurringDialog = new RecurringDialog();
            // This fragment becomes the target with request code 303. It implements
            // RecurringSelectListener, whose onRecurringSelected inserts the chosen entry.
            recurringDialog.setTargetFragment(HomeSummaryFragment.this, 303);
            recurringDialog.setArguments(transactionParams);
            recurringDialog.show(fm, "recurringDialog");
        }
        else {
            appHelper.showShortToast(getString(R.string.no_record_recurring));
        }
    }

    /**
     * Maps a saved interval to the bg_time code: 2 to 1, 3 to 2, 4 to 4, 5 to 3. Any other value,
     * including 1 and 6, gives 0.
     */
    private int toIntervalCode(int savedInterval) {
        int selectedInterval = 0;

        switch (savedInterval) {
            case 2 :
                selectedInterval = 1;
                break;

            case 3 :
                selectedInterval = 2;
                break;

            case 4 :
                selectedInterval = 4;
                break;

            case 5 :
                selectedInterval = 3;
                break;

            default :
                selectedInterval = 0;
                break;
        }

        return selectedInterval;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setup views
        rootView = inflater.inflate(R.layout.summary_recycler, container, false);
        // Must run before the add-expense check, because it sets tutorialStarted. bindViews must
        // precede showFab and showAddExpenseTutorial, which both use fab.
        showStartTutorial();
        bindViews();
        showFab();
        setupRecyclerView();
        // The adapter is created only when this task finishes, in onLoaded.
        new SummaryLoadTask().execute();
        // Chained only when the first-run tutorial was shown earlier in this same call.
        if (tutorialStarted) {
            showAddExpenseTutorial();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the editor and the list activities use 100. resultCode is not checked, so returning
        // by any path reloads.
        if (requestCode == 100) {
            ((MainActivity) getActivity()).loadCurrentAccount();
            new CalendarPagerFragment().reloadAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything the view code and the load task use is created here, before onCreateView
        // runs.
        appHelper = new AppHelper(getActivity());
        tutorialHelper = new TutorialHelper(getActivity());
        settingsHelper = new AppPreferences(getActivity());
        transactionDao = new TransactionDao(getActivity());
        recurringDao = new RecurringTransactionDao(getActivity());
        budgetDao = new BudgetDao(getActivity());
        accountDao = new AccountDao(getActivity());
        summaryItems = new ArrayList<>();

        // Without arguments dateArgs is never set. newInstance always supplies it.
        if (getArguments() != null) {
            monthPosition = getArguments().getInt("ARG_POS");
            dateArgs = getArguments().getStringArray("ARG_DATE");
        }
    }

    @Override
    public void onRecurringSelected(RecurringEntry recurring) {
        BudgetItem transaction = new BudgetItem();

        // Same pairing as the add-income screen: the recurring entry's account id goes to
        // setCategoryId and its category id goes to setType.
        transaction.setCategoryId(recurring.getAccountId()); // account
        transaction.setType(recurring.getCategoryId()); // category
        transaction.setAmount(recurring.getAmount()); // amount
        transaction.setMemo(recurring.getMemo()); // memo
        transaction.setPayee(recurring.getPayee()); // payee

        // The new transaction is dated now, not at the recurring entry's own date.
        transaction.setCreatedAt(System.currentTimeMillis());
        transaction.setUpdatedAt(System.currentTimeMillis());
        transaction.setColor(appHelper.formatIsoDate(System.currentTimeMillis()));
        transaction.setSortOrder(recurring.getSortOrder());

        // The entry is marked 2 only after the insert reports a new row. A failed insert leaves it
        // pending and skips the refresh.
        if(transactionDao.insert(transaction) > 0) {
            recurring.setStatus(2);
            recurring.setUpdatedAt(System.currentTimeMillis());
            recurringDao.updateRecurringTransaction(recurring);

            String text = getString(R.string.recurringInsertSuccess, recurring.getTitle());
            appHelper.showShortToast(text);

            // Rebuilds the rows so the recurring counts and totals include the new transaction.
            loadSummary();
            // The adapter exists here, because the recurring dialog can only be opened from rows
            // the adapter shows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 100 makes onActivityResult reload when the editor returns.
     */
    public void openTransactionEditor(Bundle params) {
        Intent intent = new Intent(getActivity(), TransactionActivity.class);
        intent.putExtras(params);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousMonthLayout:
                // Paging is relative to this fragment's position. The buttons are hidden when no
                // start date is set.
                new CalendarPagerFragment().setPage(monthPosition - 1, true);
                break;

            case R.id.nextMonthLayout:
                new CalendarPagerFragment().setPage(monthPosition + 1, true);
                break;

            case R.id.fab_summary:
                // The fab opens the editor with an empty bundle. The tutorial path passes
                // KEY_ADD_PARAM "E".
                openTransactionEditor(new Bundle());
                break;
        }
    }

    /**
     * Only hands loadSummary to the UI thread and then attaches the adapter in onPostExecute. The
     * background thread itself reads no data.
     */
    public class SummaryLoadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Integer doInBackground(String... params) {
            // 0 reports that posting failed, and onLoaded shows the failure toast for it.
            int valid = 0;

            // valid becomes 1 once the load is posted. It does not cover an exception thrown
            // inside loadSummary itself.
            try {
                // the summary touches views, so it is built on the UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Queued on the main thread before doInBackground returns, so it runs
                        // ahead of onPostExecute and the rows exist before setupAdapter.
                        loadSummary();
                    }
                });
                valid = 1;
            }
            catch (Exception ex) {}

            return valid;
        }

        @Override
        protected void onPostExecute(Integer valid) {
            onLoaded(valid);
        }

        protected void onLoaded(Integer valid) {
            if (valid == 1) {
                // If the fragment was removed while the task ran, no adapter is built.
                if (HomeSummaryFragment.this.isAdded()) {
                    setupAdapter();
                }
            }
            else {
                // Reached when posting failed, for example when no activity is attached.
                appHelper.showShortToast(appHelper.resolveString(R.string.failed_fetch));
            }
        }
    }
}
