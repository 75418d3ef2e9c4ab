/*
 * Lists recurring entries with formatted dates, interval, limit, icons, amount colour and the
 * total of their linked transactions, and lets the user add, edit, delete or open those
 * transactions. onCreate builds the helpers and the empty items list, which the adapter later
 * shares. onCreateView sets the header, the button and the recycler, then runs RefreshTask, which
 * loads the list and only then attaches the adapter. Tapping a row opens an action dialog. It
 * leads to TransactionListActivity (104), RecurringAddActivity for an edit (201) or a delete
 * confirmation, and the add button uses request 200. Each activity result reloads the same list
 * and tells the adapter it changed.
 */
package com.soltarex.jombudget.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.RecurringAddActivity;
import com.soltarex.jombudget.Activity.TransactionListActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ActionGridAdapter;
import com.soltarex.jombudget.adapter.RecurringItemsAdapter;
import com.soltarex.jombudget.dao.RecurringDao;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.Entity;
import com.soltarex.jombudget.model.ListEntry;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.model.RecurringListItem;
import com.soltarex.jombudget.model.RecurringRecord;
import com.soltarex.jombudget.util.AppHelper;
import com.soltarex.jombudget.util2.NumberUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecurringFragment extends android.support.v4.app.Fragment {

    private View rootView;
    private AppHelper messenger;
    private AppPreferences settings;
    private RecurringDao recurringDb;
    private TransactionDao transactionDb;
    private List<ListEntry> items;
    private RecyclerView recyclerView;
    private RecurringItemsAdapter recurringAdapter;
    private android.support.design.widget.FloatingActionButton fab;

    public RecurringFragment() {
    }

    /**
     * s is only tested for being empty; its text is never used. Unit codes 3 to 7 map to hour
     * through year, and any other code leaves the word empty. For example, count 2 with unit 5
     * gives "2 Weeks", and count 1 with unit 6 gives "1 Month". Counts of 0 or 1 take the singular
     * branch, so count 0 with unit 4 gives "0 Day". A null or empty s gives the R.string.none
     * text.
     */
    private String formatInterval(String s, int count, int unit) {
        String str = "";
        if (s != null && !s.isEmpty()) {
            if (count > 1) {
                if (unit == 3) {
                    str = "Hours";
                } else if (unit == 4) {
                    str = "Days";
                } else if (unit == 5) {
                    str = "Weeks";
                } else if (unit == 6) {
                    str = "Months";
                } else if (unit == 7) {
                    str = "Years";
                }
                s = count + " " + str;
            } else {
                if (unit == 3) {
                    str = "Hour";
                } else if (unit == 4) {
                    str = "Day";
                } else if (unit == 5) {
                    str = "Week";
                } else if (unit == 6) {
                    str = "Month";
                } else if (unit == 7) {
                    str = "Year";
                }
                s = count + " " + str;
            }
        } else {
            s = getString(R.string.none);
        }
        return s;
    }

    /**
     * count wins over until. Count 1 gives "One time" and count 4 gives "4 times". With count 0
     * and a positive until, the result is " Until " plus the formatted date; with both at zero or
     * below, it is " Unlimited". The last two start with a space.
     */
    private String formatLimit(DateFormat dateFormat, long until, int count) {
        String str = "";
        if (count > 0) {
            str = count == 1 ? "One time" : count + " times";
        } else if (until > 0) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(until);
            return " Until " + dateFormat.format(Long.valueOf(instance.getTimeInMillis()));
        } else {
            str = " Unlimited";
        }
        return str;
    }

    /**
     * row indexes items, and the dialog's cells come from DefaultData.getItemActions. Cell 0 opens
     * the linked transactions, cell 1 edits and any other cell asks to delete.
     */
    private void showIconDialog(View view, int row) {
        final Dialog dialog = new Dialog(getActivity());

        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_image, null);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.image_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List<GridItem> itemActions = DefaultData.getItemActions();
        final ActionGridAdapter actionAdapter = new ActionGridAdapter(itemActions);
        recyclerView.setAdapter(actionAdapter);
        actionAdapter.notifyDataSetChanged();

        actionAdapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View view, int position) {
                // Only RecurringListItem rows react. The trailing Entity row ignores clicks and
                // leaves the dialog open.
                if (RecurringFragment.this.items.get(row) instanceof RecurringListItem) {
                    RecurringRecord recurring = ((RecurringListItem) RecurringFragment.this.items.get(row)).getRecord();
                    if (position == 0) {
                        RecurringFragment.this.openTransactions(recurring);
                    } else if (position == 1) {
                        // Editing needs the entry to be active and to have no linked transactions
                        // yet; either block shows a toast instead.
                        if (recurring.getActive() > 0) {
                            String str = "AND TT_RECURRINGID = '" + recurring.getId() + "'";
                            int count = RecurringFragment.this.transactionDb.countFiltered(str);
                            if (count > 0) {
                                RecurringFragment.this.messenger.showShortToast(RecurringFragment.this.getString(R.string.recurringBlocked));
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("PARAM_KEY", recurring.getId());
                                RecurringFragment.this.openEdit(bundle);
                            }
                        } else {
                            RecurringFragment.this.messenger.showShortToast(RecurringFragment.this.getString(R.string.recurringInactive));
                        }
                    } else {
                        RecurringFragment.this.confirmDelete(recurring);
                    }
                    // The dialog closes after any of the three actions, including when editing was
                    // blocked and only a toast was shown.
                    dialog.dismiss();
                }
            }
        });
        // The no-title feature has to be requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(null);
        dialog.setContentView(inflate);
        dialog.setCancelable(true);
        // The dialog is placed relative to the tapped row's view.
        this.messenger.positionDialog(dialog, view);
        dialog.show();
    }

    /**
     * Hides the activity's shared static button and shows this layout's own button in its place.
     */
    private void setupFab() {
        MainActivity.fab.setVisibility(View.GONE);

        this.fab = (android.support.design.widget.FloatingActionButton) this.rootView.findViewById(R.id.fab_summary);
        this.fab.setVisibility(View.VISIBLE);

        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without pro, adding stops once three entries exist. With 2 entries the add
                // screen opens; with 3, the license dialog shows instead. Both add paths use
                // request 200.
                if (!RecurringFragment.this.messenger.isProEnabled()) {
                    boolean maxRecurring = RecurringFragment.this.recurringDb.countRecurring(null) >= 3;
                    if (maxRecurring) {
                        LicenseDialog licenseDialog = new LicenseDialog();
                        licenseDialog.show(RecurringFragment.this.getActivity().getSupportFragmentManager(), "licensePro");
                        return;
                    }
                    Intent intent = new Intent(RecurringFragment.this.getActivity(), RecurringAddActivity.class);
                    RecurringFragment.this.startActivityForResult(intent, 200);
                    return;
                }
                Intent intent2 = new Intent(RecurringFragment.this.getActivity(), RecurringAddActivity.class);
                RecurringFragment.this.startActivityForResult(intent2, 200);
            }
        });
    }

    private void confirmDelete(final RecurringRecord recurringRecord) {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.recurringDeleteConfirmation))
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A row count above zero counts as success. The list is then rebuilt in place and
                // the adapter told, while a count of zero only shows the failure toast.
                if (RecurringFragment.this.recurringDb.deleteRecurring(recurringRecord) > 0) {
                    RecurringFragment.this.messenger.showShortToast(RecurringFragment.this.getString(R.string.recurringDeleteSuccess, recurringRecord.getName()));
                    RecurringFragment.this.loadRecurring();
                    RecurringFragment.this.recurringAdapter.notifyDataSetChanged();
                    return;
                }
                RecurringFragment.this.messenger.showShortToast(RecurringFragment.this.getString(R.string.recurringDeleteFailed, recurringRecord.getName()));
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * No adapter is set here; setupAdapter attaches one once RefreshTask has filled items.
     */
    private void setupRecycler() {
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupAdapter() {
        // The adapter gets the items list itself, so later reloads that refill it only need
        // notifyDataSetChanged.
        recurringAdapter = new RecurringItemsAdapter(this.items);
        this.recyclerView.setAdapter(recurringAdapter);
        recurringAdapter.notifyDataSetChanged();
        recurringAdapter.setListener(new RecurringItemsAdapter.OnRecurringItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's view and position go to the action dialog, which anchors on the
                // view and reads items at that position.
                RecurringFragment.this.showIconDialog(view, position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The host must be MainActivity, because the header is set through that cast.
        this.rootView = layoutInflater.inflate(R.layout.recycler_darkbg, viewGroup, false);
        ((MainActivity) getActivity()).setHeaderText(false, getString(R.string.recurring), null);
        setupFab();
        setupRecycler();

        // The adapter is attached only when this task finishes, so until then the recycler shows
        // nothing.
        new RefreshTask().execute(new String[0]);

        return this.rootView;
    }

    /**
     * Rebuilds items in place, sorted by RR_TYPE, filling each record's display texts, icons,
     * colour and total before wrapping it in a RecurringListItem.
     */
    public void loadRecurring() {
        this.items.clear();
        StringBuilder sb = new StringBuilder();
        sb.append("ORDER BY ");
        sb.append("RR_TYPE");
        List<RecurringRecord> findRecurring = this.recurringDb.findRecurring(sb.toString());
        // A null or empty result leaves items empty, with no trailing Entity row.
        if (findRecurring != null && findRecurring.size() > 0) {
            for (RecurringRecord recurringRecord : findRecurring) {
                // The date format is read from the settings again for each record.
                DateFormat dateFormat = DateUtils.getDateFormat(this.settings.getDate());
                recurringRecord.setStartDateText(dateFormat.format(Long.valueOf(recurringRecord.getFrom())));
                recurringRecord.setNextDateText(dateFormat.format(Long.valueOf(recurringRecord.getNextDate())));
                recurringRecord.setIntervalText(formatInterval(recurringRecord.getMRule(), recurringRecord.getInterval(), recurringRecord.getFrequency()));
                recurringRecord.setLimitText(formatLimit(dateFormat, recurringRecord.getUntil(), recurringRecord.getCount()));
                recurringRecord.setIconResId(this.messenger.getDrawableId(recurringRecord.getCategoryImageName()));
                recurringRecord.setSecondIconResId(this.messenger.getDrawableId(recurringRecord.getAccountPhotoName()));
                // Type "E" shows the amount in red and any other type in the tab3 colour.
                if (recurringRecord.getType().equals("E")) {
                    recurringRecord.setAmountColor(this.messenger.resolveColor(R.color.colorRed));
                } else {
                    recurringRecord.setAmountColor(this.messenger.resolveColor(R.color.tab3));
                }
                // The total is the plain sum of the linked transactions' amounts. For example,
                // amounts 10, 20 and 5.5 give 35.5 before currency formatting, and no transactions
                // give 0.
                double d = 0.0d;
                String str = "AND TT_RECURRINGID = '" + recurringRecord.getId() + "'";
                for (BudgetItem itemList : this.transactionDb.loadTransactions(str)) {
                    d += itemList.getAmount();
                }
                recurringRecord.setTotalAmountText(NumberUtils.formatCurrency(Double.valueOf(d)));
                RecurringListItem recurringEntry = new RecurringListItem();
                recurringEntry.setRecord(recurringRecord);
                this.items.add(recurringEntry);
            }
            // One Entity row closes the list after the records, and the action dialog ignores taps
            // on it.
            Entity entity = new Entity();
            this.items.add(entity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 200 is a new entry and 201 an edit. The list reloads after every
        // result, including cancels and returns from the transaction list (104).
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            this.messenger.showShortToast(getString(R.string.recurringSaveSuccess));
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            this.messenger.showShortToast(getString(R.string.recurringUpdateSuccess));
        }
        loadRecurring();
        this.recurringAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getActivity is available here because onCreate runs after attach.
        this.messenger = new AppHelper(getActivity());
        this.settings = new AppPreferences(getActivity());
        this.recurringDb = new RecurringDao(getActivity());
        this.transactionDb = new TransactionDao(getActivity());
        this.items = new ArrayList();
        // Without this call, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each of these ids must be present in the activity's menu, since findItem returns null
        // for a missing id.
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_account2).setVisible(false);
        menu.findItem(R.id.action_interval).setVisible(false);
        menu.findItem(R.id.action_interval2).setVisible(false);
        menu.findItem(R.id.action_gridlist).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The linked transactions are loaded only to see whether any exist. If some do, the list
     * screen opens with request 104, marked REMOVE and given the entry's id as text; otherwise a
     * toast says there are none.
     */
    public void openTransactions(RecurringRecord recurringRecord) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FAB_PARAM", "REMOVE");
        bundle.putString("KEY_RECURRING_PARAM", String.valueOf(recurringRecord.getId()));
        String str = "AND TT_RECURRINGID = '" + recurringRecord.getId() + "'";
        List<BudgetItem> transactions = this.transactionDb.loadTransactions(str);
        if (transactions != null && transactions.size() > 0) {
            Intent intent = new Intent(getActivity(), TransactionListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 104);
            return;
        }
        this.messenger.showShortToast(this.messenger.resolveString(R.string.no_record_recurring));
    }

    /**
     * The bundle carries PARAM_KEY with the entry id from the action dialog, and request 201 gets
     * the update toast in onActivityResult.
     */
    public void openEdit(Bundle bundle) {
        Intent intent = new Intent(getActivity(), RecurringAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 201);
    }

    /**
     * Runs the load in two steps: the background step posts loadRecurring to the main thread, and
     * the result step attaches the adapter.
     */
    public class RefreshTask extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
        }

        protected Integer refresh(String... strArr) {
            try {
                // The post happens before doInBackground returns, so the load is queued on the
                // main thread ahead of onPostExecute and runs first. refresh itself returns 1
                // without waiting for the load.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecurringFragment.this.loadRecurring();
                    }
                });
                return new Integer(1);
            } catch (Exception e) {
                // Any exception here, such as getActivity returning null, makes the task return 0,
                // and the adapter is then not attached.
                Log.i("Ex", e.getMessage());
            }
            return 0;
        }

        protected void onRefreshDone(Integer num) {
            // The Integer unboxes for the comparison, and only 1 leads to setupAdapter.
            if (num == 1) {
                RecurringFragment.this.setupAdapter();
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            return refresh(strings);
        }

        @Override
        protected void onPostExecute(Integer i) {
            onRefreshDone(i);
        }

    }
}
