/*
 * Shows the transactions that fall under one budget, grouped under date headers in a scrolling
 * list. onCreate reads the category list, date range and account from the launching intent, sets
 * up the RecyclerView, and calls loadTransactions. loadTransactions queries TransactionDao and
 * rewrites the shared items list into header and transaction entries. The adapter is built on that
 * same list object, so any later reload must change items in place and then notify the adapter.
 * The toolbar Up arrow and the Back key both just finish the activity.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TransactionListAdapter2;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.DateHeaderItem;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.TransactionItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BudgetDetailActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TransactionListAdapter2 adapter;

    /**
     * One list is shared with the adapter; it mixes DateHeaderItem and TransactionItem entries in
     * the order they are displayed.
     */
    private List<ListEntry> items = new ArrayList<>();

    private TransactionDao database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_activity_detail);

        database = new TransactionDao(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_budget);
        toolbar.setTitle("Budget Transaction");
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String category = "";
        String dateFrom = "";
        String dateTo = "";
        // Zero means no account filter in loadTransactions, and it is also the value used when the
        // ACCOUNT extra is absent.
        int accountId = 0;
        if (intent != null) {
            category = intent.getStringExtra("CATEGORY");
            dateFrom = intent.getStringExtra("DATEFROM");
            dateTo = intent.getStringExtra("DATETO");
            accountId = intent.getIntExtra("ACCOUNT", 0);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_budget);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This runs before the adapter is created, so the adapter starts out with the filled list.
        loadTransactions(category, dateFrom, dateTo, accountId);

        adapter = new TransactionListAdapter2(items, this, false);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a filter string in which every clause starts with AND and passes it to the DAO. cat
     * is pasted inside IN ( ), so it must already be a comma-separated list in the form the query
     * expects. The two dates are compared as quoted text with BETWEEN, which includes both ends.
     */
    public void loadTransactions(String cat, String dateFrom, String dateTo, int accountId) {

        StringBuilder conditions = new StringBuilder();
        conditions.append("AND tt_category IN (" + cat + ") ");
        conditions.append("AND tt_ddt BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ");
        // Only a positive id adds the account clause; 0 or a negative value lists transactions
        // from every account.
        if (accountId > 0) {
            conditions.append("AND ac_id = '" + accountId + "' ");
        }

        // Daily
        LinkedHashMap<String, List<BudgetItem>> hashMap = new LinkedHashMap<>();

        List<BudgetItem> budgetTransactions = database.loadTransactions(conditions.toString());

        // The list is cleared before it is filled, so a repeated call replaces entries rather than
        // appending them; a null result from the DAO leaves the list empty.
        items.clear();

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        if (budgetTransactions != null) {
            // Grouping
            for (BudgetItem currentTransaction : budgetTransactions) {
                // Transactions are keyed by the day of getUpdatedAt formatted as dd/MM/yyyy, so
                // two records on the same day at different times share one group.
                String date = dateFormat.format(currentTransaction.getUpdatedAt());

                if (hashMap.containsKey(date)) {
                    hashMap.get(date).add(currentTransaction);
                } else {
                    List<BudgetItem> dayTransactions = new ArrayList<>();
                    dayTransactions.add(currentTransaction);
                    hashMap.put(date, dayTransactions);
                }
            }

            // The LinkedHashMap keeps insertion order, so headers appear in the order each day was
            // first met in the DAO result, and transactions keep their DAO order within a day; for
            // example, rows on 03/05, 03/05 and 04/05 give a header, two items, a header and one
            // item, five entries in all.
            for (String key : hashMap.keySet()) {
                DateHeaderItem dateHeaderItem = new DateHeaderItem();
                dateHeaderItem.setDate(key);
                items.add(dateHeaderItem);

                for (BudgetItem budgetItem : hashMap.get(key)) {
                    TransactionItem item = new TransactionItem();
                    item.setTransaction(budgetItem);
                    items.add(item);
                }
            }
        }
    }
}
