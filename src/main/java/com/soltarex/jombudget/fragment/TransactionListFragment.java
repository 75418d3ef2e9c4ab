/*
 * Lists transactions as date-grouped rows in a RecyclerView, followed by an end marker, and lets
 * the user open, select, bulk-select and delete them. onCreate reads filter strings from the
 * fragment arguments, and onCreateView wires the views and starts LoadTask, which runs loadData on
 * the UI thread and then installs a fresh adapter. loadData builds an SQL condition string from
 * those arguments, or from the shared AppState period and account when the arguments are absent or
 * a menu action is set. It then groups the rows by formatted date, newest first. Period arrows,
 * account and interval changes, and results from the transaction screen reload the same
 * transactions list in place, and deletion reverts account balances before that reload.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.soltarex.jombudget.Activity.DisplayImageActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TransactionListAdapter2;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.UiThread;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.Entity;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.TransactionItem;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.icons.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TransactionListFragment extends BaseFragment implements
        View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Null until the first successful LoadTask; each later successful LoadTask replaces it with a
     * new adapter over the same transactions list.
     */
    private TransactionListAdapter2 adapter;
    /**
     * Non-null only while a selection mode is open; toggleSelection sets it and
     * onDestroyActionMode clears it through clearActionMode.
     */
    private android.support.v7.view.ActionMode actionMode;
    /**
     * Backing list shared with the adapter: DateHeaderItem rows, TransactionItem rows and one
     * final Entity. loadData clears and refills this same instance, so the adapter sees the new
     * rows after notifyDataSetChanged without being rebuilt.
     */
    private List<ListEntry> transactions;

    private LinearLayout dateContentLayout;

    private FloatingActionButton fab;

    private View rootView;

    /**
     * Set in onCreate from getArguments(); resetFilters nulls it, after which loadData filters by
     * AppState instead.
     */
    private Bundle arguments;
    /**
     * The filter strings below are read once in onCreate. A non-empty menuAction makes loadData
     * ignore all of them, and fabAction "REMOVE" hides the activity's button.
     */
    private String fabAction;
    private String categoryFilter;
    private String dateFrom;
    private String dateTo;
    private String accountId;
    private String typeFilter;
    private String recurringId;
    private String transferFilter;
    private String menuAction;

    /**
     * Created in onCreate, so loadData and appendDateFilter may only run after onCreate.
     */
    private TransactionDao transactionDao;


    /**
     * doInBackground returns 1 only when loadData finishes; any exception is logged and returns 0.
     * loadData sets view text and visibility, so it runs on the UI thread while doInBackground waits.
     * onPostExecute runs showResult on the UI thread.
     */
    public class LoadTask extends AsyncTask<String, String, Integer> {
        protected void onPreExecute(){

        }
        protected Integer doInBackground(String... tasks){
            Integer result = 0;
            try{
                UiThread.runAndWait(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
                result = 1;
            }catch(Exception e){
                Log.d("TransactionListFragment",String.valueOf(e.getLocalizedMessage()));
            }
            return result;

        }
        /**
         * Runs on the UI thread via onPostExecute, so it can touch the RecyclerView directly.
         */
        protected void showResult(Integer result){
            if(result==1){
                // The listeners belong to the adapter instance, so initItemListeners must follow
                // every new adapter or taps would do nothing.
                adapter = new TransactionListAdapter2(transactions,getActivity(),false);
                recyclerView.setAdapter(adapter);
                initItemListeners();
                adapter.notifyDataSetChanged();
            }else {
                Toast.makeText(getActivity(),"Failed to fetch data!",
                        Toast.LENGTH_SHORT).show();
            }
        }
        protected void onPostExecute(Integer result){
            showResult(result);
        }
    }

    /**
     * Uses AppState.currentPeriod as shared state: [0] start, [1] end, [2] the label shown in
     * currentDateText.
     */
    private StringBuilder appendDateFilter(StringBuilder sb){
        String dateFilterFrom = AppState.currentPeriod[0];
        String dateFilterTo = AppState.currentPeriod[1];

        // monthFilter holds the selected account id; for example, 3 appends "AND ac_id = '3' ".
        int monthFilter = AppState.selectedAccountId;
        // A positive AppState.selectedAccountId adds an ac_id condition. Zero or less adds none.
        if(monthFilter > 0){
            sb.append("AND ac_id = '"+monthFilter+"' ");
        }
        // A non-empty start means a period is chosen, so the condition restricts tt_ddt to it and
        // the arrows are shown for stepping.
        if(dateFilterFrom != null && !dateFilterFrom.isEmpty()){
            sb.append("AND tt_ddt BETWEEN '"+dateFilterFrom+
                    "' AND '"+dateFilterTo+"' ");
            previousMonthLayout.setVisibility(View.VISIBLE);
            nextMonthLayout.setVisibility(View.VISIBLE);
        }else{
            // With no start, loadDateRange receives the account condition built so far. Each
            // returned item overwrites the whole period, so the last one wins; an empty result
            // leaves AppState.currentPeriod as it was. No date condition is added in this branch,
            // so every date is listed.
            List<BudgetItem> dates = transactionDao.loadDateRange(sb.toString());
            for(BudgetItem i : dates){
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                AppState.currentPeriod[0] = dateFormat.format(i.getStartTime());
                AppState.currentPeriod[1] = dateFormat.format(i.getEndTime());
                AppState.currentPeriod[2]= dateFormat.format(i.getStartTime())+" - "+dateFormat.format(i.getEndTime());
            }
            previousMonthLayout.setVisibility(View.GONE);
            nextMonthLayout.setVisibility(View.GONE);
        }
        // Returns the same builder it was given, now extended.
        return sb;
    }

    /**
     * The TreeMap orders keys with y.compareTo(x), which is newest first. For example, keys for
     * the 5th and 7th of a month iterate as the 7th, then the 5th.
     */
    private static Map<Date,List<BudgetItem>> sortByDateDesc(Map<Date,List<BudgetItem>> map, boolean ascending) {
        class DateComparator implements Comparator<Date> {
            @Override
            public int compare( Date x, Date y){
                return y.compareTo(x);
            }
        }
        Comparator<Date> comp = new DateComparator();
        Map<Date,List<BudgetItem>> sortedMap = new TreeMap<Date,List<BudgetItem>>(comp);
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Deletes each entry and reverts its balance effect only when the delete reports more than
     * zero rows. Every entry must be a TransactionItem, because of the cast below.
     */
    private void revertBalances(List<ListEntry> transactionList){
        TransactionDao dao = new TransactionDao(getActivity());
        // A row already gone (the partner of a row deleted before it) moves no balance again.
        AccountDao accountDao = new AccountDao(getActivity());
        for(int i = 0; i < transactionList.size(); i++) {
            TransactionItem tItem = (TransactionItem) transactionList.get(i);
            // Payee "T" marks a transfer.
            if (tItem.getItem().getPayee().equals("T")) {
                // a transfer also has a paired entry in the opposite direction
                String filter = "AND tt_cdt = '" + tItem.getItem().getCreatedAt() + "' "
                        + "AND tt_inout = '" + (tItem.getItem().getLocation().equals("0") ? 1 : 0) + "' ";
                // The partner has the same creation stamp (tt_cdt) and the opposite direction. A
                // location of "0" searches tt_inout 1; any other location searches 0. Only the
                // first match is deleted.
                List<BudgetItem> list = dao.loadTransactions(filter);
                if (list.size() > 0) {
                    if (dao.deleteTransaction(list.get(0)) > 0)
                        accountDao.revertBalance(list.get(0));
                }
                // The selected row itself is deleted after its partner.
                if (dao.deleteTransaction(tItem.getItem()) > 0)
                    accountDao.revertBalance(tItem.getItem());
            } else {
                if (dao.deleteTransaction(tItem.getItem()) > 0)
                    accountDao.revertBalance(tItem.getItem());
            }
        }
    }

    /**
     * Must run before the other init methods and loadData, which all use these views.
     */
    private void initViews(){
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthLayout = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthLayout = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);
        dateContentLayout = (LinearLayout) rootView.findViewById(R.id.contentDateLayout);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_summary);
    }

    private void initAds(){
        // The ad is requested only when the pro feature is off; otherwise adView is not looked up
        // here.
        if(!valueFormatter.isProEnabled()){
            adView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void initFab(){
        // This layout's own button is always hidden, and the activity's shared MainActivity.fab is
        // configured instead.
        fab.setVisibility(View.GONE);
        if(fabAction != null && fabAction.equals("REMOVE")){
            MainActivity.fab.hide();
            MainActivity.fab.setVisibility(View.GONE);
        }else{
            MainActivity.fab.show();
            MainActivity.fab.setVisibility(View.VISIBLE);
            MainActivity.fab.setImageResource(R.drawable.ic_add);
            // An empty bundle opens TransactionActivity with no id, as the entry point for a new
            // transaction.
            MainActivity.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Bundle args = new Bundle();
                    openTransaction(args);
                }
            });
        }
        dateContentLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Auto hide/show applies only when no fab action was passed: scrolling down (dy >
                // 0) hides the button and scrolling up shows it.
                if(fabAction == null || fabAction.isEmpty()){
                    if (dy > 0 && MainActivity.fab.isShown())
                        MainActivity.fab.hide();
                    else if (dy < 0)
                        MainActivity.fab.show();
                }
            }
        });
    }

    private void initItemListeners(){
        adapter.setOnTransactionClickListener(new TransactionListAdapter2.OnTransactionClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Headers and the end marker ignore taps. While a selection mode is open, a tap
                // toggles the row instead of opening it.
                if (transactions.get(position) instanceof TransactionItem) {
                    if (actionMode != null) {
                        toggleSelection(position);
                    } else {
                        TransactionItem b = (TransactionItem) transactions.get(position);

                        final Bundle args = new Bundle();
                        // Passes the row id and its payee type, which is "T" for transfers, to the
                        // edit screen.
                        args.putInt("KEY_ID_PARAM", b.getItem().getId());
                        args.putString("KEY_TYPE_PARAM", b.getItem().getPayee());
                        openTransaction(args);
                    }
                }
            }

            @Override
            public void onPhotoClick(View v, int position) {
                if (transactions.get(position) instanceof TransactionItem) {
                    TransactionItem b = (TransactionItem) transactions.get(position);
                    // Only rows with a non-empty reference open the image screen, with the
                    // reference passed as the picture path.
                    if (b.getItem().getReference() != null && !b.getItem().getReference().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("picturePath", b.getItem().getReference());
                        Intent inte = new Intent(getActivity().getBaseContext(), DisplayImageActivity.class);
                        inte.putExtras(bundle);
                        startActivity(inte);
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // A long press toggles any position and, for the first selection, starts the
                // action mode.
                toggleSelection(position);
            }
        });
    }

    /**
     * Reloads synchronously on the calling thread and keeps the current adapter, unlike LoadTask,
     * which builds a new adapter.
     */
    private void refresh(){
        updateDateDisplay();
        loadData();
        // No adapter is there when the first load failed.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback(){
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.toolbar_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Below Honeycomb the delete item goes to the overflow. Otherwise, delete and copy are
            // always shown and their icons are tinted with colorGreenLight.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete),MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                Drawable delIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.action_delete).getIcon());
                android.support.v4.graphics.drawable.DrawableCompat.setTint(delIcon, android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.colorGreenLight));
                menu.findItem(R.id.action_delete).setIcon(delIcon);
                Drawable dupIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(menu.findItem(R.id.action_copy).getIcon());
                android.support.v4.graphics.drawable.DrawableCompat.setTint(dupIcon,android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.colorGreenLight));
                menu.findItem(R.id.action_copy).setIcon(dupIcon);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    break;
                case R.id.action_copy:
                    // The copy action checks every TransactionItem row, skipping headers and the
                    // end marker, and updates the title count after each one.
                    for(int i = 0; i < transactions.size(); i++){
                        if(transactions.get(i) instanceof TransactionItem){
                            adapter.setItemChecked(i,true);
                            if(actionMode != null) {
                                actionMode.setTitle((adapter.getSelectedCount()) + " "+getString(R.string.selected));
                            }
                        }
                    }
                    break;
            }
            // Returning false leaves the mode open after either action; confirmDelete finishes it
            // itself.
            return false;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Clearing the reference lets the next selection start a fresh mode in
            // toggleSelection.
            adapter.clearSelection();
            clearActionMode();
        }
    };

    /**
     * The first checked item obtains the action mode and stores it in actionMode. When the count
     * drops to zero with a mode open, that mode's finish() is called.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null) {
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode.finish();
        }

        // The title shows the count followed by the "selected" string, for example "2 selected".
        if (actionMode != null) {
            actionMode.setTitle((adapter.getSelectedCount()) + " "+getString(R.string.selected));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The init calls below depend on rootView, and initViews must come first because the
        // others use its views.
        rootView = inflater.inflate(R.layout.summary_recycler, container, false);

        initViews();
        initAds();
        initFab();
        initRecyclerView();
        initDate();

        previousMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);

        // The load is asynchronous, so the view is returned with an empty list that fills in when
        // LoadTask finishes.
        new LoadTask().execute();

        return rootView;
    }

    /**
     * Builds a condition string in which every clause starts with "AND" and ends with a space,
     * then passes it to loadTransactions. It rebuilds transactions and ends with the end-of-list
     * marker.
     */
    public void loadData(){
        StringBuilder sb = new StringBuilder();
        // Argument filters apply only when there are non-empty arguments and no menu action;
        // otherwise the AppState period and account apply.
        if (arguments != null && !arguments.isEmpty()
                && (menuAction == null || menuAction.isEmpty())) {
            if (categoryFilter != null && !categoryFilter.isEmpty()) {
                // categoryFilter is inserted as-is inside IN (...), so it must already be a
                // comma-separated list of values.
                sb.append("AND tt_category IN (" + categoryFilter + ") ");
            }
            if (dateFrom != null && !dateFrom.isEmpty()) {
                sb.append("AND tt_ddt BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");
            }
            // parseInt throws on a non-numeric id; under LoadTask that exception is caught and
            // shows the failure toast.
            if (accountId != null && !accountId.isEmpty()
                    && Integer.parseInt(accountId) > 0) {
                sb.append("AND ac_id = '" + accountId + "' ");
            }
            if (typeFilter != null && !typeFilter.isEmpty()) {
                // With a transfer filter, "E" also matches transfers with tt_inout '0', giving
                // "AND ((tt_type = 'T' AND tt_inout = '0') OR tt_type = 'E') ". "I" also matches
                // tt_inout '1'. Any other type adds no type condition.
                if (transferFilter != null && !transferFilter.isEmpty()) {
                    if (typeFilter.equals("E")) {
                        sb.append("AND ((tt_type = 'T' ");
                        sb.append("AND tt_inout = '0') ");
                        sb.append("OR tt_type = '" + typeFilter + "') ");
                    } else if(typeFilter.equals("I")){
                        sb.append("AND ((tt_type = 'T' ");
                        sb.append("AND tt_inout = '1') ");
                        sb.append("OR tt_type = '" + typeFilter + "') ");
                    }
                } else {
                    // Without a transfer filter, only rows of exactly that type match.
                    sb.append("AND tt_type IN ('" + typeFilter + "') ");
                }
            }
            if(recurringId != null && !recurringId.isEmpty()){
                sb.append("AND TT_RECURRINGID = '"+recurringId+"' ");
            }
        } else {
            sb = appendDateFilter(sb);
        }
        // The ordering must come last, after all conditions.
        sb.append("ORDER BY a.tt_mdt DESC");
        // The label always comes from AppState, even when argument filters chose the rows.
        currentDateText.setText(AppState.currentPeriod[2]);
        // Rows are grouped by their date formatted in the user's pattern, so rows on the same day
        // share one list in query order, newest tt_mdt first.
        Map<String, List<BudgetItem>> dateAllocationList = new HashMap<>();
        List<BudgetItem> queryList = transactionDao.loadTransactions(sb.toString());
        transactions.clear();
        DateFormat sdf = DateUtils.getDateFormat(appPreferences.getDate());
        for (BudgetItem b : queryList) {
            String dateString = sdf.format(b.getUpdatedAt());
            if (dateAllocationList.containsKey(dateString)) {
                List<BudgetItem> mapItems = dateAllocationList.get(dateString);
                mapItems.add(b);
            } else {
                List<BudgetItem> tempMapItems = new ArrayList<>();
                tempMapItems.add(b);
                dateAllocationList.put(dateString, tempMapItems);
            }
        }
        Map<Date, List<BudgetItem>> sortedDateAllocationList = new HashMap<>();
        for (String dateString : dateAllocationList.keySet()) {
            try {
                // Group keys are parsed back to Date so they can be sorted. A key that fails to
                // parse drops its whole group from the list.
                Date dateValue = sdf.parse(dateString);
                sortedDateAllocationList.put(new Date(dateValue.getTime()), dateAllocationList.get(dateString));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        Map<Date, List<BudgetItem>> finalList = sortByDateDesc(sortedDateAllocationList, false);
        for (Date d : finalList.keySet()) {
            DateHeaderItem dateHeader = new DateHeaderItem();
            dateHeader.setDate(sdf.format(d));
            transactions.add(dateHeader);
            List<BudgetItem> listItems = finalList.get(d);
            for (BudgetItem budgetItem : listItems) {
                // A transfer's tag ends as the transfer icon's drawable id; other rows use the
                // drawable named by their notes.
                if (budgetItem.getPayee().equals("T")) {
                    budgetItem.setTag(getString(R.string.fab_transfer));
                    budgetItem.setTag(valueFormatter.getDrawableId(CategoryIcon.Transfer.getIconName()));
                } else {
                    budgetItem.setTag(valueFormatter.getDrawableId(budgetItem.getNotes()));
                }
                // The symbol holds the row's date and the sku holds its time, formatted according
                // to the useTransferFormat preference.
                budgetItem.setSymbol(DateUtils.getDateFormat(appPreferences.getDate()).format(budgetItem.getUpdatedAt()));
                budgetItem.setSku(valueFormatter.formatTime(budgetItem.getUpdatedAt(),useTransferFormat));
                TransactionItem transactionItem = new TransactionItem();
                transactionItem.setItem(budgetItem);
                transactions.add(transactionItem);
            }
        }

        Entity endOfList = new Entity(); // end of list marker
        // The marker is added even when the query returns nothing, so the adapter always has at
        // least one row.
        transactions.add(endOfList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for the request code used by openTransaction (100), and only when the
        // screen reports RESULT_OK.
        if(requestCode==100 && resultCode==Activity.RESULT_OK){
            loadData();
            // After a failed first load there is no adapter to notify.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = new AppPreferences(getActivity());
        valueFormatter = new AppHelper(getActivity());
        // The DAO and the list are created here, before onCreateView starts LoadTask.
        transactionDao = new TransactionDao(getActivity());
        transactions = new ArrayList<ListEntry>();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(preferences != null) {
            // Without preferences, useTransferFormat keeps its current value.
            useTransferFormat = preferences.getBoolean(getString(R.string.key_pref_tformat), false);
        }
        // getArguments() may return null, in which case every filter stays null and loadData uses
        // AppState.
        arguments = getArguments();
        if (arguments != null) {
            fabAction = arguments.getString("KEY_FAB_PARAM");
            categoryFilter = arguments.getString("A_TRANSACTION_PARAM_KEY");
            dateFrom = arguments.getString("KEY_DATE_FROM_PARAM");
            dateTo = arguments.getString("KEY_DATE_TO_PARAM");
            accountId = arguments.getString("KEY_ACCOUNT_PARAM");
            typeFilter = arguments.getString("KEY_TYPE_TRANS_PARAM");
            recurringId = arguments.getString("KEY_RECURRING_PARAM");
            transferFilter = arguments.getString("KEY_TRANSFER_PARAM");
            menuAction = arguments.getString("KEY_MENU_PARAM");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the two "2" menu variants this screen handles and hides the other pair.
        menu.findItem(R.id.action_account2).setVisible(true);
        menu.findItem(R.id.action_interval2).setVisible(true);

        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_interval2) {
            showIntervalDialog();
        }else if (id == R.id.action_account2){
            showAccountDialog();
        }
        // The superclass result is returned even after one of the dialogs was shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAccountSelected() {
        // Filters are dropped first so the refresh lists the newly selected AppState account
        // rather than any account passed in the arguments.
        resetFilters();
        refresh();
    }

    // Drops the caller's filters, so loadData lists the AppState period and account.
    private void resetFilters(){
        arguments = null;
    }

    /**
     * Only forgets the reference; it does not finish the mode.
     */
    public void clearActionMode(){
        if(actionMode != null){
            actionMode = null;
        }
    }

    public void confirmDelete(){
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm)
                .setMessage(R.string.dialog_delete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SparseBooleanArray selected = adapter.getSelectedItems();
                        List<ListEntry> deleteList = new ArrayList<ListEntry>();
                        // Walks the selected keys from highest to lowest, so removing one index
                        // does not shift the lower ones still to be removed. For example, with
                        // positions 2 and 5 selected, 5 is removed before 2.
                        for(int i = selected.size() - 1; i >= 0; i--){
                            if(selected.valueAt(i)){
                                deleteList.add(transactions.get(selected.keyAt(i)));
                                transactions.remove(selected.keyAt(i));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Balances are reverted before the reload so the rebuilt list reflects the
                        // deletions.
                        revertBalances(deleteList);
                        refresh();
                        Toast.makeText(getActivity(), selected.size() + " item deleted.", Toast.LENGTH_SHORT).show();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // adapter's selection.
                        actionMode.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void openTransaction(Bundle args){
        Intent intent = new Intent(getActivity(), com.soltarex.jombudget.Activity.TransactionActivity.class);
        intent.putExtras(args);
        // Request code 100 is the one onActivityResult checks before reloading.
        startActivityForResult(intent, 100);
        getActivity().overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }

    @Override
    public void onIntervalChanged() {
        // Keeps the current arguments, so a list opened with argument filters still uses them.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.previousMonthLayout:
                // The button is shown again because scrolling may have hidden it; the period moves
                // before refresh reads AppState.
                MainActivity.fab.show();
                moveToPrevious();
                refresh();
                break;
            case R.id.nextMonthLayout:
                MainActivity.fab.show();
                moveToNext();
                refresh();
                break;
        }
    }

}
