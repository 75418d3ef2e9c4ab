/*
 * Lets the user pick a default currency in a selection dialog and, on confirmation, applies it
 * across the app before opening the main screen. onCreate reads an optional starting code from the
 * arguments. When that code is present, the view relabels its prompt and hides the reminder
 * switch. The dialog reports back through onCurrencySelected, which fills the two selection
 * fields. The done button needs both fields before it rewrites every account's currency, records a
 * conversion entry, stores the reminder choice and the currency settings, and clears the
 * first-launch flag.
 */
package com.soltarex.jombudget.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Helper.AlarmReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dialog.CurrencySelectDialog;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.Address;
import com.soltarex.jombudget.model.LedgerEntry;

public class DefaultCurrencyFragment extends android.support.v4.app.Fragment implements CurrencySelectDialog.CurrencySelectListener {
    private AccountDao accountDao;
    /**
     * Null until onCurrencySelected runs; it comes from the chosen Address's zip and is saved as
     * the currency symbol.
     */
    private String selectedSymbol;
    private AppPreferences settings;
    private AppCompatButton doneButton;
    private EditText accountInput;
    private SwitchCompat notificationSwitch;
    private TextView accountLabel;
    /**
     * Code passed in under PARAM_KEY, or empty when absent; a non-empty value switches the screen
     * to its relabelled form without the switch.
     */
    private String initialCode;
    /**
     * Null until a selection is made; it comes from the chosen Address's street and is stored as
     * the default code.
     */
    private String selectedCode;

    /**
     * Seeds the dialog with the code already in settings, or an empty string if settings are not
     * yet created, and makes this fragment its target so the choice comes back here.
     */
    private void openCurrencyDialog() {
        String existingCode = this.settings != null ? this.settings.getCurrencyDefaultCode() : "";
        Bundle params = new Bundle();
        params.putString("PARAM_KEY", existingCode);
        android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        CurrencySelectDialog frag = new CurrencySelectDialog();
        frag.setArguments(params);
        frag.setTargetFragment(this, 0);
        frag.show(fm, "currency_dialog");
    }

    private void scheduleReminder() {
        new AlarmReceiver().scheduleDaily(getActivity());
    }

    /**
     * Records the chosen code as a conversion entry whose name and description are both the code
     * and whose code field is the literal "1"; created and updated times both read the current
     * clock.
     */
    private void insertCurrency(String defaultCode) {
        ConversionDao conversionDao = new ConversionDao(getActivity());
        CurrencyConversion account2 = new CurrencyConversion();
        account2.setName(defaultCode);
        account2.setDescription(defaultCode);
        account2.setCode("1");
        account2.setCreatedAt(System.currentTimeMillis());
        account2.setUpdatedAt(System.currentTimeMillis());
        conversionDao.insertConversion(account2);
    }

    // Builds the default currency view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_default_currency, container, false);
        this.accountLabel = (TextView) view.findViewById(R.id.default_account);
        this.accountInput = (EditText) view.findViewById(R.id.default_account_text);
        this.notificationSwitch = (SwitchCompat) view.findViewById(R.id.default_account_switch);
        this.doneButton = (AppCompatButton) view.findViewById(R.id.btn_done);

        // A hidden switch is still read on done, so its checked state then decides whether a
        // reminder is scheduled.
        if (this.initialCode != null && !this.initialCode.isEmpty()) {
            this.accountLabel.setText(getResources().getString(R.string.default_account_code));
            this.notificationSwitch.setVisibility(View.GONE);
        }

        this.accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrencyDialog();
            }
        });

        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are set together only by onCurrencySelected, so this check fails
                // until the user has picked from the dialog.
                if (selectedSymbol != null && !selectedSymbol.isEmpty() && selectedCode != null && !selectedCode.isEmpty()) {
                    // The entry only carries values: the symbol goes in currency, the code goes in
                    // notes, and the DAO applies them to all accounts.
                    LedgerEntry transaction = new LedgerEntry();
                    transaction.setCurrency(selectedSymbol);
                    transaction.setNotes(selectedCode);
                    accountDao.updateAllCurrency(transaction);
                    insertCurrency(selectedCode);

                    boolean isActive = notificationSwitch.isChecked();
                    if (isActive) {
                        scheduleReminder();
                    }

                    // commit writes synchronously, so the preference is stored before MainActivity
                    // starts.
                    SharedPreferences defaultSharedPrefs = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                    editor.putBoolean(getString(R.string.key_pref_notification), isActive);
                    editor.commit();

                    settings.setCurrencySymbol(selectedSymbol);
                    settings.setCurrencyDefaultCode(selectedCode);
                    // Cleared last, after both currency settings are saved.
                    settings.setFirstTimeLaunch(false);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.default_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    // Fragment creation: reads the passed currency code
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = new AppPreferences(getActivity());
        this.accountDao = new AccountDao(getActivity());
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; a missing key yields "".
        this.initialCode = getArguments().getString("PARAM_KEY", "");
    }

    /**
     * Shows "street - city"; for street "X" and city "Y" the field reads "X - Y", selectedCode
     * becomes "X" and selectedSymbol takes the zip value.
     */
    @Override
    public void onCurrencySelected(Address address) {
        this.accountInput.setText(address.getStreet() + " - " + address.getCity());
        this.selectedSymbol = address.getZip();
        this.selectedCode = address.getStreet();
    }
}
