/*
 * Supplies a tab pager with pages and titles kept in two lists at matching indexes. addPage
 * appends to both, and getItem and getPageTitle read the same index. addPage sends no change
 * notification to the pager.
 */
package com.soltarex.jombudget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
	
	public void addPage(Fragment f, String title) {
		this.fragments.add(f);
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
