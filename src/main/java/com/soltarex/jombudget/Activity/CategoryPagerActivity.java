/*
 * Hosts two tabbed pages, income categories and expense categories, on a ViewPager linked to a
 * TabLayout, and shares one floating add button between them. setupPager builds the pages and a
 * scroll listener that gives the button to whichever page has settled and takes it from the other.
 * The listener also hides the button while the user drags. The adapter and action bar are kept in
 * static fields, so getFragment reads from the adapter built by the most recent onCreate.
 */
package com.soltarex.jombudget.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TabPagerAdapter;
import com.soltarex.jombudget.fragment.ExpenseCategoryFragment;
import com.soltarex.jombudget.fragment.IncomeCategoryFragment;

public class CategoryPagerActivity extends AppCompatActivity {

    FloatingActionButton fab;
    /**
     * This field is static, so every instance shares it and it outlives any single activity; it is
     * null until setupPager runs.
     */
    private static TabPagerAdapter pagerAdapter;
    private static ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_category);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.actionbar_category_title));
        }

        fab = (FloatingActionButton) findViewById(R.id.fab_category);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        setupPager(viewPager);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(ViewPager viewPager) {

        final IncomeCategoryFragment incomeCategoryFragment = new IncomeCategoryFragment();
        final ExpenseCategoryFragment expenseCategoryFragment = new ExpenseCategoryFragment();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the positions: 0 is income and 1 is expenses, which the
        // page listener below relies on.
        pagerAdapter.addPage(incomeCategoryFragment, "Income");
        pagerAdapter.addPage(expenseCategoryFragment, "Expenses");

        viewPager.setAdapter(pagerAdapter);
        // The pager opens on page 0, so the income page holds the button before any scroll
        // happens.
        incomeCategoryFragment.setAddButton(fab);

        /**
         * Enable and disable the Add Category FAB on ViewPager's Pages
         */

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {

                // Only the idle and dragging states act; while the pager is settling, the button
                // stays hidden from the drag.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Any position other than 0 is treated as the expenses page; the other
                        // page is cleared first, so only one fragment holds the button at a time.
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                expenseCategoryFragment.setAddButton(null);
                                incomeCategoryFragment.setAddButton(fab);
                                break;

                            default:
                                incomeCategoryFragment.setAddButton(null);
                                expenseCategoryFragment.setAddButton(fab);
                                break;
                        }
                        fab.show();
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING:
                        fab.hide();
                        break;
                }
            }
        });
    }

    /**
     * An instance must have run onCreate before this is called, because pagerAdapter is only
     * assigned in setupPager.
     */
    public Fragment getFragment(int position) {
        return pagerAdapter.getItem(position);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so both ways out close the activity in the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
