/*
 * Shows one period's transactions as a list grouped under date headers, or as a two-column grid
 * without headers, and lets the user open, view the photo of, select and delete entries.
 * onCreateView binds the views, sets up the activity's shared fab and the recycler, then starts
 * LoadTransactionsTask. That task runs loadData on the UI thread: applyDateFilter builds the SQL
 * conditions and fills any missing period bounds, loadData then rebuilds the shared items list,
 * and onPostExecute attaches an adapter over it. Selection runs through toggleSelection and the
 * action mode callback, and confirmDelete removes rows in storage before refreshList reloads
 * everything.
 */
package com.soltarex.jombudget.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.Activity.DisplayImageActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TransactionListAdapter2;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.TransactionItem;
import com.soltarex.jombudget.pager.ListPagerFragment;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.UiThread;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A fragment representing a list of transactions/transfers
 * using a recycler view.
 */
public class TransactionListFragment2 extends BaseFragment2 implements View.OnClickListener {

    private LinearLayout contentDateLayout;

    private RecyclerView recyclerView;
    private TransactionListAdapter2 adapter;

    private FloatingActionButton summaryFab;
    private View rootView;

    /**
     * Read from the "KEY_FAB_PARAM" argument. "REMOVE" hides the activity's shared fab, and a null
     * or empty value lets scrolling hide and show it.
     */
    private String fabAction;

    /**
     * From "param6": true gives a two-column grid with no date headers, false gives a linear list
     * with a header above each date.
     */
    private boolean useGridLayout;

    /**
     * Non-null while selection mode is active; item clicks then toggle selection instead of
     * opening the transaction.
     */
    private android.support.v7.view.ActionMode actionMode;
    /**
     * Flat display list of DateHeaderItem and TransactionItem entries in screen order, so adapter
     * positions index straight into it.
     */
    private List<ListEntry> items;

    private Bundle arguments;
    private TransactionDao transactionRepository;

    /**
     * Page index from "param0"; the previous and next buttons ask the pager for this value minus
     * or plus one.
     */
    private int monthOffset;

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @param dates start, end and label of the displayed period.
     * @return A new instance of this fragment.
     */
    public static TransactionListFragment2 newInstance(int param0, String param1, String param2, String param3,
                                                       String param4, String[] dates, boolean useGridLayout) {
        // Each value goes under a fixed key that onCreate reads back, so the keys in both places
        // must match.
        TransactionListFragment2 fragment = new TransactionListFragment2();
        Bundle args = new Bundle();
        args.putInt("param0", param0);
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param3", param3);
        args.putString("param4", param4);
        // The dates array must have at least three slots (start, end, label), because
        // applyDateFilter reads indexes 0 and 1 and may overwrite 0, 1 and 2.
        args.putStringArray("param5", dates);
        args.putBoolean("param6", useGridLayout);
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionListFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These helpers are created before any view exists, because loadData and applyDateFilter
        // use them to read the interval, date format and strings.
        settingsHelper = new AppPreferences(getActivity());
        licenseManager = new AppHelper(getActivity());
        transactionRepository = new TransactionDao(getActivity());

        items = new ArrayList<>();
        preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the key_pref_tformat boolean, defaulting to false when it was never set; loadData
        // later passes it to formatTime.
        if(preferences != null)
            permissionRequested = preferences.getBoolean(licenseManager.resolveString(R.string.key_pref_tformat), false);

        arguments = getArguments();
        if (arguments != null) {
            fabAction = arguments.getString("KEY_FAB_PARAM");
        }

        // The dates array becomes permissions; applyDateFilter writes the computed bounds back
        // into this same array when the start is empty.
        if (getArguments() != null) {
            monthOffset = getArguments().getInt("param0");
            permissions = getArguments().getStringArray("param5");
            useGridLayout = getArguments().getBoolean("param6");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.summary_recycler,
                container, false);

        // The order matters: initViews finds the date text and month buttons that applyDateFilter
        // and loadData use, and setupRecyclerView must create the recycler before onPostExecute
        // sets its adapter.
        initViews();
        setupFab();
        setupRecyclerView();

        // fetch data from sqlite using asyntask
        // and initialize the adapter
        new LoadTransactionsTask().execute();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one openTransaction passes to startActivityForResult, so this
        // runs after returning from the transaction screen, whatever its result code.
        if (requestCode == 100) {
            ((MainActivity) getActivity()).loadCurrentAccount();
            new ListPagerFragment().reloadAdapter();
        }
    }

