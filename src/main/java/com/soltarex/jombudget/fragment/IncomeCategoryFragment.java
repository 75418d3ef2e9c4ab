/*
 * Lists the categories stored with type "I" and handles adding, editing and batch deletion of
 * them. CategoryDao supplies and stores the rows, AppHelper turns each stored code into a drawable
 * id, and IncomeCategoryPickerAdapter shows the list that this fragment owns and refills in place.
 * onCreate creates those helpers and the list, so it has to run before onCreateView. Edits go out
 * through CategoryEditDialog and come back through onCategoryCreated and onCategoryUpdated, which
 * save, reload and refresh. Deletion goes through toggleSelection and the action mode, then
 * deleteSelected, which first asks TransactionDao for income transactions in any selected
 * category.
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
import com.soltarex.jombudget.adapter.IncomeCategoryPickerAdapter;
import com.soltarex.jombudget.dao.CategoryDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.CategoryEditDialog;
import com.soltarex.jombudget.Helper.ActionModeCallback;
import com.soltarex.jombudget.Helper.RecyclerItemClickListener;
import com.soltarex.jombudget.model.Category;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class IncomeCategoryFragment extends android.support.v4.app.Fragment implements CategoryEditDialog.CategoryEditListener {

    /**
     * Shared with the adapter, so loadCategories clears and refills this instance instead of
     * replacing it.
     */
    private List<Category> categories;
    private CategoryDao categoryDao;
    private View rootView;

    private IncomeCategoryPickerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set while multi-select is on; when it is present, a tap toggles selection instead of opening
     * the editor.
     */
    private android.support.v7.view.ActionMode actionMode;
    private LinearLayout dateLayout;

    private FloatingActionButton addButton;

    private TransactionDao transactionDao;
    /**
     * Maps a stored category code back to a drawable id during each load.
     */
    private AppHelper iconMapper;

    /**
     * Removes each category's row by id with a fresh DAO instance.
     */
    private void removeCategories(List<Category> selectedCategories) {
        CategoryDao dao = new CategoryDao(getActivity());
        for (Category category : selectedCategories) {
            dao.deleteCategory(category.getId());
        }
    }

    private void loadCategories() {
        categories.clear();
        // A null result is tolerated and leaves the list empty.
        List<Category> categoryList = categoryDao.getCategories("I");
        if (categoryList != null) {
            for (Category category : categoryList) {
                // The code is the drawable's entry name saved on create or update, mapped back to
                // a current id.
                int res = iconMapper.getDrawableId(category.getCode());
                category.setImage(res);
                categories.add(category);
            }
        }
    }

    /**
     * The "Action" label has a null listener, so the bar only shows the message.
     */
    private void showSnackbar(String message) {
        Snackbar.make(this.rootView, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * The dialog gets this fragment as target so it can return its callbacks; params is null when
     * called from the add button.
     */
    private void openEditDialog(Bundle params) {
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        CategoryEditDialog frag = new CategoryEditDialog();
        frag.setArguments(params);
        frag.setTargetFragment(this, 0);
        frag.show(fm, "category_income_dialog");
    }

    private void setupClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this.recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While in action mode a tap changes selection only.
                if (actionMode != null) {
                    toggleSelection(position);
                } else {
                    Category category = categories.get(position);
                    Bundle params = new Bundle();
                    // These key names are shared with the expense screen.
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
                // A long press toggles, which starts the action mode on the first selected row.
                toggleSelection(position);
            }
        }));
    }

    // Builds the category list view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler, container, false);

        dateLayout = (LinearLayout) this.rootView.findViewById(R.id.contentDateLayout);
        // The date header of the shared layout is hidden on this screen.
        dateLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener indexes categories by adapter position, which is valid once loadCategories
        // fills the list below.
        setupClickListener();
        loadCategories();

        // Created after loading so the first bind already sees the rows.
        adapter = new IncomeCategoryPickerAdapter(categories);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return rootView;
    }

    public void updateSelectionTitle() {
        if (actionMode != null) {
            // With two rows selected the title becomes "2 " plus the selected string.
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + getString(R.string.selected));
        }
    }

    // Fragment creation: sets up data access helpers
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transactionDao = new TransactionDao(getActivity());
        categoryDao = new CategoryDao(getActivity());
        // Created here, before any view exists, because onCreateView passes it to the adapter.
        categories = new ArrayList<>();
        iconMapper = new AppHelper(getActivity());
    }

    /**
     * Passing null unhooks and forgets the current button; passing a button claims it, sets the
     * add icon and makes a click open the dialog without arguments.
     */
    public void setAddButton(FloatingActionButton button) {
        if (button == null) {
            if (addButton != null) {
                addButton.setOnClickListener(null);
            }
            addButton = null;
        } else {
            addButton = button;
            addButton.setImageResource(R.drawable.ic_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditDialog(null);
                }
            });
        }
    }

    @Override
    public void onCategoryCreated(String name, String desc, int image, int color) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using this fragment's window token, so the view must still
        // exist.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        CategoryDao category = new CategoryDao(getActivity());
        Category newCategory = new Category();
        newCategory.setImage(image);
        // Type "I" is what loadCategories filters on, so the row shows on this screen.
        newCategory.setType("I");
        newCategory.setColor(color);
        newCategory.setName(name);
        newCategory.setDescription(desc);
        // The entry name, not the int id, is persisted; loadCategories resolves it back.
        String code = getResources().getResourceEntryName(image);
        newCategory.setCode(code);
        newCategory.setCreatedAt(System.currentTimeMillis());
        category.insertCategory(newCategory);
        showSnackbar(getString(R.string.recordSaveSuccess, "New Category (" + name + ")"));
        // Reloading from the DAO instead of adding the local object keeps the list and storage in
        // step.
        this.loadCategories();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryUpdated(String name, String description, int image, int color, int id) {
        // The update carries id, name, description, image, color, code and update time; type and
        // creation time are not set on it.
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

    public void clearActionMode() {
        // Clears the reference without calling finish on the mode.
        if (actionMode != null) {
            actionMode = null;
        }
    }

    public void deleteSelected() {
        // First pass only counts selected categories that income transactions still use.
        SparseBooleanArray selected = adapter.getSelectedItems();
        int count = 0;

        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                Integer selectedIndex = categories.get(selected.keyAt(i)).getId();
                // For id 12 the clause becomes " AND tt_category = 12 AND tt_type = 'I' ".
                String filter = " AND tt_category = " + selectedIndex;
                filter += " AND tt_type = 'I' ";
                long total = transactionDao.countFiltered(filter);
                if (total > 0) {
                    count++;
                }
            }
        }

        // If even one category is in use, the batch is refused and nothing is deleted.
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
                            // Keys ascend, so looping from the end removes higher positions before
                            // lower ones and the earlier positions stay valid; with 0 and 2
                            // selected, 2 goes first.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    Category selectedItem = categories.get(selected.keyAt(i));
                                    categorySelected.add(selectedItem);
                                    // Uses the int position overload of remove, since keyAt
                                    // returns an int.
                                    categories.remove(selected.keyAt(i));
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Rows are deleted from storage only after the in-memory list is
                            // trimmed.
                            removeCategories(categorySelected);
                            Toast.makeText(getActivity(), selected.size() + " " + getString(R.string.item) + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                            // Closes the action mode once deletion ends.
                            actionMode.finish();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
    }

    public void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode == null) {
            // Opened only on the first selection; this screen passes its adapter third with true,
            // unlike the expense screen.
            ActionModeCallback actionModeCallback = new ActionModeCallback(getActivity(), categories.size(), adapter, null, true);
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else if (!hasCheckedItems && actionMode != null) {
            // Closing on zero selections makes taps open the editor again.
            actionMode.finish();
        }
        updateSelectionTitle();
    }

    // View teardown: drops the button reference
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host's button.
        addButton = null;
    }
}
