/*
 * Hosts the add-transaction screen as a swipeable ViewPager with tabs for income, expenses and
 * transfer. Two string extras steer it: KEY_TYPE_PARAM, when non-empty, limits the pager to that
 * one form and hands it all intent extras, while KEY_ADD_PARAM only picks which of the three pages
 * opens first. With neither, the expenses page is shown. onCreate reads the extras before calling
 * setupPager because the pager content depends on transactionType.
 */
package com.soltarex.jombudget.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.StaticFragmentPagerAdapter;
import com.soltarex.jombudget.fragment.AddTransactionFragment;
import com.soltarex.jombudget.fragment.AddIncomeFragment;
import com.soltarex.jombudget.fragment.TransferFragment;
import com.soltarex.jombudget.transformer.DepthPageTransformer;

public class TransactionActivity extends AppCompatActivity {

    /**
     * Null unless KEY_TYPE_PARAM was non-empty; a value here switches setupPager to single-page
     * mode.
     */
    private String transactionType = null;
    /**
     * Empty unless KEY_ADD_PARAM was non-empty; consulted only when transactionType is null.
     */
    private String defaultType = "";

    /**
     * Back and Up both finish with RESULT_OK, whatever happened on the forms.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transaction);
        toolbar.setTitle(getString(R.string.add_transaction));
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent != null) {

            String templateType = intent.getStringExtra("KEY_TYPE_PARAM");
            String defaultPage = intent.getStringExtra("KEY_ADD_PARAM");
            if (templateType != null && !templateType.isEmpty()) {
                transactionType = templateType;
            }
            if (defaultPage != null && !defaultPage.isEmpty()) {
                defaultType = defaultPage;
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_transaction);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        setupPager(viewPager, intent);
        // Page indexes 0, 1 and 2 follow the income, expenses, transfer order that setupPager uses
        // when it adds all three pages. For example, KEY_ADD_PARAM "T" with no KEY_TYPE_PARAM
        // opens the transfer page, while an unknown code makes no setCurrentItem call and leaves
        // the pager on its first page.
        if (transactionType != null && !transactionType.isEmpty()) {
            if (transactionType.equals("I")) {
                viewPager.setCurrentItem(0);
            } else if (transactionType.equals("E")) {
                viewPager.setCurrentItem(1);
            } else if (transactionType.equals("T")) {
                viewPager.setCurrentItem(2);
            }
        } else {
            if (defaultType != null && !defaultType.isEmpty()) {
                if (defaultType.equals("I")) {
                    viewPager.setCurrentItem(0);
                } else if (defaultType.equals("E")) {
                    viewPager.setCurrentItem(1);
                } else if (defaultType.equals("T")) {
                    viewPager.setCurrentItem(2);
                }
            } else {
                // Neither extra was set, so index 1, the expenses page, opens.
                viewPager.setCurrentItem(1);
            }

        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_transaction);
        // Tabs take their titles from the page titles given to addPage.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds all three fragments but adds pages by transactionType: a code I, E or T adds only
     * that form, which also receives the whole intent extras bundle as its arguments; a null type
     * adds all three in fixed order with no arguments; any other code adds no page.
     */
    private void setupPager(ViewPager pager, Intent intent) {
        StaticFragmentPagerAdapter pagerAdapter = new StaticFragmentPagerAdapter(getSupportFragmentManager());
        AddIncomeFragment incomefragment = new AddIncomeFragment();
        AddTransactionFragment expensesfragment = new AddTransactionFragment();
        TransferFragment transferFragment = new TransferFragment();
        Bundle fragmentArgs = intent.getExtras();
        if (fragmentArgs != null) {
            if (transactionType != null) {
                switch (transactionType) {
                    case "I":
                        incomefragment.setArguments(fragmentArgs);
                        break;
                    case "E":
                        expensesfragment.setArguments(fragmentArgs);
                        break;
                    case "T":
                        transferFragment.setArguments(fragmentArgs);
                        break;
                }
            }
        }
        if (transactionType != null) {
            if (transactionType.equals("I")) {
                pagerAdapter.addPage(incomefragment, getString(R.string.transaction_income));
            } else if (transactionType.equals("E")) {
                pagerAdapter.addPage(expensesfragment, getString(R.string.transaction_expenses));
            } else if (transactionType.equals("T")) {
                pagerAdapter.addPage(transferFragment, getString(R.string.transaction_transfer));
            }
        } else {
            pagerAdapter.addPage(incomefragment, getString(R.string.transaction_income));
            pagerAdapter.addPage(expensesfragment, getString(R.string.transaction_expenses));
            pagerAdapter.addPage(transferFragment, getString(R.string.transaction_transfer));
        }
        pager.setAdapter(pagerAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transaction, menu);
        return true;
    }

    /**
     * Up goes through onBackPressed so it returns the same RESULT_OK; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accept = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                accept = true;
                break;
        }
        if (!accept) {
            accept = super.onOptionsItemSelected(item);
        }
        return accept;
    }


}
