/*
 * Shows the categories stored with type "E" and lets the user add, edit and multi-select delete
 * them, writing every change through CategoryDao. onCreate must run first, since it creates the
 * DAOs, the icon mapper and the list that onCreateView fills and hands to the adapter. That one
 * list is shared, so each reload clears and refills it in place and then notifies the adapter. A
 * tap either opens the edit dialog with the item's fields or, while an action mode is active,
 * toggles selection; a long press always toggles. Deletion is refused for the whole selection when
 * any selected category still has matching transactions.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ExpenseCategoryAdapter;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.CategoryEditDialog;
import com.soltarex.jombudget.Helper.ActionModeCallback;
import com.soltarex.jombudget.Helper.RecyclerItemClickListener;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen for categories of type "E". Tapping an item opens the shared edit dialog, and a long
 * press starts multi-select. This fragment is also the dialog's listener through onCategoryCreated and
 * onCategoryUpdated.
 */
public class ExpenseCategoryFragment extends android.support.v4.app.Fragment implements CategoryEditDialog.CategoryEditListener {

    /**
     * The same instance is given to the adapter in onCreateView, so it is never replaced, only
     * cleared and refilled.
     */
    private List<Category> categories;
    private CategoryDao categoryDao;
    private View rootView;

    private ExpenseCategoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Non-null while multi-select is active; toggleSelection starts and finishes it, and taps
     * check it to choose between selecting and editing.
     */
    private android.support.v7.view.ActionMode actionMode;
    private LinearLayout dateLayout;

    private FloatingActionButton addButton;

    /**
     * Used only by deleteSelected to count transactions that still refer to a category.
     */
    private TransactionDao transactionDao;
    private AppHelper iconMapper;

    /**
     * Deletes one row per category by id; the caller has already removed these categories from the
     * list.
     */
    private void removeCategories(List<Category> categorySelected) {
        CategoryDao dao = new CategoryDao(getActivity());
        for (Category category : categorySelected) {
            dao.deleteCategory(category.getId());
        }
    }

    /**
     * Each stored category's image is rebuilt from its code, which is the drawable's resource
     * entry name saved on create or update, so the shown id matches the current resources.
     */
    private void loadCategories() {
        categories.clear();
        List<Category> categoryList = categoryDao.getCategories("E");
        for (Category category : categoryList) {
            int res = iconMapper.getDrawableId(category.getCode());
            category.setImage(res);
            categories.add(category);
        }

    }

