/*
 * Shows the accounts returned by AccountDao.getAllAccounts in a dialog list and reports the tapped
 * one to the host activity. onAttach takes the activity as the listener. onCreate reads the
 * account id argument and builds the DAO and drawable lookup. onCreateDialog then resolves each
 * account's drawable and fills the accounts list, which both the adapter and the click handler
 * index into. A tap calls onAccountSelected with the entry and the id the dialog was opened with,
 * then dismisses the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.AccountSelectAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/*
   Account select whose listener is the host activity
 */

public class AccountSelectActivityDialog extends DialogFragment {
    /**
     * Set only in onAttach, and only when the context is an Activity that implements
     * AccountSelectActivityListener; otherwise it stays null.
     */
    private AccountSelectActivityListener listener;
    private TextView titleView;

    private List<LedgerEntry> accounts;

    private AccountDao accountRepository;
    private AppHelper resourceLookup;

    // No Args Constructor
    public AccountSelectActivityDialog() {
    }

    /**
     * Read from ACCOUNT_PARAM_KEY and handed back unchanged with every selection; Bundle.getInt
     * gives 0 when the key is absent.
     */
    private int paramAccountId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement the interface makes the cast throw
        // ClassCastException, which is caught and logged, so attaching still completes with no
        // listener.
        try {
            if (context instanceof Activity){
                listener =(AccountSelectActivityListener) context;
            }
        } catch (ClassCastException e) {
            // The activity does not implement the listener interface
            Log.e("", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        accountRepository = new AccountDao(getActivity());
        accounts = new ArrayList<LedgerEntry>();

        resourceLookup = new AppHelper(getActivity());

        // Arguments must be set before the dialog is created, because args is used without a null
        // check.
        Bundle args  = getArguments();
        paramAccountId = args.getInt("ACCOUNT_PARAM_KEY");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogAccountSelect = inflater.inflate(R.layout.recycler_with_header, null);

        titleView = (TextView)dialogAccountSelect.findViewById(R.id.dialogTitle);

        titleView.setText(getString(R.string.select_account));

        // Get the recyclerView from the dialogLayout
        RecyclerView accountRecyclerView = (RecyclerView) dialogAccountSelect
                .findViewById(R.id.recycler_with_header_view);
        accountRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        accountRecyclerView.setLayoutManager(layoutManager);
        accountRecyclerView.setItemAnimator(new DefaultItemAnimator());

        for(LedgerEntry account : accountRepository.getAllAccounts()) {

            // The entry's parent id is overwritten with the drawable id that AppHelper resolves
            // from the account name, so each row handed to the adapter carries an icon id.
            account.setParentId(resourceLookup.getDrawableId(account.getName()));
            accounts.add(account);
        }

        final AccountSelectAdapter accountAdapter = new AccountSelectAdapter(accounts);

        accountRecyclerView.setAdapter(accountAdapter);

        accountAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes accounts, the list the adapter was built from, so the row
                // tapped and the entry sent match.
                LedgerEntry account = accounts.get(position);
                listener.onAccountSelected(account, paramAccountId);
                dismiss();
            }
        });

        accountAdapter.notifyDataSetChanged();

        builder.setView(dialogAccountSelect);

        return builder.create();
    }

    public interface  AccountSelectActivityListener {
        void onAccountSelected(LedgerEntry account, int paramId);
    }
}
