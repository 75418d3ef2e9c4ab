/*
 * Shows the accounts returned by AppHelper.getSummaries in a single-column list and lets the user
 * pick one. onCreate reads the current account id from the arguments and binds the target fragment
 * as the callback. onCreateDialog then loads the entries into mItems and hands them to
 * AccountListAdapter. A row tap goes through choose, which writes the chosen account into AppState
 * and AppPreferences, sets the action bar title and subtitle in AppState, calls onAccountSelected
 * and closes the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.AccountListAdapter;
import com.soltarex.jombudget.util2.NumberUtils;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountPickerDialog extends DialogFragment {

    private AppPreferences helper;
    private List<LedgerEntry> mItems;
    private AccountSelectListener listener;
    private AppHelper repository;
    /**
     * Account id read from the arguments and passed to the adapter together with the list.
     */
    private int accountId;
    private RecyclerView recycler;
    private AccountListAdapter adapter;

    /**
     * Clears mItems before refilling it, so a repeated call does not duplicate entries. The list
     * keeps the order that getSummaries returns.
     */
    private void loadAccounts() {
        mItems.clear();
        for (LedgerEntry entry: repository.getSummaries()) {
            mItems.add(entry);
        }
    }

    /**
     * pos is used directly as an index into mItems, so it relies on the adapter showing entries in
     * the same order. The subtitle wraps the currency and the formatted amount in parentheses:
     * currency "RM" and kind "1500" give "(RM", then formatCurrency(1500.0), then ")". getKind
     * must hold number text, or parseDouble throws NumberFormatException.
     */
    private void choose(int pos) {
        LedgerEntry entry = mItems.get(pos);
        AppState.selectedAccountId = entry.getId();

        helper.setAccountId(entry.getId());

        String text = entry.getCode();
        String subtitle = "(" + entry.getCurrency()
                + NumberUtils.formatCurrency(Double.parseDouble(entry.getKind())) + ")";

        AppState.actionBarTitle = text;
        AppState.actionBarSubtitle = subtitle;

        // The listener is called only after AppState and preferences are updated, so it can read
        // the new selection.
        listener.onAccountSelected();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = new ArrayList<>();
        helper = new AppPreferences(getActivity());
        repository = new AppHelper(getActivity());
        // Arguments are required, because getArguments() is dereferenced without a null check.
        accountId = getArguments().getInt("ACCOUNT_PARAM_KEY");
        // The target fragment must implement AccountSelectListener, or this cast throws
        // ClassCastException.
        listener = (AccountSelectListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View root = inflater.inflate(R.layout.recycler_image, null);
        RelativeLayout recyclerHeader = (RelativeLayout) root.findViewById(R.id.recycler_header);
        TextView recyclerTitle = (TextView) root.findViewById(R.id.recycler_title);
        recyclerHeader.setVisibility(View.VISIBLE);
        recyclerTitle.setText(getString(R.string.select_account));
        recycler = (RecyclerView) root.findViewById(R.id.image_recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setItemAnimator(new DefaultItemAnimator());

        // Data must be loaded before the adapter is built from mItems.
        loadAccounts();
        adapter = new AccountListAdapter(mItems, accountId);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setListener(new AccountListAdapter.AccountClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                choose(position);
            }
        });

        builder.setView(root);
        return builder.create();
    }

    public interface AccountSelectListener {
        public void onAccountSelected();
    }
}
