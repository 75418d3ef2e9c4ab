package com.soltarex.jombudget.fragment;

import android.os.Bundle;
import android.support.v4.b.ac;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roughike.bottombar.BottomBar;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.tabs.AccountPagerFragment;
import com.soltarex.jombudget.tabs.BudgetPagerFragment;
import com.soltarex.jombudget.tabs.CalendarPagerFragment;

public class MainFragment extends android.support.v4.b.q {

	public MainFragment() {
	}

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // MainActivity.fab is a static field shared across screens. It is hidden here, so tabs
        // that need a button show their own.
        MainActivity.fab.setVisibility(View.GONE);

        BottomBar bb = (BottomBar) rootView.findViewById(R.id.bottomBar);
        bb.setOnTabSelectListener(new com.roughike.bottombar.j() {
            @Override
            public void a(int tabId) {
                // Each tab gets a distinct menuId from 21 to 25. Unknown tab ids fall through and
                // do nothing.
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
        bb.setOnTabReselectListener(new com.roughike.bottombar.i() {
            // Reselecting the active tab is a no-op, so its content is not rebuilt.
            @Override
            public void a(int tabId) {
            }

        });

        return rootView;
    }

    public void showFragment(android.support.v4.b.q fragment, int menuId) {

        // The tag is menuId as decimal text, e.g. 23 becomes "23". A fresh fragment instance is
        // passed on every selection, so nothing carries over between tab switches.
        ac transaction = m().f().a();

        transaction.b(R.id.contentContainer, fragment, String.valueOf(menuId));
        transaction.b();
    }

}
