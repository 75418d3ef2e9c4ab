/*
 * Covers the icon picker activity. open() starts it and idles the looper so its ViewPager pages
 * exist, and page() reaches a page's icon grid through that page's fragment. One test taps the
 * trailing store cell and then a default icon, and checks the result extras. The other inserts a
 * premium Food icon and checks that the extra pack gets its own tab and page, kept in step with
 * the pager.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.IconDao;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.IconItem;
import com.soltarex.jombudget.model.GridItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The icon picker: one page per icon group, each with its own tab; a tapped icon is the answer. */
@RunWith(RobolectricTestRunner.class)
public class PagerTabImageActivityTest {

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static PagerTabImageActivity open() {
        PagerTabImageActivity activity = Robolectric.buildActivity(PagerTabImageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The fragment is found by the android:switcher:<pager id>:<position> tag that
     * FragmentPagerAdapter assigns, so this works only for pages the pager has already created.
     */
    private static RecyclerView page(PagerTabImageActivity activity, int position) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
                .getView().findViewById(R.id.image_recycler);
    }

    @Test
    public void tappingAnIconReturnsItsImageAndColour() {
        PagerTabImageActivity activity = open();
        List<GridItem> icons = DefaultData.getDefaultCategories();
        RecyclerView grid = page(activity, 0);
        // Each grid holds one cell per icon plus one extra cell at the end; for example, 20
        // default icons would give 21 items.
        assertEquals(icons.size() + 1, grid.getAdapter().getItemCount());

        // The trailing "more" cell opens the icon store.
        grid.scrollToPosition(icons.size());
        // Scrolling and then idling binds the last cell, so findViewHolderForAdapterPosition does
        // not return null.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(icons.size()).itemView.performClick();
        // The store is started for a result, so it shows up in getNextStartedActivityForResult and
        // not among plain started activities.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProIconActivity.class.getName(), store.intent.getComponent().getClassName());

        grid.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        // An ordinary icon ends the picker with RESULT_OK. Because getIntExtra falls back to 0, a
        // missing extra shows up as a mismatch with the icon's resource.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(icons.get(2).getImageRes(), result.getIntExtra("KEY_PARAM_IMAGEID", 0));
        assertEquals(icons.get(2).getColorRes(), result.getIntExtra("KEY_PARAM_IMAGECOLOR", 0));
    }

    @Test
    public void eachOwnedPackHasATabThatShowsItsOwnPage() {
        // A single PREMIUM row in category Food is enough for the picker to add a Food tab and
        // page after the default one.
        IconItem food = new IconItem();
        food.setType("PREMIUM");
        food.setCategory("Food");
        food.setName("zood_birthdaycake");
        new IconDao(RuntimeEnvironment.getApplication()).insertIcon(food);

        PagerTabImageActivity activity = open();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tablayout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Index 0 holds the default icons and index 1 holds the Food pack.
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, pager.getAdapter().getCount());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The Food page lists every Food icon from DefaultData plus the trailing cell, not just
        // the one inserted row.
        assertEquals(DefaultData.getCategoriesByType("Food").size() + 1, page(activity, 1).getAdapter().getItemCount());

        // Moving the pager directly must also move the tab selection, so tabs and pages stay
        // linked in both directions.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
