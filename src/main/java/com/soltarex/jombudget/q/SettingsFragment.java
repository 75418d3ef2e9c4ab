/*
 * Handles the settings screen: each preference click is matched by key and opens a dialog, another
 * screen or a task, while stored-value changes reschedule alarms or refresh summaries. Dialog
 * results come back through the listener methods, with onCurrencySelected and onDateFormatSelected
 * writing into AppPreferences and showInitialDayPicker writing the billing day. The fields set in
 * onCreatePreferences (settings, preferences, preferencesEditor, uiHelper, alarmReceiver) are
 * shared by every later handler, so they must be set before any click or callback arrives. Backup
 * access goes through checkStoragePermission, and its permission request completes in
 * onRequestPermissionsResult under request code 123.
 */
package com.soltarex.jombudget.q;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltarex.jombudget.Activity.AboutUsActivity;
import com.soltarex.jombudget.Activity.BackupDriveActivity;
import com.soltarex.jombudget.Activity.HelpActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.PinProtectedActivity;
import com.soltarex.jombudget.Activity.ThemeActivity;
import com.soltarex.jombudget.Helper.AlarmReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.NetworkUtils;
import com.soltarex.jombudget.Helper.WalletDbHelper;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dialog.CurrencySelectDialog;
import com.soltarex.jombudget.dialog.DateFormatDialog;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.Address;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.CurrencyRateFetchTask;

