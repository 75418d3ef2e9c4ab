package com.soltarex.jombudget.Helper;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.soltarex.jombudget.Activity.CategoryPagerActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ExpenseCategoryAdapter;
import com.soltarex.jombudget.adapter.IncomeCategoryPickerAdapter;
import com.soltarex.jombudget.fragment.ExpenseCategoryFragment;
import com.soltarex.jombudget.fragment.IncomeCategoryFragment;

/**
 * The action mode of the category lists' multi-select: delete the selected categories, or select
 * all of them. The list is the income page (0) or the expense page (1) of CategoryPagerActivity,
 * which ctx is; only the adapter of that list is given, the other is null.
 */
public class ActionModeCallback implements ActionMode.Callback {

    private final Context ctx;
    private final int itemCount;
    private final IncomeCategoryPickerAdapter incomeAdapter;
    private final ExpenseCategoryAdapter expenseAdapter;
    private final boolean isIncome;

    public ActionModeCallback(Context ctx, int itemCount, IncomeCategoryPickerAdapter incomeAdapter,
                              ExpenseCategoryAdapter expenseAdapter, boolean isIncome) {
        this.ctx = ctx;
        this.itemCount = itemCount;
        this.incomeAdapter = incomeAdapter;
        this.expenseAdapter = expenseAdapter;
        this.isIncome = isIncome;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.toolbar_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                if (isIncome) {
                    incomeFragment().deleteSelected();
                } else {
                    expenseFragment().deleteSelected();
                }
                return true;
            case R.id.action_copy:
                for (int i = 0; i < itemCount; i++) {
                    if (isIncome) {
                        incomeAdapter.setItemSelected(i, true);
                    } else {
                        expenseAdapter.setItemSelected(i, true);
                    }
                }
                if (isIncome) {
                    incomeFragment().updateSelectionTitle();
                } else {
                    expenseFragment().updateSelectionTitle();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (isIncome) {
            incomeAdapter.clearSelection();
            incomeFragment().clearActionMode();
        } else {
            expenseAdapter.clearSelection();
            expenseFragment().clearActionMode();
        }
    }

    private IncomeCategoryFragment incomeFragment() {
        return (IncomeCategoryFragment) ((CategoryPagerActivity) ctx).getFragment(0);
    }

    private ExpenseCategoryFragment expenseFragment() {
        return (ExpenseCategoryFragment) ((CategoryPagerActivity) ctx).getFragment(1);
    }
}
