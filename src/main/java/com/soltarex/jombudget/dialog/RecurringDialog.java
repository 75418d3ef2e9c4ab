/*
 * Lists recurring transactions filtered by status, account and due-date range, all taken from the
 * fragment arguments. onCreate reads the filters and binds the target fragment as the listener.
 * onCreateDialog sets the title by status. loadRecurring then builds an SQL condition fragment,
 * queries RecurringTransactionDao and prepares each entry for display before RecurringListAdapter
 * shows them. Tapping a row hands that RecurringEntry to onRecurringSelected and closes the
 * dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.RecurringListAdapter;
import com.soltarex.jombudget.dao.RecurringTransactionDao;
import com.soltarex.jombudget.util2.DateUtils;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.RecurringEntry;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class RecurringDialog extends DialogFragment {
    private RecyclerView recycler;
    private TextView titleView;

    /**
     * Status 0 selects the entries stored with status 0; any positive value selects those with
     * status 1 or 2.
     */
    private int status;
    private String dateFrom = "";
    private String dateTo = "";
    private RecurringTransactionDao repository;
    private RecurringListAdapter adapter;
    private int accountId;
    private List<RecurringEntry> items;

    private AppHelper accountRepository;

    private RecurringSelectListener listener;

    /**
     * Builds text that is appended to the query, with each clause starting with AND. The date
     * clause needs both bounds to be non-null, and a missing argument key yields null, which drops
     * it. For status 0, account 3 and bounds A and B, the text is AND RT_DDT BETWEEN 'A' AND 'B'
     * AND ac_id = '3' AND RT_STATUS = '0'.
     */
    private void loadRecurring() {
        items.clear();
        StringBuilder extraConditions = new StringBuilder();
        if (dateFrom != null && dateTo != null) {
            extraConditions.append("AND RT_DDT BETWEEN "
                    + "'" + dateFrom + "' "
                    + "AND " + "'" + dateTo + "' ");
        }
        // An accountId of 0, which is also the value when the key is absent, means no account
        // filter.
        if (accountId > 0) {
            extraConditions.append("AND ac_id = " + "'" + accountId + "' ");
        }
        if (status > 0) {
            extraConditions.append("AND (RT_STATUS = '1' OR RT_STATUS = '2')");
        } else {
            extraConditions.append("AND RT_STATUS = '" + status + "'");
        }

        for (RecurringEntry entry: repository.findRecurringTransactions(extraConditions.toString())) {
            // Each entry is filled in place with its formatted amount, account name, icon id,
            // colour and date before it is added.
            entry.setFormattedAmount(NumberUtils.formatCurrency(Double.valueOf(entry.getAmount())));
            entry.setAccountName(accountRepository.getAccountName(entry.getAccountId()));
            entry.setCategoryIcon(accountRepository.getDrawableId(entry.getCategoryImageName()));
            if (entry.getType().equals("E")) {
                entry.setColor(accountRepository.getColor(R.color.colorRed));
            } else if (entry.getType().equals("I")) {
                entry.setColor(accountRepository.getColor(R.color.tab3));
            }

            entry.setFormattedDate(DateUtils.formatDateTime(entry.getCdt()));
            items.add(entry);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new RecurringTransactionDao(getActivity());
        items = new ArrayList<>();
        accountRepository = new AppHelper(getActivity());
        // Arguments must be set. dateFrom and dateTo here replace their empty-string defaults,
        // possibly with null.
        status = getArguments().getInt("PARAM_KEY");
        accountId = getArguments().getInt("ACCOUNT_PARAM_KEY");
        dateFrom = getArguments().getString("KEY_DATE_FROM_PARAM");
        dateTo = getArguments().getString("KEY_DATE_TO_PARAM");
        // The target fragment must implement RecurringSelectListener, or this cast throws
        // ClassCastException.
        listener = (RecurringSelectListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.recycler_with_header, null);

        titleView = (TextView) root.findViewById(R.id.dialogTitle);

        // The title follows the same split as the query: 0 shows the approval title and any other
        // status shows the approved title.
        if (status == 0) {
            titleView.setText(getString(R.string.recurringApproval));
        } else {
            titleView.setText(getString(R.string.recurringApproved));
        }

        recycler = (RecyclerView) root.findViewById(R.id.
                recycler_with_header_view);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());

        loadRecurring();
        adapter = new RecurringListAdapter(items);

        recycler.setAdapter(adapter);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes items directly, which relies on the adapter keeping the list
                // order.
                RecurringEntry item = items.get(position);
                listener.onRecurringSelected(item);
                dismiss();  // Dismiss the Dialog
            }
        });
        adapter.notifyDataSetChanged();
        builder.setView(root);
        return builder.create();
    }

    public interface RecurringSelectListener {
        public void onRecurringSelected(RecurringEntry recurringEntry);
    }
}
