/*
 * Shows the saved transaction templates in a scrolling list and lets the user add, copy, edit or
 * delete them. onCreate builds the helper, the DAO and the shared templates list. onCreateView
 * wires the floating add button and the list, then starts LoadTemplatesTask, which refills
 * templates on the UI thread and only then attaches the adapter. Tapping a row opens a grid of
 * actions: copy and edit launch TemplateAddActivity for a result, and delete asks for
 * confirmation. After a successful delete or any returned result, loadTemplates runs and the
 * adapter is notified.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TemplateAddActivity;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ActionGridAdapter;
import com.soltarex.jombudget.adapter.TransactionListAdapter;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.UiThread;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {

    private View rootView;
    private AppHelper helper;

    /**
     * The adapter wraps this exact instance, so loadTemplates clears and refills it rather than
     * replacing it, and each reload becomes visible through the adapter.
     */
    private List<com.soltarex.jombudget.model.Template> templates;
    private RecyclerView recyclerView;
    /**
     * Stays null until LoadTemplatesTask reports a successful load, which is why onActivityResult
     * checks it.
     */
    private TransactionListAdapter adapter;
    private TemplateDao templateDao;

    /**
     * Builds an untitled dialog holding a three-column grid of the actions from DefaultData and
     * places it beside the tapped row via helper.positionDialog before showing it. position is a
     * row index into templates and is only read when an action is clicked.
     */
    private void showOptionsDialog(final View root, final int position) {
        final Dialog menuDialog = new Dialog(getActivity());

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_image, null);
        final RecyclerView dialogList = (RecyclerView) dialogView.findViewById(R.id.image_recycler);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        dialogList.setLayoutManager(mLayoutManager);
        dialogList.setItemAnimator(new DefaultItemAnimator());
        List<GridItem> actions = DefaultData.getItemActions();
        final ActionGridAdapter dialogAdapter = new ActionGridAdapter(actions);
        dialogList.setAdapter(dialogAdapter);
        dialogAdapter.notifyDataSetChanged();

        dialogAdapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View v, int pos) {
                // The template is looked up at click time, so it reflects the list as it stands
                // when the action is chosen.
                Template template = templates.get(position);
                // Index 0 copies, 1 edits and any other index deletes, so the order of
                // DefaultData.getItemActions decides which action each grid cell runs.
                if (pos == 0) {//Copy

                    Bundle data = new Bundle();
                    // Copy and edit both send the template id under PARAM_KEY; only copy adds 310
                    // under KEY_ID_PARAM, which is the one difference in the extras
                    // TemplateAddActivity receives.
                    data.putInt("KEY_ID_PARAM", 310);
                    data.putInt("PARAM_KEY", template.getId());
                    openTemplateCopy(data);

                } else if (pos == 1) {//Edit

                    Bundle data = new Bundle();
                    data.putInt("PARAM_KEY", template.getId());
                    openTemplateUpdate(data);

                } else {//Delete

                    confirmDelete(template);
                }
                // The dialog closes after the action has been started; for delete the confirmation
                // dialog is already showing by then.
                menuDialog.dismiss();
            }
        });

        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setTitle(null);
        menuDialog.setContentView(dialogView);
        menuDialog.setCancelable(true);
        helper.positionDialog(menuDialog, root);
        menuDialog.show();

    }

    /**
     * Deletion happens only on the positive button. A count above zero from deleteTemplate counts
     * as success, after which the list is reloaded from the database and redrawn. A count of zero
     * leaves the list untouched and shows the failure toast with the template name. The negative
     * button has no listener, so it only closes the dialog.
     */
    private void confirmDelete(final com.soltarex.jombudget.model.Template template) {

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.templateDeleteConfirmation))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (templateDao.deleteTemplate(template) > 0) {
                            helper.showShortToast(getString(R.string.templateDeleteSuccess, template.getName()));
                            loadTemplates();
                            adapter.notifyDataSetChanged();
                        } else {
                            helper.showShortToast(getString(R.string.templateDeleteFailed, template.getName()));
                        }

                    }
                }).setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * MainActivity.fab is a static button shared across the activity, so this fragment resets its
     * icon, visibility and click listener each time its view is created.
     */
    private void setupAddButton() {
        MainActivity.fab.show();
        MainActivity.fab.setVisibility(View.VISIBLE);
        MainActivity.fab.setImageResource(R.drawable.ic_add);

        MainActivity.fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Intent templateAdd = new Intent(getActivity(), TemplateAddActivity.class);
                // Request code 200 marks an add, which onActivityResult answers with the save
                // toast.
                startActivityForResult(templateAdd, 200);

            }
        });
    }

    /**
     * Only the layout manager, animator and scroll behaviour are set here; the adapter is attached
     * later by setupAdapter once data has loaded.
     */
    private void setupList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the fab only while it is shown; any upward scroll shows it,
                // and dy of 0 does nothing.
                if (dy > 0 && MainActivity.fab.isShown()) {
                    MainActivity.fab.hide();
                } else if (dy < 0) {
                    MainActivity.fab.show();
                }
            }
        });

    }

    /**
     * Reached only from onLoaded after a successful load. The adapter wraps the shared templates
     * list, and each tap passes the row view on so the options dialog can be positioned next to
     * it.
     */
    private void setupAdapter() {
        adapter = new TransactionListAdapter(templates);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setClickListener(new TransactionListAdapter.TransactionClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                showOptionsDialog(v, position);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recycler_darkbg, container, false);
        ((MainActivity) getActivity()).setHeaderText(false, getString(R.string.favourite), null);

        setupAddButton();
        setupList();
        // Started after setupList because onLoaded attaches the adapter to recyclerView, which
        // must already exist.
        new LoadTemplatesTask().execute();

        return rootView;
    }

    /**
     * Rebuilds templates from the database, passing "ORDER BY tp_type" to findTemplates as the
     * condition. Each row gets short-formatted amounts, a drawable id resolved from its image
     * name, and a colour: type "E" is red and any other type uses tab3. Because the list is
     * cleared first, an exception from findTemplates leaves it empty.
     */
    public void loadTemplates() {
        templates.clear();

        StringBuilder condition = new StringBuilder();
        String orderBy = "ORDER BY tp_type";
        condition.append(orderBy);

        List<Template> dbTemplates = templateDao.findTemplates(condition.toString());

        for (Template template : dbTemplates) {

            template.setFormattedAmount(helper.formatShortAmount(template.getAmount()));
            template.setFormattedOtherAmount(helper.formatShortAmount(template.getOtherAmount()));
            template.setCategoryImage(helper.getDrawableId(template.getCategoryImageName()));
            if (template.getType().equals("E")) {
                template.setColor(helper.resolveColor(R.color.colorRed));
            } else {
                template.setColor(helper.resolveColor(R.color.tab3));
            }

            templates.add(template);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add (200) and edit (201) show their own toast. Copy (199) and cancelled results show
        // none, yet every result still reloads the list below.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            helper.showShortToast(getString(R.string.templateSaveSuccess));

        }else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            helper.showShortToast(getString(R.string.templateUpdateSuccess));

        }
        loadTemplates();
        // Before the load task has set up the adapter, it shows the reloaded list itself.
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created here, before onCreateView, because the setup methods and the load task
        // use them.
        helper = new AppHelper(getActivity());
        templateDao = new TemplateDao(getActivity());
        templates = new ArrayList<com.soltarex.jombudget.model.Template>();
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the account and interval actions, in both of their variants, while this screen is
        // shown.
        menu.findItem(R.id.action_account2).setVisible(false);
        menu.findItem(R.id.action_interval2).setVisible(false);

        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request code 201 is the one onActivityResult answers with the update toast.
     */
    public void openTemplateUpdate(Bundle data) {
        Intent updateTemplate = new Intent(getActivity(), TemplateAddActivity.class);
        updateTemplate.putExtras(data);
        startActivityForResult(updateTemplate, 201);
    }

    /**
     * Request code 199 matches neither toast branch in onActivityResult, so a finished copy only
     * triggers the reload.
     */
    public void openTemplateCopy(Bundle data) {
        Intent updateTemplate = new Intent(getActivity(), TemplateAddActivity.class);
        updateTemplate.putExtras(data);
        startActivityForResult(updateTemplate, 199);
    }

    /**
     * The background step only hands the load to the UI thread and waits. onPostExecute then runs
     * on the UI thread and attaches the adapter if the result is 1. It is executed with no
     * arguments, so values is always empty here.
     */
    public class LoadTemplatesTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... values) {
            return loadData(values);
        }

        @Override
        protected void onPostExecute(Integer transactionSize) {
            onLoaded(transactionSize);
        }

        /**
         * loadTemplates runs on the main thread while this waits for it, so 1 is returned only once
         * the list is filled, and its failure returns 0.
         */
        protected Integer loadData(String... values) {

            Integer loadSuccess = 0;
            try {
                // The template list is rebuilt on the UI thread
                UiThread.runAndWait(getActivity(), new Runnable() {

                    @Override
                    public void run() {
                        loadTemplates();
                    }
                });
                loadSuccess = 1;
            } catch (Exception ex) {
                // A failure is logged and 0 is returned, so onLoaded attaches no adapter.
                Log.i("Ex", ex.getMessage());
            }
            return loadSuccess;
        }

        protected void onLoaded(Integer loadSuccess) {
            // Only a result of 1 attaches the adapter; with 0 the list stays without one until the
            // fragment's view is created again.
            if (loadSuccess == 1) {

                setupAdapter();

            }

        }

    }

}
