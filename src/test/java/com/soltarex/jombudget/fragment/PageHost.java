/*
 * Hosts one fragment in MainActivity's content area and taps through its list for the tests. show
 * installs an inline AsyncTask executor, commits the page at once and settles it through list.
 * list and action idle the main looper and lay out a fixed 480-pixel-wide area so that rows exist
 * as child views, which keeps a child's index equal to its adapter position while nothing scrolls.
 */
package com.soltarex.jombudget.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Hosts a page in MainActivity's content area and drives its list and its row action grid. */
final class PageHost {
    private PageHost() {}

    /**
     * Returns the hosting activity with the page already settled: commitNow attaches the page
     * synchronously, and list then runs its posted load result.
     */
    static MainActivity show(Fragment page) {
        // The pages load in an AsyncTask; run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, page).commitNow();
        list(page);
        return activity;
    }

    /** The page's list, laid out, once its loading task has attached the adapter. */
    static RecyclerView list(Fragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        return layout((RecyclerView) page.getView().findViewById(R.id.recycler_view));
    }

    /**
     * Without a measure and layout pass a RecyclerView creates no child views and getChildAt
     * returns null; a height of 3000 pixels keeps every row of these short lists on screen.
     */
    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /** Taps row `row` of the page, then tile `tile` (0 view/copy, 1 edit, 2 delete) of the action grid. */
    static void action(Fragment page, int row, int tile) {
        list(page).getChildAt(row).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        layout((RecyclerView) grid.findViewById(R.id.image_recycler)).getChildAt(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
