/*
 * Holds the main screen's bottom tab bar and swaps one content fragment into contentContainer for
 * each selected tab. Every selection builds a new fragment instance and tags it with a fixed
 * number, and reselecting a tab does nothing. While this view exists, the activity's shared
 * floating button stays hidden.
 */
package com.soltarex.jombudget.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roughike.bottombar.BottomBar;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.pager.AccountPagerFragment;
import com.soltarex.jombudget.pager.BudgetPagerFragment;
import com.soltarex.jombudget.pager.CalendarPagerFragment;

public class MainFragment extends android.support.v4.app.Fragment {

	public MainFragment() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // fab is a static field of MainActivity, so this hides the one shared button, and screens
        // that need a button show their own.
        MainActivity.fab.setVisibility(View.GONE);

        BottomBar bb = (BottomBar) rootView.findViewById(R.id.bottomBar);
        bb.setOnTabSelectListener(new com.roughike.bottombar.OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Tags run from 21 to 25, one per tab; a tab id not listed here leaves the
                // container unchanged.
                switch (tabId) {
                    case R.id.tab_summary:
                        showFragment(new CalendarPagerFragment(), 21);
                        break;
                    case R.id.tab_chart:
                        showFragment(new BudgetPagerFragment(), 23);
                        break;
                    case R.id.tab_calendar:
                        showFragment(new CalendarFragment(), 22);
                        break;
                    case R.id.tab_budget:
                        showFragment(new AccountPagerFragment(), 24);
                        break;
                    case R.id.tab_recurring:
                        showFragment(new RecurringFragment(), 25);
                        break;
                }
            }

        });

        // Setting a listener that will be called when user taps any already-selected tab.
        bb.setOnTabReselectListener(new com.roughike.bottombar.OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
            }

        });

        return rootView;
    }

    /**
     * replace drops whatever fragment sits in the container before adding the new one. Tagging it
     * with menuId as text lets it be found later by that tag. The transaction goes through the
     * activity's fragment manager, and commit schedules it rather than running it at once.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, int menuId) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.contentContainer, fragment, String.valueOf(menuId));
        transaction.commit();
    }

}
