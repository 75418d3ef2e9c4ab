/*
 * Builds a form for one account, fills it from the stored account when the arguments carry a
 * positive ACCOUNT_PARAM_KEY, and writes it through AccountDao when the save item of the options
 * menu is picked. onCreateView binds the views first, then applies the preference defaults and the
 * type spinner, then overwrites them from the stored account, so stored values win over defaults.
 * The fields currencyName and currencyCode are shared by the currency dialog callback and
 * saveAccount, while editing and accountId decide between insert and update. Each insert or update
 * attempt ends in exactly one onAccountSaved call to the host.
 */
package com.soltarex.jombudget.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.Helper.NetworkUtils;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.CurrencySelectDialog;
import com.soltarex.jombudget.icons.CategoryIcon;
import com.soltarex.jombudget.model.Address;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.NamedCount;
import com.soltarex.jombudget.validation.InputValidator;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util.CurrencyPairFetchTask;
import com.soltarex.jombudget.util2.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form that creates or edits one account and reports the outcome through the AccountSaveListener
 * taken from the context given to onAttach(Context).
 */
public class AccountEditFragment extends Fragment implements CurrencySelectDialog.CurrencySelectListener {

	private View rootView;
	private Spinner typeSpinner;
	private ImageView accountIcon;
	private EditText amountEdit, nameEdit, notesEdit;
	private TextView currencyView;

	/**
	 * iconName is the stored icon name, set by the type spinner or the loaded account;
	 * currencyName and currencyCode start from preferences and change on load or on a currency
	 * pick.
	 */
	private String iconName, currencyName, currencyCode;

	/**
	 * editing and accountId are set together, only by populateFromArguments; while editing is
	 * false, saveAccount inserts a new row instead of updating.
	 */
	private boolean editing=false;
	private int accountId;
	/**
	 * Holds the loaded account's kind parsed as a double; it stays 0 for a new account or an empty
	 * kind.
	 */
	private double balance = 0d;

	private AppHelper messageHelper;
	private AppPreferences settingsHelper;
	private AccountDao accountDao;
	private ConversionDao currencyValueDao;
	private TransactionDao transactionDao;

