package com.roughike.bottombar;

/** Stand-in for the BottomBar library's listener of a tap on the selected tab (see BottomBar). */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
