/*
 * Works the category screen the way a user would. Taps and long presses are synthesized as touch
 * events, the pager is swiped between tabs, the edit dialog is filled in, and the icon picker's
 * result is fed back. Each change is then checked against both the DAO and the visible list. Page
 * 0 holds income ("I") categories and page 1 expense ("E") ones; the FAB adds to whichever tab is
 * showing. Every step that posts work is followed by idle(), so dialogs and list updates exist
 * before they are read.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.CategoryEditDialog;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Managing categories: the two tabs, the add/edit dialog and multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPagerActivityTest {

    private CategoryPagerActivity activity;
    private CategoryDao dao;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CategoryPagerActivity.class).setup().get();
        // The tab fragments load their lists through the main looper, so they are empty until it
        // idles.
        idle();
        dao = new CategoryDao(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int page) {
        return (RecyclerView) activity.getFragment(page).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Scans only attached row views and returns -1 when the name is not among them.
     */
    private int rowOf(int page, String name) {
        RecyclerView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.income_name);
            if (text.getText().toString().equals(name)) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        return -1;
    }

    /**
     * Sends a down and an up 10px from the row's left edge at its vertical middle. With hold, the
     * looper first advances past the long-press timeout plus 100 ms so the long press fires before
     * the up; without it the pair is a plain tap.
     */
    private void touchRow(int page, int position, boolean hold) {
        View row = list(page).findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list(page).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list(page).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The smooth scroll only finishes once time passes and computeScroll runs; the assertion
     * confirms the pager settled on the expense tab.
     */
    private void swipeToExpenses() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Finds the open CategoryEditDialog among the fragments, or null when none is shown.
     */
    private CategoryEditDialog editDialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryEditDialog) return (CategoryEditDialog) f;
        }
        return null;
    }

    private AlertDialog fill(String name, String desc) {
        // Must follow the click that opened the dialog, otherwise editDialog() is null.
        AlertDialog dialog = (AlertDialog) editDialog().getDialog();
        ((EditText) dialog.findViewById(R.id.nameTxt)).setText(name);
        ((EditText) dialog.findViewById(R.id.descTxt)).setText(desc);
        return dialog;
    }

    /** Taps the icon, which opens the picker (204), and hands back the picker's answer. */
    private void pickIcon(AlertDialog dialog, int icon, int color) {
        // The assertion proves the tap started the icon picker before the result is delivered.
        dialog.findViewById(R.id.imageTxt).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PagerTabImageActivity.class.getName(), started.getComponent().getClassName());
        shadow.receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("KEY_PARAM_IMAGEID", icon).putExtra("KEY_PARAM_IMAGECOLOR", color));
    }

    private Category stored(String type, String name) {
        for (Category c : dao.getCategories(type)) if (c.getName().equals(name)) return c;
        return null;
    }

    @Test
    public void aCategoryAddedInEachTabIsStoredWithItsTypeIconAndColourAndListed() {
        activity.findViewById(R.id.fab_category).performClick();
        idle();
        AlertDialog dialog = fill("Bonus", "yearly");
        // The picked icon is stored by resource name ("ic_cake") and the colour by resource id.
        pickIcon(dialog, R.drawable.ic_cake, R.color.color1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Category bonus = stored("I", "Bonus");
        assertEquals("yearly", bonus.getDescription());
        assertEquals("ic_cake", bonus.getImageName());
        assertEquals(R.color.color1, bonus.getColor());
        assertTrue(rowOf(0, "Bonus") >= 0);
        assertEquals(dao.getCategories("I").size(), list(0).getAdapter().getItemCount());

        swipeToExpenses();
        activity.findViewById(R.id.fab_category).performClick();
        idle();
        dialog = fill("Aquarium", "");
        pickIcon(dialog, R.drawable.ic_cat, R.color.color1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("ic_cat", stored("E", "Aquarium").getImageName());
        // An expense-tab add stores the category only with type "E".
        assertNull(stored("I", "Aquarium"));
        assertTrue(rowOf(1, "Aquarium") >= 0);
    }

    @Test
    public void tappingARowEditsItAndAnIncomeCategoryKeepsItsColour() {
        Category first = dao.getCategories("I").get(0);
        // A plain tap on the first row opens the dialog pre-filled with that category.
        touchRow(0, 0, false);
        AlertDialog dialog = (AlertDialog) editDialog().getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.nameTxt);
        assertEquals(first.getName(), name.getText().toString());
        name.setText("Wages");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Category edited = stored("I", "Wages");
        assertEquals(first.getId(), edited.getId());
        // The id, colour and icon stay the same, so editing only the name keeps the rest of the
        // row.
        assertEquals(first.getColor(), edited.getColor());
        assertEquals(first.getImageName(), edited.getImageName());
        assertTrue(rowOf(0, "Wages") >= 0);
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpenAndStoresNothing() {
        int before = dao.getCategories("I").size();
        activity.findViewById(R.id.fab_category).performClick();
        idle();
        // A name of only spaces counts as empty: the dialog stays open with the name error and no
        // row is added.
        AlertDialog dialog = fill("  ", "no name");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.categoryNameError),
                ((TextInputLayout) dialog.findViewById(R.id.nameTxtWrap)).getError().toString());
        assertEquals(before, dao.getCategories("I").size());
    }

    @Test
    public void deletingSelectedCategoriesRemovesUnusedOnesAndRefusesUsedOnes() {
        swipeToExpenses();
        List<Category> expenses = dao.getCategories("E");
        BudgetItem spent = new BudgetItem();
        // The transaction refers to the second expense category through type, which makes that
        // category in use.
        spent.setType(expenses.get(1).getId());
        spent.setPayee("E");
        new TransactionDao(activity).insert(spent);

        // A category with transactions: the alert, and nothing is deleted.
        touchRow(1, 1, true);
        activity.findViewById(R.id.action_delete).performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_category),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the in-use alert must leave the category stored.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(stored("E", expenses.get(1).getName()));

        // Deselect it, select an unused one and confirm.
        touchRow(1, 1, false);
        touchRow(1, 0, true);
        activity.findViewById(R.id.action_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(stored("E", expenses.get(0).getName()));
        assertEquals(expenses.size() - 1, dao.getCategories("E").size());
        // The adapter must shrink along with the table, one row fewer.
        assertEquals(expenses.size() - 1, list(1).getAdapter().getItemCount());
    }
}
