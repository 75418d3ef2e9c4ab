/*
 * Lists the stored accounts in a RecyclerView, grouped by account type, and routes each card to
 * its transactions, editing or deletion. The accounts field is the one list the AccountAdapter
 * holds, so reloadAccounts refills it in place and later callers follow it with
 * notifyDataSetChanged. A card click stores selectedPosition and opens a small action grid whose
 * choice then reads that position. Editing and the transaction list run as activities started for
 * a result, and onActivityResult shows a toast for the matching code and reloads the list after
 * every result. The floating button is a static field on MainActivity whose icon, click action and
 * scroll hiding this fragment sets.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.Activity.AccountActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.adapter.AccountAdapter;
import com.soltarex.jombudget.adapter.ActionGridAdapter;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a MainActivity, since onCreateView casts to it and the floating button
 * is read from it.
 */
public class AccountListFragment extends Fragment {

	private AccountDao accountDao;
	private TransactionDao transactionDao;

	/**
	 * Created once in onCreate and handed to the adapter; it is cleared and refilled, never
	 * replaced, so the adapter keeps seeing the current data.
	 */
	private List<LedgerEntry> accounts;
	private LinearLayout dateLayout;

	private RecyclerView recyclerView;
	private AccountAdapter accountAdapter;
	private AppHelper messageHelper;
	/**
	 * Index into accounts of the last clicked card, read later by the action grid.
	 */
	private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = new ArrayList<LedgerEntry>();
        messageHelper = new AppHelper(getActivity());
        transactionDao = new TransactionDao(getActivity());
        accountDao = new AccountDao(getActivity());

        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recycler, container, false);

        bindViews(rootView);
        configureFab();
        configureRecyclerView();
        // The list is filled before the adapter is built, so the first draw already shows the
        // accounts without a notify call.
        reloadAccounts();

        accountAdapter = new AccountAdapter(accounts, getActivity(), messageHelper);
        recyclerView.setAdapter(accountAdapter);
        setupItemClicks();

		((MainActivity) getActivity()).setHeaderText(false, getString(R.string.account), null);

		return rootView;
	}

	private void bindViews(View rootView) {
		dateLayout = (LinearLayout) rootView.findViewById(R.id.contentDateLayout);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
	}

	private void configureFab() {
		// The date bar is not used on this screen.
		dateLayout.setVisibility(View.GONE);
		MainActivity.fab.show();
		MainActivity.fab.setVisibility(View.VISIBLE);
		MainActivity.fab.setImageResource(R.drawable.ic_add);
		// Setting this listener replaces whatever click action another screen gave the shared
		// button.
		MainActivity.fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAccount();
			}
		});
	}

	private void configureRecyclerView() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Hide the button while scrolling down, show it again when scrolling up
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Positive dy means scrolling down; hide is only called while the button is shown,
				// and any upward scroll shows it again.
				if (dy > 0 && MainActivity.fab.isShown()) {
					MainActivity.fab.hide();
				} else if (dy < 0) {
					MainActivity.fab.show();
				}
			}
		});
	}

	private void setupItemClicks() {
		accountAdapter.setOnItemClickListener(new AccountAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Only clicks on the card view itself open the action grid; the position is stored
				// right after, which is still before any grid action can read it.
				if (view.getId() == R.id.accountCard) {
					showIconPicker(view);
					selectedPosition = position;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 comes back from creating an account, 201 from editing one and 104 from the
		// transaction list.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			messageHelper.showShortToast(getString(R.string.accountSaveSuccess));
		} else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
			messageHelper.showShortToast(getString(R.string.accountUpdateSuccess));
		} else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
			MainActivity.fab.show();
		}

		// The list is reloaded after every result, including cancelled ones.
		reloadAccounts();
		accountAdapter.notifyDataSetChanged();
	}

	public void reloadAccounts() {
		// Clearing in place keeps the adapter's reference valid.
		accounts.clear();

		List<LedgerEntry> summaryRecords = messageHelper.getAccountSummaries();

		if (summaryRecords != null) {
			for (LedgerEntry summaryRecord : summaryRecords) {
				if (summaryRecord.getId() > 0) {
					// Rank is 1-based, so rank 2 reads type index 1 and gives a title such as
					// "(Name)"; records with an id of 0 or less are left untouched.
					summaryRecord.setTitle("(" + messageHelper.getAccountType(summaryRecord.getRank()-1).getName() + ")");
					// position holds the type's count, which AccountAdapter reads for the card's
					// title background; kind keeps the current balance.
					summaryRecord.setPosition(messageHelper.getAccountType(summaryRecord.getRank()-1).getCount());
				}
			}
		}

		/**
		 * Group the accounts based on account type
		 */
		Map<Integer, List<LedgerEntry>> summaryByMap = new HashMap<Integer, List<LedgerEntry>>();

		// Accounts are grouped by rank; for ranks [2, 1, 2] on accounts a, b, c the groups are 1
		// -> [b] and 2 -> [a, c].
		if (summaryRecords != null) {
			for (LedgerEntry summaryRecord : summaryRecords) {
				int key = summaryRecord.getRank();

				if (summaryByMap.containsKey(key)) {
					summaryByMap.get(key).add(summaryRecord);
				} else {
					// This local list shadows the accounts field; it is a fresh list per rank, not
					// the adapter's list.
					List<LedgerEntry> accounts = new ArrayList<LedgerEntry>();
					accounts.add(summaryRecord);
					summaryByMap.put(key, accounts);
				}
			}

			// Accounts of the same rank end up next to each other and keep their original order
			// within the group; records with an id of 0 or less are dropped.
			for (int key : summaryByMap.keySet()) {
				List<LedgerEntry> accountSummaries = summaryByMap.get(key);

				for (LedgerEntry accountSummary : accountSummaries) {
					if (accountSummary.getId() > 0) {
						accounts.add(accountSummary);
					}
				}
			}
		}
	}

	public void addAccount() {
		// The empty bundle carries no account id, so the editor opens blank for a new account.
		final Bundle bundle = new Bundle();

		// More than two accounts require the pro license
		if (accountDao.countAccounts() >= 3) {
			// Without pro only the license dialog is shown and no editor opens.
			if (!messageHelper.isProEnabled()) {
				LicenseDialog dialog = new LicenseDialog();
				dialog.show(getActivity().getSupportFragmentManager(), "licensePro");
			} else {
				openAccountEditor(bundle, true);
			}
		} else {
			openAccountEditor(bundle, true);
		}
	}
	
	public void openAccountEditor(Bundle bundle, boolean newRecord) {
		Intent intent = new Intent(getActivity(), AccountActivity.class);
		intent.putExtras(bundle);

		// The request code tells onActivityResult whether to show the save or the update toast.
		if (newRecord) {
			startActivityForResult(intent, 200);
		} else {
			startActivityForResult(intent, 201);
		}
	}

	private void confirmDelete(final LedgerEntry account) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.confirm))
				.setMessage(getString(R.string.accountDeleteConfirmation))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The account's transactions are deleted before the account itself; the
						// list is refreshed only when the account delete reports at least one row.
						transactionDao.deleteByAccount(account);

						if (accountDao.deleteAccount(account) > 0) {
							messageHelper.showShortToast(getString(R.string.accountDeleteSuccess, account.getCode()));

							reloadAccounts();
							accountAdapter.notifyDataSetChanged();
						} else {
							messageHelper.showShortToast(getString(R.string.accountDeleteFailed, account.getCode()));
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	private void openTransactions(LedgerEntry account) {
		Bundle bundle = new Bundle();
		// The transaction list receives the account id as a string plus the "REMOVE" flag under
		// KEY_FAB_PARAM.
		bundle.putString("KEY_FAB_PARAM", "REMOVE");
		bundle.putString("KEY_ACCOUNT_PARAM", String.valueOf(account.getId()));

		String accountAND = "AND ac_id = '" + account.getId() + "' ";

		// Only open the transaction list when the account has transactions
		List<BudgetItem> budgetItems = transactionDao.loadTransactions("" + accountAND);

		if (budgetItems != null && budgetItems.size() > 0) {
			Intent transactionListActivity = new Intent(getActivity(), TransactionListActivity.class);
			transactionListActivity.putExtras(bundle);
			// Request code 104 makes onActivityResult show the floating button again on return.
			startActivityForResult(transactionListActivity, 104);
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.info))
					.setMessage(getString(R.string.accountTransaction_no_record))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(android.R.string.yes, null)
					.show();
		}
	}

	private void showIconPicker(View anchor) {
		final Dialog dialog = new Dialog(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_image, null);

		RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.image_recycler);
		// The actions are laid out in a grid of three columns.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		List<GridItem> actions = DefaultData.getItemActions();

		ActionGridAdapter actionAdapter = new ActionGridAdapter(actions);
		recyclerView.setAdapter(actionAdapter);
		actionAdapter.notifyDataSetChanged();

		actionAdapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
			@Override
			public void onActionClick(View view, int position) {
				// Uses the card stored by the item click, not the grid position.
				LedgerEntry account = accounts.get(selectedPosition);

				// Grid position 0 opens transactions, 1 opens the editor with the account id, and
				// any other position asks to delete.
				if (position == 0) {
					openTransactions(account);
				} else if (position == 1) {
					final Bundle bundle = new Bundle();
					bundle.putInt("ACCOUNT_PARAM_KEY", account.getId());
					openAccountEditor(bundle, false);
				} else {
					confirmDelete(account);
				}

				// The grid closes after any action, including the delete confirmation, which opens
				// as its own dialog.
				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(null);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		// positionDialog places the grid relative to the clicked card.
		messageHelper.positionDialog(dialog, anchor);

		dialog.show();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu must contain all four ids, since findItem returns null for a missing one and
		// setVisible would then throw.
		menu.findItem(R.id.action_account2).setVisible(false);
		menu.findItem(R.id.action_interval2).setVisible(false);
		menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_interval).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}
}
