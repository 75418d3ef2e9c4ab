package com.roughike.bottombar;

/** Stand-in for the BottomBar library's listener of a newly selected tab (see BottomBar). */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
