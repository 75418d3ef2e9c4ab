/*
 * Lists help topics, each made of an icon, a title and a description, in a RecyclerView under a
 * toolbar with an Up arrow. onCreate creates the adapter on an empty list, then loadHelpItems
 * fills that same list and notifies the adapter, so the adapter must exist before the load runs.
 * Icons are looked up by drawable name through AppHelper, and the texts come from string
 * resources. Leaving by Back or Up reports RESULT_OK to the caller and plays a slide-right exit
 * animation.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.HelpAdapter;
import com.soltarex.jombudget.model.HelpItem;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    private HelpAdapter adapter;
    /**
     * The activity owns this list and hands it to HelpAdapter by reference; loadHelpItems changes
     * its contents but never replaces the object.
     */
    private List<HelpItem> items;
    private RecyclerView recyclerView;
    private AppHelper lookup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.help_toolbar);
        toolbar.setTitle(getString(R.string.help));
        setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Needs the activity as context to turn drawable names into resource ids.
        lookup = new AppHelper(this);
        items = new ArrayList<>();
        adapter = new HelpAdapter(items);

        recyclerView = (RecyclerView) findViewById(R.id.preference_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // This call must follow the adapter's creation, because it ends with notifyDataSetChanged
        // on that adapter.
        loadHelpItems();

    }

    @Override
    public void onBackPressed() {
        // The result carries no extras; the caller only learns that the screen was closed
        // normally.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        // Called right after finish so the closing transition uses these slide animations instead
        // of the default one.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void loadHelpItems() {
        // Clearing first means a repeated call rebuilds the list instead of duplicating entries.
        items.clear();

        // Each icon id is resolved at run time from the drawable's name rather than from a
        // compiled R.drawable constant.
        int iconAddIncome = lookup.getDrawableId("drawer_add_income");
        int iconAddExpenses = lookup.getDrawableId("drawer_add_expense");
        int iconTransfer = lookup.getDrawableId("drawer_transfer");
        int iconMovementList = lookup.getDrawableId("drawer_movement_list");
        int iconBudgets = lookup.getDrawableId("drawer_budgets");
        int iconReportByDate = lookup.getDrawableId("drawer_report_by_date");
        int iconReportByCategory = lookup.getDrawableId("drawer_report_by_category");
        int iconTrends = lookup.getDrawableId("drawer_trends");
        int iconAgenda = lookup.getDrawableId("drawer_agenda");
        int iconAccounts = lookup.getDrawableId("drawer_accounts");
        int iconFrequentRecords = lookup.getDrawableId("drawer_frequent_records");
        int iconProjections = lookup.getDrawableId("drawer_projections");
        int iconSettings = lookup.getDrawableId("drawer_settings");

        String titleAddIncome = getString(R.string.title_activity_add_income);
        String titleAddExpenses = getString(R.string.title_activity_add_expense);
        String titleTransfer = getString(R.string.title_activity_transaction); // Special case
        String titleMovementList = getString(R.string.title_activity_movement_list);
        String titleBudgets = getString(R.string.title_activity_budgets);
        String titleReportByDate = getString(R.string.title_activity_report_by_date);
        String titleReportByCategory = getString(R.string.title_activity_report_by_category);
        String titleTrends = getString(R.string.title_activity_trends);
        String titleAgenda = getString(R.string.title_activity_agenda);
        String titleAccounts = getString(R.string.title_activity_accounts);
        String titleFrequentRecords = getString(R.string.title_activity_frequent_records);
        String titleProjections = getString(R.string.title_activity_projections);
        String titleSettings = getString(R.string.title_activity_settings);

        String detailAddIncome = getString(R.string.help_add_income);
        String detailAddExpenses = getString(R.string.help_add_expense);
        String detailTransfer = getString(R.string.help_transfer);
        String detailMovementList = getString(R.string.help_movement_list);
        String detailBudgets = getString(R.string.help_budgets);
        String detailReportsByDate = getString(R.string.help_reports_by_date);
        String detailReportsByCategory = getString(R.string.help_reports_by_category);
        String detailTrends = getString(R.string.help_trends);
        String detailAgenda = getString(R.string.help_agenda);
        String detailAccounts = getString(R.string.help_accounts);
        String detailFrequentRecords = getString(R.string.help_frequent_records);
        String detailProjections = getString(R.string.help_projections);
        String detailSettings = getString(R.string.help_settings);

        // The adapter shows entries in the order they are added here: income, expense, transfer,
        // movement list, budgets, the two reports, agenda, accounts and settings.
        items.add(new HelpItem(iconAddIncome, titleAddIncome, detailAddIncome));
        items.add(new HelpItem(iconAddExpenses, titleAddExpenses, detailAddExpenses));
        items.add(new HelpItem(iconTransfer, titleTransfer, detailTransfer));
        items.add(new HelpItem(iconMovementList, titleMovementList, detailMovementList));
        items.add(new HelpItem(iconBudgets, titleBudgets, detailBudgets));
        items.add(new HelpItem(iconReportByDate, titleReportByDate, detailReportsByDate));
        items.add(new HelpItem(iconReportByCategory, titleReportByCategory, detailReportsByCategory));
        items.add(new HelpItem(iconAgenda, titleAgenda, detailAgenda));
        items.add(new HelpItem(iconAccounts, titleAccounts, detailAccounts));
        items.add(new HelpItem(iconSettings, titleSettings, detailSettings));

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow reuses onBackPressed, so it also sets the result and plays the slide
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