    /**
     * Appends SQL conditions that each begin with "AND" and end with a space, so they chain
     * together and loadData can append "ORDER BY" directly. With account 3 and bounds S and E the
     * text is "AND ac_id = '3' AND tt_ddt BETWEEN 'S' AND 'E' ".
     */
    private StringBuilder applyDateFilter(StringBuilder query) {
        String dateStart = permissions[0];
        String dateEnd = permissions[1];
        int accountId = AppState.selectedAccountId;
        int interval = settingsHelper.getInterval();

        // An account id of zero or less adds no account filter, so every account's rows match.
        if (accountId > 0) {
            query.append("AND ac_id = '" +
                    accountId +
                    "' ");
        }

        // A given start means the page covers a fixed period, so the month buttons are shown for
        // paging; dateEnd is used as it stands.
        if (dateStart != null && !dateStart.isEmpty()) {

            query.append("AND " +
                    "tt_ddt" +
                    " BETWEEN '" +
                    dateStart +
                    "' AND '" +
                    dateEnd +
                    "' ");

            previousMonthButton.setVisibility(RelativeLayout.VISIBLE);
            nextMonthButton.setVisibility(RelativeLayout.VISIBLE);
        } else {
            String[] labels = new String[0];
            // For interval 6 the bounds come from getDateRangeLabels alone, and a BETWEEN clause
            // is added with them.
            if (interval == 6) {
                labels = licenseManager.getDateRangeLabels(interval, 0, 0);

                query.append("AND " +
                        "tt_ddt" +
                        " BETWEEN '" +
                        labels[0] +
                        "' AND '" +
                        labels[1] +
                        "' ");
            } else {
                // For other intervals the range query uses only the conditions built so far
                // (possibly just the account filter); each returned row replaces labels, so the
                // last row decides the bounds, and no date clause is appended.
                List<BudgetItem> dateTime = transactionRepository.loadDateRange(query.toString());


                for (BudgetItem item : dateTime) {
                    labels = licenseManager.getDateRangeLabels(interval, item.getStartTime(), item.getEndTime());
                }
            }

            // The computed start, end and label are stored for loadData, which shows index 2 as
            // the period title.
            permissions[0] = labels[0];
            permissions[1] = labels[1];
            permissions[2] = labels[2];

            // Without a given start there is no fixed period to step from, so the month buttons
            // are hidden.
            previousMonthButton.setVisibility(RelativeLayout.GONE);
            nextMonthButton.setVisibility(RelativeLayout.GONE);
        }

        return query;
    }

    public class LoadTransactionsTask extends AsyncTask<String, Void, Integer > {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {

            // Stays 0 unless loadData finishes; any exception thrown inside it lands in the catch,
            // and onPostExecute then shows the failure toast instead of building an adapter.
            Integer result = 0;
            try {

                // Build the list on the UI thread
                // runAndWait waits for it and rethrows its failure, so the catch below sees it.
                UiThread.runAndWait(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });

