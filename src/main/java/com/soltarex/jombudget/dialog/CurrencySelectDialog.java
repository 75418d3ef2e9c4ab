/*
 * Lets the user pick a currency from a searchable dialog list and reports it to the fragment set
 * as this dialog's target. onCreate takes that fragment as the listener and reads the current
 * code. onCreateDialog wraps each CurrencyCode value in an Address and builds the
 * SearchListAdapter from those addresses and the current code. Query changes go to the adapter's
 * filter, and a tap sends the Address at the clicked position, then dismisses the dialog.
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
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.SearchListAdapter;
import com.soltarex.jombudget.icons.CurrencyCode;
import com.soltarex.jombudget.model.Address;

import java.util.ArrayList;
import java.util.List;

public class CurrencySelectDialog extends DialogFragment {
    /**
     * The target fragment cast to CurrencySelectListener; the cast throws if the target has
     * another type.
     */
    private  CurrencySelectListener listener;
    private TextView titleView;

    private SearchView searchView;
    private RecyclerView recyclerView;
    private SearchListAdapter adapter;
    private RelativeLayout headerLayout;

    /**
     * The current currency code, read from PARAM_KEY and handed to the adapter, which marks its
     * row. A missing key gives null.
     */
    private String currentCode;

    // No Args Constructor
    public CurrencySelectDialog() {
    }

    //Attach select currency listener
    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        listener = (CurrencySelectListener) getTargetFragment();

        Bundle args = getArguments();
        // getArguments must be non-null here, since it is used without a check.
        currentCode = args.getString("PARAM_KEY");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogCurrencySelect = inflater.inflate(R.layout.recycler_image, null);

        titleView = (TextView)dialogCurrencySelect.findViewById(R.id.recycler_title);

        titleView.setText(getString(R.string.select_currency));

        headerLayout = (RelativeLayout) dialogCurrencySelect.findViewById(R.id.recycler_header);
        // The header holding the search field is made visible for this dialog.
        headerLayout.setVisibility(View.VISIBLE);

        searchView = (SearchView)dialogCurrencySelect.findViewById(R.id.searchView);
        searchView.setQueryHint(getResources().getString(R.string.hint_search_currency));
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconifiedByDefault(true);
        // Combined with setIconifiedByDefault(true), this opens the search field expanded when the
        // dialog appears instead of showing only its icon.
        searchView.setIconified(false);
        searchView.setFocusable(true);

        // Get the recyclerView from the dialogLayout
        recyclerView = (RecyclerView) dialogCurrencySelect
                .findViewById(R.id.image_recycler);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<Address> addresses = new ArrayList<>();

        // Each currency travels in an Address: street holds the code, city the name and zip the
        // symbol. The order follows CurrencyCode.values().
        for (CurrencyCode currency : CurrencyCode.values()) {
            Address address = new Address();
            address.setStreet(currency.getCode());
            address.setCity(currency.getName());
            address.setZip(currency.getSymbol());

            addresses.add(address);
        }

        // The adapter gets the full list together with currentCode.
        adapter = new SearchListAdapter(addresses, currentCode);

        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new SearchListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is looked up in addresses, the list the adapter was created with.
                Address address = addresses.get(position);
                listener.onCurrencySelected(address);

                dismiss();
            }
        });

        adapter.notifyDataSetChanged();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke; returning true tells SearchView the change was
                // handled.
                adapter.filter(query);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView skips its default
                // search action.
                adapter.filter(query);

                return true;
            }
        });

        builder.setView(dialogCurrencySelect);

        return builder.create();
    }

    public interface CurrencySelectListener {
        void onCurrencySelected(Address address);
    }
}