    /**
     * The action has a null listener, so it adds only a label to the message.
     */
    private void showSnackbar(String message) {
        Snackbar.make(this.rootView, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * params is null from the add button and holds the item's fields from a row tap; setting this
     * fragment as target lets the dialog reach the listener methods below.
     */
    private void openEditDialog(Bundle params) {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        CategoryEditDialog frag = new CategoryEditDialog();
        frag.setArguments(params);
        frag.setTargetFragment(this, 0);
        frag.show(fm, "category_income_edit_dialog");
    }

    private void setupClickListener() {
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (actionMode != null) {
                    // In selection mode a tap toggles the row instead of opening the editor.
                    toggleSelection(position);
                } else {
                    Category category = categories.get(position);
                    Bundle params = new Bundle();
                    // Uses the same KEY_INCOME_ keys as the income screen, since both open the
                    // same dialog class.
                    params.putInt("KEY_INCOME_ID", category.getId());
                    params.putString("KEY_INCOME_NAME", category.getName());
                    params.putString("KEY_INCOME_DESC", category.getDescription());
                    params.putInt("KEY_INCOME_IMAGE", category.getImage());
                    params.putInt("KEY_INCOME_COLOR", category.getColor());
                    openEditDialog(params);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                toggleSelection(position);
            }
        }));
    }

    // Builds the category list view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.recycler, container, false);
        this.dateLayout = (LinearLayout) this.rootView.findViewById(R.id.contentDateLayout);
        // The date header in the shared recycler layout is not used on this screen.
        this.dateLayout.setVisibility(View.GONE);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener reads categories by position, so it relies on the list filled by the next
        // call being kept in adapter order.
        this.setupClickListener();
        this.loadCategories();

        // Built after loadCategories so the first bind already has the rows.
        adapter = new ExpenseCategoryAdapter(categories);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return this.rootView;
    }

    public void updateSelectionTitle() {
        if (actionMode != null) {
            // With three rows selected the title is "3 " followed by the selected string.
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + getString(R.string.selected));
        }
    }

    // Fragment creation: sets up data access helpers
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.categoryDao = new CategoryDao(getActivity());
        this.categories = new ArrayList<>();
        this.transactionDao = new TransactionDao(getActivity());
        this.iconMapper = new AppHelper(getActivity());
    }

    /**
     * A null argument detaches this fragment's click listener from the previously held button and
     * forgets it; a non-null one takes the button over, sets the add icon and makes a click open
     * the dialog with no arguments, unlike a row tap.
     */
    public void setAddButton(FloatingActionButton button) {
        if (button == null) {
            if (addButton != null) {
                addButton.setOnClickListener(null);
            }
            addButton = null;
        } else {
            this.addButton = button;
            this.addButton.setImageResource(R.drawable.ic_add);
            this.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditDialog(null);
                }
            });
        }
    }

    @Override
    public void onCategoryCreated(String name, String desc, int image, int color) {
        // Hides the soft keyboard using this fragment's view window token, so the view must still
        // exist here.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        CategoryDao dao = new CategoryDao(getActivity());
        Category category = new Category();
        category.setImage(image);
        // Type "E" is the value loadCategories filters on, so the new row appears on this screen.
        category.setType("E");
        category.setColor(color);
        category.setName(name);
        category.setDescription(desc);
        // Stores the drawable's entry name instead of its int id; loadCategories turns it back
        // into an id.
        String code = getResources().getResourceEntryName(image);
        category.setCode(code);
        category.setCreatedAt(System.currentTimeMillis());
        dao.insertCategory(category);
        // The name is wrapped as "New Category (name)" inside the saved-record message.
        showSnackbar(getString(R.string.recordSaveSuccess, "New Category (" + name + ")"));
        // Reloads from the DAO instead of appending the local object, so the list shows what
        // storage returns.
        this.loadCategories();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryUpdated(String name, String description, int image, int color, int id) {
        // Only id, name, description, image, color, code and update time are set on this object;
        // type and creation time are left unset.
        CategoryDao dao = new CategoryDao(getActivity());
        Category category = new Category();
        category.setId(id);
        category.setImage(image);
        category.setName(name);
        category.setColor(color);
        category.setDescription(description);

        String code = getResources().getResourceEntryName(image);
        category.setCode(code);
        category.setUpdatedAt(System.currentTimeMillis());
        dao.updateCategory(category);

        showSnackbar(getString(R.string.recordUpdateSuccess, "Category (" + name + ")"));
        this.loadCategories();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only forgets the reference without finishing the mode, so the next toggle starts a fresh
     * one.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    public void deleteSelected() {
        // First pass only counts selected categories that still have transactions; nothing is
        // removed here.
        SparseBooleanArray selected = adapter.getSelectedItems();
        int count = 0;
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                Integer selectedIndex = categories.get(selected.keyAt(i)).getId();
                // For id 7 the clause reads " AND tt_category = 7 AND tt_type = 'E' ".
                String filter = " AND tt_category = " + selectedIndex;
                filter += " AND tt_type = 'E' ";
                long total = transactionDao.countFiltered(filter);
                if (total > 0) {
                    count++;
                }
            }
        }

        // Any category in use blocks the whole batch; this dialog only informs the user and
        // closes.
        if (count > 0) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.category))
                    .setMessage(getString(R.string.dialog_category))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.dialog_delete)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // remove selected
                            SparseBooleanArray selected = adapter.getSelectedItems();
                            List<Category> categorySelected = new ArrayList<>();
                            // SparseBooleanArray keeps keys ascending, so walking from the end
                            // removes the highest positions first and lower positions still point
                            // at the right rows; with rows 1 and 3 selected, 3 goes first and 1
                            // stays valid.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    Category selectedItem = categories.get(selected.keyAt(i));
                                    categorySelected.add(selectedItem);
                                    // keyAt returns an int, so this removes by position, not by
                                    // object.
                                    categories.remove(selected.keyAt(i));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Storage rows are removed after the list is trimmed, using the
                            // collected objects rather than positions.
                            removeCategories(categorySelected);
                            Toast.makeText(getActivity(), selected.size() + " " + getString(R.string.item) + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                            // Ends selection mode once the delete is done.
                            actionMode.finish();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

    public void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null) {
            // Started only on the first selection; the expense adapter goes in the fourth argument
            // with false, where the income screen passes its adapter third with true.
            ActionModeCallback actionModeCallback = new ActionModeCallback(getActivity(), categories.size(), null, adapter, false);
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else if (!hasCheckedItems && actionMode != null) {
            actionMode.finish();
        }
        updateSelectionTitle();
    }

    // View teardown: drops the button reference
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the reference to the host's button.
        this.addButton = null;
    }
}