                result = 1; // Successful
            } catch (Exception e) {
                Log.d("TransactionListFragment", e.getLocalizedMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A page whose screen was closed before its load ran shows nothing.
            if (!isAdded()) return;

            // The adapter is created only here, after the first load, so setupAdapterListeners has
            // to run after it and refreshList relies on it being set.
            if (result == 1) {
                adapter = new TransactionListAdapter2(items, getActivity(), useGridLayout);
                recyclerView.setAdapter(adapter);
                setupAdapterListeners();
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must run on the UI thread because it sets the date text and rebuilds items, which the
     * adapter displays.
     */
    public void loadData() {
        StringBuilder selection = applyDateFilter(new StringBuilder());
        selection.append("ORDER BY a." +
                "tt_mdt" +
                " DESC");

        // Index 2 holds the period label, either passed in by the caller or written by
        // applyDateFilter just above.
        currentDateText.setText(permissions[2]);

        Map<String, List<BudgetItem>> data = new HashMap<>();

        // Load the transactions for the selected time period
        List<BudgetItem> transaction = transactionRepository.loadTransactions(selection.toString());

        // build new list
        items.clear();

        // group the transactions by date
        DateFormat dateFormat = DateUtils.getDateFormat(settingsHelper.getDate());

        // Transactions are bucketed by their updated date formatted with the user's pattern, so
        // rows at different times on the same day share one key and one header; within a bucket
        // they keep the query's order.
        for (BudgetItem item : transaction) {

            // get date from each transaction
            String dateTime = dateFormat.format(item.getUpdatedAt());

            // check if our newly created map has key as date
            if (data.containsKey(dateTime)) {
                List<BudgetItem> tempList = data.get(dateTime);

                tempList.add(item);
            } else {
                List<BudgetItem> tempList = new ArrayList<>();

                tempList.add(item);
                data.put(dateTime, tempList);
            }
        }

        // turn the date keys back into dates
        Map<Date, List<BudgetItem>> outputMap = new HashMap<>();
        // The string keys are parsed back with the same format so they can be sorted as dates. A
        // key that fails to parse is only logged, and its transactions are left out of the list.
        for (String key : data.keySet()) {
            try {

                outputMap.put(new Date(dateFormat.parse(key).getTime()), data.get(key));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // sort the map and then add to the final list with a header for each date
        Map<Date, List<BudgetItem>> sortedMap = sortByDateDescending(outputMap, false);
        // Iterates dates newest first; each date's header goes in before its transactions, so a
        // header always sits directly above its own rows.
        for (Date key : sortedMap.keySet()) {
            DateHeaderItem dateHeaderItem = new DateHeaderItem();
            dateHeaderItem.setDate(dateFormat.format(key));

            if (!useGridLayout)
                items.add(dateHeaderItem);

            for (BudgetItem item : sortedMap.get(key)) {

                // transfers get the transfer label and icon
                if (item.getPayee().equals("T")) {
                    // set drawable for transfer icon
                    item.setTag(licenseManager.resolveString(R.string.fab_transfer));
                    item.setTag(licenseManager.getDrawableId(CategoryIcon.Transfer.getIconName()));
                } else {
                    // Other rows get the drawable found from the name stored in their notes.
                    item.setTag(licenseManager.getDrawableId(item.getNotes()));
                }
                // Symbol and sku hold the formatted date and time text shown for the row.
                item.setSymbol(DateUtils.getDateFormat(settingsHelper.getDate()).format(item.getUpdatedAt()));
                // permissionRequested holds the key_pref_tformat preference read in onCreate(), and it
                // decides how the time is formatted.
                item.setSku(licenseManager.formatTime(item.getUpdatedAt(), permissionRequested));

                TransactionItem transactionItem = new TransactionItem();
                transactionItem.setTransaction(item);

                items.add(transactionItem);
            }
        }
    }

    /**
     * Puts the entries into a TreeMap with a reversed comparator, so iteration yields later dates
     * first; for example, keys d1 before d2 come out d2, d1. The order flag is not read.
     */
    private static Map<Date, List<BudgetItem>> sortByDateDescending(Map<Date, List<BudgetItem>> unsortedMap, boolean order) {
        Comparator<Date> comparator = new Comparator<Date>() {
            public int compareDates(Date o1, Date o2) {
                // newest date first
                return o2.compareTo(o1);
            }

            @Override
            public int compare(Date obj1, Date obj2) {
                return compareDates(obj1, obj2);
            }

        };

        Map<Date, List<BudgetItem>> sortedMap = new TreeMap<>(comparator);
        sortedMap.putAll(unsortedMap);
        return sortedMap;
    }

    private void initViews() {
        currentDateText = (TextView) rootView.findViewById(R.id.display_current_date);
        previousMonthButton = (RelativeLayout) rootView.findViewById(R.id.previousMonthLayout);
        nextMonthButton = (RelativeLayout) rootView.findViewById(R.id.nextMonthLayout);
        contentDateLayout = (LinearLayout) rootView.findViewById(R.id.contentDateLayout);

        summaryFab = (FloatingActionButton) rootView.findViewById(R.id.fab_summary);

        // Both month buttons send their clicks to this fragment's onClick, which tells them apart
        // by view id.
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    private void setupFab() {
        // hide this layout's own fab, the activity's fab is used instead
        summaryFab.setVisibility(View.GONE);

        if (fabAction != null && fabAction.equals("REMOVE")) {
            MainActivity.fab.hide();
            MainActivity.fab.setVisibility(View.GONE);
        } else {
            MainActivity.fab.show();

            MainActivity.fab.setVisibility(View.VISIBLE);
            MainActivity.fab.setImageResource(R.drawable.ic_add);
            MainActivity.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    // The bundle is empty, so the transaction screen gets no id or type, unlike an
                    // item click, which passes both.
                    openTransaction(params);
                }
            });
        }
    }

    /**
     * Initialize the recycler view
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The grid uses two columns; loadData leaves out date headers in grid mode, so cells hold
        // only transactions.
        if (useGridLayout)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only pages with no fab action move the fab with scrolling, so a "REMOVE" page
                // never shows it again here. Scrolling down (dy > 0) hides it and scrolling up (dy
                // < 0) shows it.
                if (fabAction == null || fabAction.isEmpty()) {
                    if (dy > 0 && MainActivity.fab.isShown())
                        MainActivity.fab.hide();
                    else if (dy < 0)
                        MainActivity.fab.show();
                }
            }
        });
    }

    private void setupAdapterListeners() {

        adapter.setOnTransactionClickListener(new TransactionListAdapter2.OnTransactionClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Header positions are ignored; only a TransactionItem opens or toggles.
                if (items.get(position) instanceof TransactionItem) {
                    if (actionMode != null) {
                        toggleSelection(position);
                    } else {
                        // get the item and pass it as parameter
                        TransactionItem transactionItem = (TransactionItem) items.get(position);

                        // Open the transaction screen with the selected item
                        Bundle params = new Bundle();
                        // The row id and payee type go to the transaction screen; the payee is "T"
                        // for a transfer.
                        params.putInt("KEY_ID_PARAM", transactionItem.getTransaction().getId());
                        params.putString("KEY_TYPE_PARAM", transactionItem.getTransaction().getPayee());

                        openTransaction(params);
                    }
                }
            }

            @Override
            public void onPhotoClick(View view, int position) {
                if (items.get(position) instanceof TransactionItem) {
                    TransactionItem transactionItem = (TransactionItem) items.get(position);

                    // The stored reference is used as the picture path, and the image screen opens
                    // only when it is non-empty.
                    if (transactionItem.getTransaction().getReference() != null &&
                            !transactionItem.getTransaction().getReference().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("picturePath", transactionItem.getTransaction().getReference());
                        Intent intent = new Intent(getActivity().getBaseContext(),
                                DisplayImageActivity.class);

                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long click starts selection mode through toggleSelection; later single clicks
                // toggle more rows while actionMode is set.
                toggleSelection(position);
            }
        });
    }

    public void openTransaction(Bundle params) {
        Intent intent = new Intent(getActivity(),
                TransactionActivity.class);
        intent.putExtras(params);
        // Request code 100 makes onActivityResult reload the account and the pager after the
        // screen closes.
        startActivityForResult(intent, 100);
    }

    /**
     * Reloads synchronously on the calling thread, so it must be called on the UI thread after the
     * adapter exists; confirmDelete calls it from the dialog click.
     */
    private void refreshList() {
        // Reload account data based on date range
        ((MainActivity) getActivity()).loadCurrentAccount();

        // Refresh data displayed
        loadData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the action mode on the first selection and finishes it when the count drops to zero.
     * For example, long-pressing one row makes the count 1, starts the mode and sets its title to
     * "1" followed by the selected string.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        else if (!hasCheckedItems && actionMode != null)
            actionMode.finish();

        // The title is refreshed after every toggle so it always shows the current selected count.
        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + licenseManager.resolveString(R.string.selected));
    }

    /**
     * Callbacks for the selection action mode.
     */
    private android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(R.menu.toolbar_action_mode, menu);
            return true;
        }

        // show delete and copy as action buttons
        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Before Honeycomb only delete is set, kept in the overflow through MenuItemCompat;
            // later versions show delete and copy as buttons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.support.v4.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            return true;
        }

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    break;
                case R.id.action_copy:
                    // The action_copy item marks every TransactionItem as checked and skips
                    // headers, updating the count in the title as it goes.
                    for (int index = 0; index < items.size(); index++) {
                        if (items.get(index) instanceof TransactionItem) {
                            adapter.setItemChecked(index, true);

                            if (actionMode != null)
                                actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + licenseManager.resolveString(R.string.selected));
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Clearing the selection and nulling actionMode here lets the next long click start a
            // fresh mode; this runs on finish() and when the user dismisses the mode.
            adapter.clearSelection();
            clearActionMode();
        }
    };

