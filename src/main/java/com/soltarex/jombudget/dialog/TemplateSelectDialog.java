/*
 * Lists saved templates in a dialog, optionally limited to one type, and reports the tapped
 * template to the fragment set as this dialog's target. onCreate reads the type key and param id
 * and builds the DAO and helper. onCreateDialog calls loadTemplates, which refills the templates
 * list and colors each template by type, then builds the adapter over that list. A tap sends the
 * template at that position and dismisses the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.TemplateListAdapter;
import com.soltarex.jombudget.dao.TemplateDao;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.Template;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/*
    The template select lists the templates of income and expense
    We can also filter by category, by pre-setting what the category type is
 */
public class TemplateSelectDialog extends DialogFragment {
    private TextView titleView;

    // Model to display in the recycler view
    private List<Template> templates;

    private TemplateDao templateRepository;
    private AppHelper resourceLookup;
    /**
     * Read from PARAM_KEY (0 if absent) and passed to the adapter.
     */
    private int paramId;
    /**
     * Stays "" unless KEY_CATEGORY_PARAM is present; an empty key adds no type clause.
     */
    private String categoryKey = "";
    private TemplateSelectListener listener;
    private RecyclerView recyclerView;
    private TemplateListAdapter adapter;

    // No Args Constructor
    public TemplateSelectDialog() {
    }

    public interface TemplateSelectListener {
        void onTemplateSelected(Template template);
    }

    private void loadTemplates(){

        // Clearing first lets the method be called again without duplicating rows.
        templates.clear();

        // For key "E" the fragment is "AND tp_type = 'E'". Any quote in the key is doubled, so it
        // stays inside the SQL string literal. An empty or null key gives "".
        String filterQuery = (categoryKey != null && !categoryKey.isEmpty()) ? "AND tp_type = '" + categoryKey.replace("'", "''") + "'" : "";

        for(Template template :templateRepository.findTemplates(filterQuery)) {

            // "E" templates take colorRed and "I" templates take tab3; any other type keeps
            // whatever color findTemplates gave it.
            if(template.getType().equals("E")) {
                template.setColor(resourceLookup.resolveColor(R.color.colorRed));
            }else if(template.getType().equals("I")) {
                template.setColor(resourceLookup.resolveColor(R.color.tab3));
            }

            templates.add(template);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        templateRepository = new TemplateDao(getActivity());
        templates = new ArrayList<>();
        resourceLookup = new AppHelper(getActivity());

        // Apply filtering based on income or expense
        if(getArguments().getString("KEY_CATEGORY_PARAM") != null)
            categoryKey = getArguments().getString("KEY_CATEGORY_PARAM");

        // getArguments is dereferenced on each of these lines, so an arguments bundle is required.
        paramId = getArguments().getInt("PARAM_KEY");

        // The target fragment must implement TemplateSelectListener, or the cast throws.
        listener = (TemplateSelectListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.recycler_with_header, null);

        titleView = (TextView)dialogLayout.findViewById(R.id.dialogTitle);
        titleView.setText(getString(R.string.templateSelect));

        // Get the recyclerView from the dialogLayout
        recyclerView = (RecyclerView) dialogLayout
                .findViewById(R.id.recycler_with_header_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadTemplates();

        // The adapter shares the templates list, so positions it reports index straight into
        // templates.
        adapter = new TemplateListAdapter(templates, paramId);

        recyclerView.setAdapter(adapter);

        adapter.setSelectionListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Trigger the method from the listener, passing on the template clicked
                Template template = templates.get(position);
                listener.onTemplateSelected(template);

                dismiss();
            }
        });

        adapter.notifyDataSetChanged();

        builder.setView(dialogLayout);

        return builder.create();
    }

}
