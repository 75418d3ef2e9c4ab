/*
 * Unlike the library, whose tabs come from an XML tab resource, the tabs here are the bar's own
 * child views, each wired on inflation to select its position.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for com.roughike.bottombar.BottomBar (the BottomBar library is not served): a row of
 * tabs, each a child view of the bar given in the layout. A tap selects a tab and tells the
 * select listener, or the reselect listener when the tab was already selected. As with the
 * library, setting the select listener tells it of the tab that is selected (the first one).
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private int selectedPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
        }
        if (getChildCount() > 0) {
            getChildAt(0).setSelected(true);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(selectedPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    private void selectTabAtPosition(int position) {
        int tabId = getChildAt(position).getId();
        if (position == selectedPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
            return;
        }
        getChildAt(selectedPosition).setSelected(false);
        getChildAt(position).setSelected(true);
        selectedPosition = position;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }
}
