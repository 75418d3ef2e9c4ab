/*
 * Pages icon picker tabs. addPage records a title, while the fragment passed in only raises the
 * count, because getItem ignores the stored list and builds a new IconPickerFragment from the
 * position, that page's title and the refreshOnChange flag given to the constructor.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soltarex.jombudget.fragment.IconPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean refreshOnChange;
    private final List<String> titles = new ArrayList<>();

    public TabFragmentPagerAdapter(FragmentManager fm, boolean refreshOnChange) {
        super(fm);
        this.refreshOnChange = refreshOnChange;
    }

    // Always rebuild pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // After addPage(f, "Food") at index 0, page 0 is IconPickerFragment.newInstance(0, "Food",
        // refreshOnChange), and f itself is never shown.
        return IconPickerFragment.newInstance(position, this.titles.get(position), this.refreshOnChange);
    }

    public void addPage(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