	private AccountSaveListener saveListener;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement AccountSaveListener; any other context makes this cast throw
		// ClassCastException at attach time rather than at save time.
		saveListener = (AccountSaveListener) activity;
	}

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        messageHelper = new AppHelper(getActivity());
        settingsHelper = new AppPreferences(getActivity());
        accountDao = new AccountDao(getActivity());
        currencyValueDao = new ConversionDao(getActivity());
        transactionDao = new TransactionDao(getActivity());

        // Without this the fragment's menu items are not delivered, so onOptionsItemSelected never
        // sees the save action.
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_activity_content, container, false);

        // Order matters: setupFields and populateFromArguments use the views bound here, and
        // populateFromArguments must run last so the stored account replaces the defaults.
        bindViews();
        setupFields();
        populateFromArguments();

		return rootView;
	}

	private void bindViews() {
		accountIcon = (ImageView) rootView.findViewById(R.id.accPhoto);
		nameEdit = (EditText) rootView.findViewById(R.id.accName);
		amountEdit = (EditText) rootView.findViewById(R.id.accAmount);
		notesEdit = (EditText) rootView.findViewById(R.id.accNotes);
		typeSpinner = (Spinner) rootView.findViewById(R.id.accType);
		currencyView = (TextView) rootView.findViewById(R.id.accCurrency);

		// Once populateFromArguments disables this view for an account with transactions, its
		// clicks stop and the dialog can no longer be opened.
		currencyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrencyDialog();
			}
		});
	}
	
	private void setupFields() {
		// A new account starts with the currency symbol and code from preferences.
		currencyName = settingsHelper.getCurrencySymbol();
		currencyCode = settingsHelper.getCurrencyDefaultCode();
		currencyView.setText(currencyCode);

		// Labels keep the order of getDefaultAccountTypes; a spinner position plus one is the rank
		// that saveAccount stores.
		List<NamedCount> accounts = messageHelper.getDefaultAccountTypes();
		List<String> labels = new ArrayList<String>();

		for (NamedCount account: accounts) {
			labels.add(account.getName());
		}
		
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, labels);
				
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 4 each pick one fixed icon; any higher position leaves the image
				// and iconName unchanged.
				switch (position) {
				case 0: {
					accountIcon.setImageResource(CategoryIcon.Money4.getIconRes());
					iconName = CategoryIcon.Money4.getIconName();
					break;
				}
				case 1: {
					accountIcon.setImageResource(CategoryIcon.Money6.getIconRes());
					iconName = CategoryIcon.Money6.getIconName();
					break;
				}
				case 2: {
					accountIcon.setImageResource(CategoryIcon.CreditCard2.getIconRes());
					iconName = CategoryIcon.CreditCard2.getIconName();
					break;
				}
				case 3: {
					accountIcon.setImageResource(CategoryIcon.Money3.getIconRes());
					iconName = CategoryIcon.Money3.getIconName();
					break;
				}
				case 4: {
					accountIcon.setImageResource(CategoryIcon.Loan.getIconRes());
					iconName = CategoryIcon.Loan.getIconName();
					break;
				}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void populateFromArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key gives 0, which keeps the form in new-account mode.
			int id = bundle.getInt("ACCOUNT_PARAM_KEY", 0);

			if (id > 0) {
				LedgerEntry accountSummary = accountDao.getAccount(id);
				if (accountSummary != null && accountSummary.getId() > 0) {
					// The notes field holds the currency code; when it is empty the default code
					// is written to the database and the entry, so the view and currencyCode below
					// never get an empty code.
					if (accountSummary.getNotes() == null || accountSummary.getNotes().isEmpty()) {
						accountDao.updateCurrencyCode(currencyCode, accountSummary.getId());
						accountSummary.setNotes(currencyCode);
					}

					// Field mapping used throughout: code is the account name, name the icon name,
					// label the free notes text, notes the currency code, currency the currency
					// name and kind the balance text.
					nameEdit.setText(accountSummary.getCode());
					// Commas are removed so the field holds a plain number, and the cursor is put
					// at the end of the text.
					amountEdit.setText(stripCommas(NumberUtils.formatCurrency(accountSummary.getAmount())));
					amountEdit.setSelection(amountEdit.length());
					accountIcon.setImageResource(messageHelper.getDrawableId(accountSummary.getName()));
					notesEdit.setText(accountSummary.getLabel());
					currencyView.setText(accountSummary.getNotes());

					// The currency can no longer be changed once the account has transactions
					List<BudgetItem> budgetItems = transactionDao.loadTransactions("AND ac_id = '" + accountSummary.getId() + "'");
					if (budgetItems != null && budgetItems.size() > 0) {
						currencyView.setEnabled(false);
					}

					// Rank is 1-based and spinner positions 0-based, so rank 3 selects position 2.
					typeSpinner.setSelection(accountSummary.getRank() - 1);

					iconName = accountSummary.getName();
					if (accountSummary.getKind() != null && !accountSummary.getKind().isEmpty()) {
						// Double.parseDouble throws NumberFormatException if kind holds
						// non-numeric text.
						balance = Double.parseDouble(accountSummary.getKind());
					}
					currencyName = accountSummary.getCurrency();
					currencyCode = accountSummary.getNotes();
					// From here on saveAccount updates the row with this id instead of inserting.
					editing = true;
					accountId = accountSummary.getId();
				}
			}
		}
	}

	/**
	 * Removes every comma, for example "1,234.50" becomes "1234.50"; a null value throws
	 * NullPointerException.
	 */
	public static String stripCommas(String value) {
		return value.replace(",", "");
	}

	private void showCurrencyDialog() {
        final Bundle bundle = new Bundle();
        // The dialog receives the current code under PARAM_KEY, and setTargetFragment below lets
        // it reach this fragment, which implements CurrencySelectListener.
        bundle.putString("PARAM_KEY", currencyCode);
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        CurrencySelectDialog currencyDialog = new CurrencySelectDialog();
        currencyDialog.setArguments(bundle);
        currencyDialog.setTargetFragment(this, 0);
        currencyDialog.show(fragmentManager, "currency_dialog");
	}

	public void saveAccount() {
		String accountName = "", accBalance = "", accLabel = "";
		int type = 1;
		
		// A blank name only shows a toast; nothing is saved and the listener is not called.
		if (!InputValidator.isFilled(nameEdit)) {
			messageHelper.showShortToast(getString(R.string.accountNameError));
		} else {
			if (!InputValidator.isFilled(amountEdit)) {
				// A blank amount is stored as "0" so the balance parses to zero.
				amountEdit.setText("0");
			}
			// currencyCode becomes "" after a rejected currency pick, which blocks saving until a
			// valid currency is chosen.
			if (currencyCode == null || currencyCode.isEmpty()) {
				messageHelper.showShortToast(getString(R.string.accountCurrencyError));
			} else {
				// A currency other than the default one needs its conversion rate fetched online
				if (!currencyCode.equals(settingsHelper.getCurrencyDefaultCode())) {
					if (NetworkUtils.isConnected(getActivity())) {
						(new CurrencyPairFetchTask(settingsHelper.getCurrencyDefaultCode(), currencyCode, getActivity(), false)).execute();
					} else {
						// Offline with a non-default currency the method returns here without
						// saving or calling the listener.
						messageHelper.showShortToast(messageHelper.resolveString(R.string.currency_error));
						return;
					}
				}
				
				currencyView.getText().toString();
				accountName = nameEdit.getText().toString();
				accBalance = stripCommas(amountEdit.getText().toString());
				accLabel = notesEdit.getText().toString();
				// Position 0 is stored as rank 1, matching the rank minus one used when loading.
				type = typeSpinner.getSelectedItemPosition() + 1;

				LedgerEntry account = new LedgerEntry();
				account.setName(iconName);
				account.setCode(accountName);
				account.setCurrency(currencyName);
				account.setNotes(currencyCode);
				account.setLabel(accLabel);
				account.setRank(type);
				account.setAmount(NumberUtils.parseDoubleSafe(accBalance));
				
				if (!editing) {
					// Only a new account takes kind from the entered amount text; the update path
					// does not set kind.
					account.setKind(accBalance);
					// A result above zero counts as success, anything else is reported as a failed
					// save.
					if (accountDao.insertAccount(account) > 0) {
						saveListener.onAccountSaved(true);
					} else {
						saveListener.onAccountSaved(false);
					}
				} else {
					// The stored id tells updateAccount which row to replace.
					account.setId(accountId);
					if (accountDao.updateAccount(account) > 0) {
						saveListener.onAccountSaved(true);
					} else {
						saveListener.onAccountSaved(false);
					}
				}
			}
		}
	}

	/**
	 * The default currency is always accepted. Another pick is accepted when a stored conversion
	 * from the default currency to it exists.
	 * Without one, the pick is cleared with a toast if the current code differs from the default,
	 * and accepted if it equals the default. currencyCode must not be null here. After a rejected
	 * pick it is "", so the next pick without a rate is cleared again.
	 */
	@Override
	public void onCurrencySelected(Address value) {
		// With default "USD" and a pick of "EUR" the combined condition reads "AND CV_BASECURRENCY
		// = 'USD' AND CV_CURRENCY = 'EUR'"; countConversions counts stored rates matching it.
		String baseCondition = "AND CV_BASECURRENCY = '" + settingsHelper.getCurrencyDefaultCode() + "' ";
		String quoteCondition = "AND CV_CURRENCY = '" + value.getStreet() + "'";

		if (currencyValueDao.countConversions(baseCondition + quoteCondition) > 0) {
			// The picked Address carries the currency name in zip and the code in street.
			currencyName = value.getZip();
			currencyCode = value.getStreet();
			currencyView.setText(currencyCode);
		} else if (!currencyCode.equals(settingsHelper.getCurrencyDefaultCode())
				&& !value.getStreet().equals(settingsHelper.getCurrencyDefaultCode())) {
			currencyName = "";
			currencyCode = "";
			currencyView.setText("");

			messageHelper.showShortToast(messageHelper.resolveString(R.string.currency_error));
		} else {
			currencyName = value.getZip();
			currencyCode = value.getStreet();
			currencyView.setText(currencyCode);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save_account) {
			saveAccount();
		}

		// The super result is returned even after saving, so this fragment does not report the
		// item as consumed.
		return super.onOptionsItemSelected(item);
	}

	public interface AccountSaveListener {
		void onAccountSaved(boolean isSaved);
	}
}
