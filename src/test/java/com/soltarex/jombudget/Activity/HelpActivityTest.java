/*
 * Checks that the help screen lists ten topics, with the add-income title first and the settings
 * help text last, and that Back finishes the screen with RESULT_OK.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void listsTheTenTopicsAndBackReturnsOk() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.preference_recycler);
        assertEquals(10, list.getAdapter().getItemCount());

        // Without measure and layout the list binds no rows, and findViewByPosition would return
        // null for both position 0 and position 9.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View first = list.getLayoutManager().findViewByPosition(0);
        View last = list.getLayoutManager().findViewByPosition(9);
        assertEquals(activity.getString(R.string.title_activity_add_income),
                ((TextView) first.findViewById(R.id.help_title)).getText().toString());
        assertEquals(activity.getString(R.string.help_settings),
                ((TextView) last.findViewById(R.id.help_desc)).getText().toString());

        // Back must set RESULT_OK instead of the Activity default of RESULT_CANCELED, so a caller
        // waiting on the result sees success.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