    public void confirmDelete() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm)
                .setMessage(R.string.dialog_delete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Deletes the selected entries only after the user confirms.
                                // deleteTransactions casts every selected entry to
                                // TransactionItem, so each selected position must hold a
                                // transaction, not a header.
                                SparseBooleanArray selected = adapter.getSelectedItems();
                                List<ListEntry> transactions = new ArrayList<>();
                                // Keys of a SparseBooleanArray are in ascending order, so walking
                                // from the end removes the highest positions first and the
                                // remaining keys stay valid. With positions 2 and 5 selected, 5
                                // goes first; removing 2 first would move old position 5 to 4.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {

                                        // remove from the list here
                                        transactions.add(items.get(selected.keyAt(i)));
                                        items.remove(selected.keyAt(i));
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // Then remove from persistent storage
                                deleteTransactions(transactions);

                                // Reload account data
                                refreshList();

                                Toast.makeText(getActivity(), selected.size() + " item deleted.", Toast.LENGTH_SHORT).show();
                                // Finishing the mode runs onDestroyActionMode, which clears the
                                // adapter selection and actionMode.
                                actionMode.finish();
                            }
                        })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void deleteTransactions(List<ListEntry> selected) {
        TransactionDao repository = new TransactionDao(getActivity());
        // Each deleted row is taken back out of its account's balance; a row already gone (the
        // partner of a transfer deleted before it) moves none.
        AccountDao accountRepository = new AccountDao(getActivity());

        // Delete each selected transaction
        for(int i = 0; i < selected.size(); i++) {
            TransactionItem ti = (TransactionItem)selected.get(i);

            // For a transfer, the partner record is found by the same creation time (tt_cdt) and
            // the opposite direction (tt_inout): a location of "0" searches for '1', and any other
            // value for '0'. Only the first match is deleted, and no account or date condition
            // limits the search.
            if (ti.getTransaction().getPayee().equals("T")){
                // A transfer is stored as two records with the same
                // creation time; delete the opposite record too
                StringBuilder selection = new StringBuilder();
                selection.append("AND " +
                        "tt_cdt" +
                        " = '" +
                        ti.getTransaction().getCreatedAt() +
                        "' ");
                // filter on the opposite direction
                selection.append("AND " +
                        "tt_inout" +
                        " = '" +
                        (ti.getTransaction().getLocation().equals("0") ? 1 : 0) +
                        "' ");

                List<BudgetItem> transfers = repository.loadTransactions(selection.toString());

                if (transfers != null && transfers.size() > 0)
                    if (repository.deleteTransaction(transfers.get(0)) > 0)
                        accountRepository.revertBalance(transfers.get(0));

                // The selected record itself is deleted after its partner, and its balance is
                // reverted only if a row was actually removed.
                if (repository.deleteTransaction(ti.getTransaction()) > 0)
                    accountRepository.revertBalance(ti.getTransaction());
            } else {
                if (repository.deleteTransaction(ti.getTransaction()) > 0)
                    accountRepository.revertBalance(ti.getTransaction());
            }

        }
    }

    /**
     * Only drops the reference; the mode itself has to be finished separately, as confirmDelete
     * and toggleSelection do.
     */
    public void clearActionMode() {

        if (actionMode != null)
            actionMode = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Paging asks the pager for the neighbouring page by offset, so from page 0 next
            // requests page 1 and previous requests page -1. The fab is shown first in case
            // scrolling had hidden it.
            case R.id.nextMonthLayout:
                // Make sure the fab is shown
                MainActivity.fab.show();

                new ListPagerFragment().setPage(monthOffset + 1, true);
                break;
            case R.id.previousMonthLayout:
                // Make sure the fab is shown
                MainActivity.fab.show();

                new ListPagerFragment().setPage(monthOffset - 1, true);
                break;
            default:
                    /* NO OP */
                break;
        }
    }
}
