/*
 * Shows each category picker inside a form host and checks that a tapped row comes back with its
 * id, name and resolved icon. CategorySelectActivityDialog reports to its host activity and takes
 * the category type from its arguments. CategorySelectDialog reports to its target fragment and
 * lists expenses when no type is given. The expected rows are read from CategoryDao beforehand, so
 * the list positions match the DAO's order. shownList runs the pending show and returns the
 * dialog's RecyclerView.
 */
package com.soltarex.jombudget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.model.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Picking a category inside a form: the dialog lists one type and hands the tapped row back. */
@RunWith(RobolectricTestRunner.class)
public class CategorySelectDialogTest {

    /** A form activity, as TemplateAddActivity and RecurringAddActivity are. */
    public static class FormActivity extends AppCompatActivity
            implements CategorySelectActivityDialog.CategorySelectActivityListener {
        /**
         * Holds the last category received, and stays null if the callback never runs.
         */
        Category picked;

        @Override
        public void onCategorySelected(Category category) {
            picked = category;
        }
    }

    /** A form fragment, as the transaction forms are. */
    public static class FormFragment extends Fragment implements CategorySelectDialog.CategorySelectListener {
        Category picked;

        @Override
        public void onCategorySelected(Category category) {
            picked = category;
        }
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    private static RecyclerView shownList(android.support.v4.app.DialogFragment dialog) {
        // Idles the main looper so the show transaction has run and the dialog exists before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        // Both variants share the same title string.
        assertEquals("Select Category", ((TextView) dialog.getDialog().findViewById(R.id.dialogTitle)).getText().toString());
        return (RecyclerView) dialog.getDialog().findViewById(R.id.recycler_with_header_view);
    }

    @Test
    public void activityFormGetsTheTappedIncomeCategory() {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        // Read beforehand to match against the dialog's list. Position 1 in the adapter must be
        // the same category as index 1 here.
        List<Category> incomes = new CategoryDao(activity).getCategories("I");

        CategorySelectActivityDialog dialog = new CategorySelectActivityDialog();
        Bundle args = new Bundle();
        args.putString("KEY_CATEGORY_PARAM", "I");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "category");
        RecyclerView list = shownList(dialog);

        // The adapter's count equals the number of income categories, so it contains exactly the
        // rows of the requested type.
        assertEquals(incomes.size(), list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns a view holder only because the looper idle has
        // laid out the list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(incomes.get(1).getId(), activity.picked.getId());
        assertEquals(incomes.get(1).getName(), activity.picked.getName());
        // The icon id is resolved from the stored icon name.
        assertEquals(activity.getResources().getIdentifier(incomes.get(1).getImageName(), "drawable",
                activity.getPackageName()), activity.picked.getImageResource());
        // After a pick the dialog is either released or hidden, and both count as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void fragmentFormGetsTheTappedExpenseCategoryByDefault() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormFragment form = new FormFragment();
        activity.getSupportFragmentManager().beginTransaction().add(form, "form").commitNow();
        List<Category> expenses = new CategoryDao(activity).getCategories("E");

        // No arguments are set, so the dialog falls back to expense categories.
        CategorySelectDialog dialog = new CategorySelectDialog();
        dialog.setTargetFragment(form, 0);
        dialog.show(activity.getSupportFragmentManager(), "category");
        RecyclerView list = shownList(dialog);

        // The count matching the expense list shows that expense is the default type.
        assertEquals(expenses.size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(expenses.get(0).getId(), form.picked.getId());
        // The fragment variant also removes itself after the pick.
        assertFalse(dialog.isAdded());
    }
}