/**
 * Settings screen. Clicks arrive in onPreferenceClick(Preference) and are matched by preference key. Stored-value
 * changes are only handled between onResume(), which registers the listener, and onPause(), which removes it.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        CurrencySelectDialog.CurrencySelectListener,
        DateFormatDialog.DateFormatListener {
    /**
     * Created in onCreatePreferences; it schedules or cancels the daily alarm and schedules
     * backups once storage access is granted.
     */
    private AlarmReceiver alarmReceiver;
    /**
     * Editor over the default shared preferences; the switch handlers put values into it.
     */
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    /**
     * The password switch; togglePreference and onActivityResult flip it by hand to match the
     * stored value.
     */
    private SwitchPreferenceCompat passwordPreference;
    /**
     * Used only by ResetTask to reapply the saved currency after the tables are dropped.
     */
    private AccountDao accountDatabase;
    private AppHelper uiHelper;
    private AppPreferences settings;

    /**
     * When prem is true, sets the switch to the opposite of the stored value for key and puts that
     * opposite into the editor. For example, a stored true leaves the switch unchecked and puts
     * false. The license dialog is shown in both cases, so with prem false (the theme path) this
     * only shows the dialog, and a null preference is then never touched.
     */
    private void togglePreference(boolean prem, String key, SwitchPreferenceCompat preference) {
        if (prem) {
            Boolean value = preferences.getBoolean(key, false);
            if (value) {
                preference.setChecked(false);
                preferencesEditor.putBoolean(key, false);
            } else {
                preference.setChecked(true);
                preferencesEditor.putBoolean(key, true);
            }
        }
        new LicenseDialog().show(getActivity().getSupportFragmentManager(), "licensePro");
    }

    /**
     * Builds a day picker limited to 1–28 and preset to the stored initial day. The dialog cannot
     * be cancelled from outside, so only OK or Cancel closes it.
     */
    private void showInitialDayPicker() {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMaxValue(28);
        numberPicker.setMinValue(1);
        numberPicker.setValue(settings.getInitialDay());
        // The container is given a fixed 50×50 size, while the picker inside it wraps its content
        // and is centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(params);
        relativeLayout.addView(numberPicker, params2);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(R.string.beginningInitialDay));
        alertDialogBuilder.setView(relativeLayout);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The setting and AppState.billingStartDay get the same value. The summary
                                // is rebuilt from the stored day, so choosing 15 shows
                                // s_initialday_desc filled with "15".
                                settings.setInitialDay(numberPicker.getValue());
                                AppState.billingStartDay = numberPicker.getValue();
                                findPreference(getString(R.string.key_pref_initialday))
                                        .setSummary(getResources().getString(R.string.s_initialday_desc, String.valueOf(settings.getInitialDay())));
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Cancel leaves both the setting and AppState.billingStartDay
                                // unchanged.
                                dialog.cancel();
                            }
                        });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens the currency picker only when a network is available, since picking a currency starts
     * a rate fetch; offline, it shows the network error toast instead.
     */
    private void showCurrencyDialog() {
        if (NetworkUtils.isConnected(getActivity())) {
            // Stays an empty string when settings is null, so the dialog still gets a PARAM_KEY
            // value.
            String currentCurrencyCode = "";
            if (settings != null) {
                currentCurrencyCode = settings.getCurrencyDefaultCode();
            }
            Bundle bundle = new Bundle();
            bundle.putString("PARAM_KEY", currentCurrencyCode);

            FragmentManager fm = getActivity().getSupportFragmentManager();

            // create the dialog by passing the bundle
            CurrencySelectDialog currencySelectDialog = new CurrencySelectDialog();
            currencySelectDialog.setArguments(bundle);
            // The target fragment lets the dialog report back through onCurrencySelected on this
            // fragment.
            currencySelectDialog.setTargetFragment(this, 0);
            currencySelectDialog.show(fm, "currency_dialog");
        } else {
            uiHelper.showShortToast(uiHelper.resolveString(R.string.currency_exchange_network_error));
        }
    }

    private void showDateFormatDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DateFormatDialog dateFormatDialog = new DateFormatDialog();
        // The target fragment lets the dialog report back through onDateFormatSelected.
        dateFormatDialog.setTargetFragment(this, 0);
        dateFormatDialog.show(fm, "date_dialog");
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // PIN screen was cancelled: flip the password switch back
        if (resultCode == Activity.RESULT_CANCELED) {
            Boolean value = preferences.getBoolean(getString(R.string.key_pref_password), false);
            if (value) {
                passwordPreference.setChecked(false);
                preferencesEditor.putBoolean(getString(R.string.key_pref_password), false);
            } else {
                passwordPreference.setChecked(true);
                preferencesEditor.putBoolean(getString(R.string.key_pref_password), true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the code that checkStoragePermission passes to requestPermissions. A denial,
            // or an empty result from an interrupted request, does nothing.
            case 123: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the backup alarm is scheduled first and then the backup screen
                    // opens, which is the step the original click could not finish.
                    alarmReceiver.scheduleBackup(getActivity());
                    Intent intent = new Intent(getActivity(), BackupDriveActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here so that ResetTask can use it later.
        accountDatabase = new AccountDao(getActivity());

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.preferences);
        // Every field the click and change handlers read is assigned in this method, so those
        // handlers depend on it running first.
        passwordPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_password));
        alarmReceiver = new AlarmReceiver();
        Preference currency = findPreference(getString(R.string.key_pref_currency));
        Preference themeColor = findPreference(getString(R.string.key_pref_themecolor));
        Preference password = findPreference(getString(R.string.key_pref_password));
        Preference backup = findPreference(getString(R.string.key_pref_backup));
        Preference reset = findPreference(getString(R.string.key_pref_reset));
        Preference help = findPreference(getString(R.string.key_pref_help));
        Preference dateFormat = findPreference(getString(R.string.key_pref_dformat));
        Preference rate = findPreference(getString(R.string.key_pref_rate));
        Preference about = findPreference(getString(R.string.key_pref_about));
        Preference initialDay = findPreference(getString(R.string.key_pref_initialday));
        // All ten listed preferences route their clicks to onPreferenceClick, which tells them
        // apart by key.
        currency.setOnPreferenceClickListener(this);
        themeColor.setOnPreferenceClickListener(this);
        password.setOnPreferenceClickListener(this);
        backup.setOnPreferenceClickListener(this);
        reset.setOnPreferenceClickListener(this);
        help.setOnPreferenceClickListener(this);
        dateFormat.setOnPreferenceClickListener(this);
        rate.setOnPreferenceClickListener(this);
        about.setOnPreferenceClickListener(this);
        initialDay.setOnPreferenceClickListener(this);
        //hidefab
        MainActivity.fab.setVisibility(View.GONE);
        uiHelper = new AppHelper(getActivity());
        settings = new AppPreferences(getActivity());
        preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferencesEditor = preferences.edit();
        // Shows the stored day at once instead of waiting for the picker to rebuild the summary.
        initialDay.setSummary(getResources().getString(R.string.s_initialday_desc, String.valueOf(settings.getInitialDay())));
        selectSettingsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the account and interval actions, which do not apply to the settings screen.
        menu.findItem(R.id.action_account2).setVisible(false);
        menu.findItem(R.id.action_interval2).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCurrencySelected(final Address address) {
        // Connectivity is checked before anything is stored, so offline the symbol and code stay
        // unchanged and only the error toast appears.
        if (NetworkUtils.isConnected(getActivity())) {
            // The model's zip field holds the currency symbol and its street field holds the
            // currency code; the same code is passed to the rate fetch below.
            settings.setCurrencySymbol(address.getZip());
            settings.setCurrencyDefaultCode(address.getStreet());

            if (NetworkUtils.isConnected(getActivity())) {
                if (NetworkUtils.isConnected(getActivity())) {
                    // Posts the fetch to the main thread, because an AsyncTask has to be started
                    // from there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CurrencyRateFetchTask currencyRateFetchTask = new CurrencyRateFetchTask(address.getStreet(), getActivity(), true);
                            currencyRateFetchTask.execute();
                        }
                    });

                }

            }
            // The confirmation toast appears as soon as the values are stored; it does not wait
            // for the fetch.
            uiHelper.showShortToast(getString(R.string.default_currency_submit));
        } else {
            uiHelper.showShortToast(uiHelper.resolveString(R.string.currency_exchange_network_error));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.key_pref_currency))) {
            showCurrencyDialog();
        } else if (preference.getKey().equals(getString(R.string.key_pref_themecolor))) {
            if (uiHelper.isPremium()) {
                Intent intent = new Intent(getActivity(), ThemeActivity.class);
                // Started through the activity rather than this fragment, so the result goes to
                // the activity under MainActivity.REQ_THEME_COLOR, not to onActivityResult here.
                getActivity().startActivityForResult(intent, MainActivity.REQ_THEME_COLOR);
            } else {
                togglePreference(false, preference.getKey(), null);
            }
        } else if (preference.getKey().equals(getString(R.string.key_pref_password))) {
            if (uiHelper.isPremium()) {
                // A stored true sends request code 250 and a stored false sends 251, both under
                // the PINPROTECTED_REQUESTCODE extra. A cancelled PIN screen then flips the switch
                // in onActivityResult.
                Boolean value = preferences.getBoolean(preference.getKey(), false);
                if (value) {
                    Intent pinActivity = new Intent(getActivity(), PinProtectedActivity.class);
                    pinActivity.putExtra("PINPROTECTED_REQUESTCODE", 250);
                    startActivityForResult(pinActivity, 250);
                } else {
                    Intent pinActivity = new Intent(getActivity(), PinProtectedActivity.class);
                    pinActivity.putExtra("PINPROTECTED_REQUESTCODE", 251);
                    startActivityForResult(pinActivity, 251);
                }
            } else {
                // Without premium, the switch is set back to the opposite of the stored value and
                // the license dialog is shown.
                togglePreference(true, preference.getKey(), passwordPreference);
            }
        } else if (preference.getKey().equals(getString(R.string.key_pref_backup))) {
            // Opens the backup screen only if the permission is already granted. Otherwise a
            // request is made, and a later grant opens the screen from onRequestPermissionsResult.
            if (checkStoragePermission()) {
                Intent intent = new Intent(getActivity(), BackupDriveActivity.class);
                startActivity(intent);
            }
        } else if (preference.getKey().equals(getString(R.string.key_pref_reset))) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.setting_save_confirmT))
                    .setMessage(getString(R.string.setting_save_confirmD))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Data is erased only after the user confirms.
                            new ResetTask().execute();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else if (preference.getKey().equals(getString(R.string.key_pref_help))) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        } else if (preference.getKey().equals(getString(R.string.key_pref_dformat))) {
            showDateFormatDialog();
        } else if (preference.getKey().equals(getString(R.string.key_pref_rate))) {
            // Builds the rating dialog from the library with its default settings.
            new com.codemybrainsout.ratingdialog.RatingDialog.Builder(getActivity())
                    .build()
                    .show();
        } else if (preference.getKey().equals(getString(R.string.key_pref_about))) {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        } else if (preference.getKey().equals(getString(R.string.key_pref_initialday))) {
            showInitialDayPicker();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        boolean state = false;
        if (Build.VERSION.SDK_INT >= 23) {

            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Explain why the permission is needed before asking again
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    // The dialog can be dismissed without choosing yes, and in that case no
                    // permission request is made.
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.permission_necessary));
                    builder.setMessage(getString(R.string.permission_external));

                    builder.setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Uses code 123, which onRequestPermissionsResult matches to
                                    // continue the backup.
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            123);
                                }
                            });
                    builder.create().show();

                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);

                }
            } else {
                state = true;
            }
        } else {
            state = true;
        }
        return state;
    }

    protected void selectSettingsMenu() {
        // Throws ClassCastException unless getActivity() returns a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        // Sets the activity header to the settings title.
        mainActivity.setHeaderText(false, getString(R.string.action_settings), null);
    }

    @Override
    public void onDateFormatSelected(int formatSelected) {
        // Stores the chosen format number and confirms with a toast.
        settings.setDate(formatSelected);
        showToast(getString(R.string.default_dformat_submit));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Called for every changed key while the fragment is resumed. A key with no matching
        // preference gives null, which goes to the non-list branch.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(sharedPreferences
                    .getString(key, ""));
            // A negative prefIndex leaves the summary unchanged; indexing getEntries() with it would throw.
            if (prefIndex >= 0) {
                preference.setSummary(listPreference.getEntries()[prefIndex]);
            }
        } else if (isAdded()) {
            if (key.equals(getString(R.string.key_pref_notification))) {
                // A missing notification key counts as disabled, the same default as the boot receiver.
                Boolean value = sharedPreferences.getBoolean(key, false);
                if (value) {
                    // Turning notifications on schedules the daily alarm; turning them off cancels
                    // it, and each case shows its own toast.
                    alarmReceiver.scheduleDaily(getActivity());
                    showToast(getString(R.string.toast_start_notification));
                } else {
                    alarmReceiver.cancelDaily(getActivity());
                    showToast(getString(R.string.toast_stop_notification));
                }
            } else if (key.equals(getString(R.string.key_pref_tformat))) {
                // A missing time-format key counts as 24-hour.
                Boolean value = sharedPreferences.getBoolean(key, true);
                if (value) {
                    showToast(getString(R.string.toast_start_24hourformat));
                } else {
                    showToast(getString(R.string.toast_start_12hourformat));
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause(). Otherwise this fragment keeps receiving
        // changes after that call.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Erases all data off the main thread behind a progress dialog, then puts the saved default
     * currency back. The progress dialog is built when the task is constructed, so it uses the
     * activity attached at that moment.
     */
    private class ResetTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.progress_reset));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All tables are dropped before the currency is reapplied, so the update below works
            // on the fresh data.
            WalletDbHelper.getInstance(getActivity()).dropAllTables();
            // Reapply the saved default currency to the fresh data
            if (!(settings.getCurrencySymbol() == null || settings.getCurrencySymbol().isEmpty())) {
                LedgerEntry accountEntry = new LedgerEntry();
                accountEntry.setCurrency(settings.getCurrencySymbol());
                accountEntry.setNotes(settings.getCurrencyDefaultCode());
                // The symbol is stored as the currency and the default code as the notes of the
                // entry passed to updateAllCurrency.
                accountDatabase.updateAllCurrency(accountEntry);
                if (NetworkUtils.isConnected(getActivity())) {
                    // The fetch is posted to the main thread because an AsyncTask cannot be
                    // started from this background thread. The code is checked again there so that
                    // an empty code starts no fetch.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(settings.getCurrencyDefaultCode() == null || settings.getCurrencyDefaultCode().isEmpty())) {
                                CurrencyRateFetchTask currencyRateFetchTask = new CurrencyRateFetchTask(settings.getCurrencyDefaultCode(), getActivity(), true);
                                currencyRateFetchTask.execute();
                            }
                        }
                    });
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the erase finishes; it closes the progress dialog and
            // confirms the reset.
            progressDialog.dismiss();
            showToast(getString(R.string.toast_save_setting_reset));
            super.onPostExecute(result);
        }
    }
}
