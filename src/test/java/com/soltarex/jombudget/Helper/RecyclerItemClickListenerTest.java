/*
 * Builds a real RecyclerView with three rows 100 px high in a 400 × 300 area and attaches
 * RecyclerItemClickListener to it. Synthetic MotionEvents are then fed in, and each callback is
 * recorded in calls, in order, for the test to compare.
 */
package com.soltarex.jombudget.Helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickListenerTest {

    /**
     * Callbacks in the order they arrive, such as "click 1".
     */
    private final List<String> calls = new ArrayList<>();

    private RecyclerView listOfThreeRows() {
        final Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(context);
                // Rows are 100 px high, so y 0–99 is row 0, 100–199 is row 1 and 200–299 is row 2.
                // Thus y 150 hits row 1 and y 250 hits row 2.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The view is never attached to a window, so it is measured and laid out by hand. Without
        // this it has no children and a touch finds no row.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 300);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        calls.add("click " + position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        calls.add("long " + position);
                    }
                }));
        return recyclerView;
    }

    private static MotionEvent event(long downTime, int action, float y) {
        // x 50 lies inside the 400 px width. Down and up events of one gesture share downTime,
        // while the event time is the current clock.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
    }

    @Test
    public void aTapClicksTheRowAndAHeldPressLongClicksIt() {
        RecyclerView recyclerView = listOfThreeRows();

        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 150));
        // An up right after the down is a tap.
        recyclerView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 150));

        down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 250));
        // Advances the main looper past the long-press and tap timeouts plus 100 ms while the
        // finger stays down, so the delayed long-press message runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        // Lifting after a long press adds no click, so row 2 gives only "long 2".
        recyclerView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 250));

        assertEquals(List.of("click 1", "long 2"), calls);
    }
}
