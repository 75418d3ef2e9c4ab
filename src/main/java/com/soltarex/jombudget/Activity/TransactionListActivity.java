/*
 * Shows a transaction list by hosting TransactionListFragment, which gets the launching intent's
 * extras as its arguments, and lets the user export those transactions as CSV or PDF. The export
 * button opens a two-column grid of formats. Picking one starts an AsyncTask whose background step
 * calls loadTransactions to turn the same intent extras into an SQL filter, then hands the rows
 * and the labels from buildReportParams to an exporter. Back on the UI thread, the task shares the
 * CSV or opens the PDF through a FileProvider content URI.
 */
package com.soltarex.jombudget.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.adapter.ActionGridAdapter;
import com.soltarex.jombudget.dao.TransactionDao;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.export.CsvExporter;
import com.soltarex.jombudget.export.PdfExporter;
import com.soltarex.jombudget.fragment.TransactionListFragment;
import com.soltarex.jombudget.icons.DefaultData;
import com.soltarex.jombudget.model.BudgetItem;
import com.soltarex.jombudget.model.GridItem;
import com.soltarex.jombudget.info.ExtendedInfo;
import com.soltarex.jombudget.util.AppHelper;

import java.io.File;
import java.util.List;

public class TransactionListActivity extends AppCompatActivity {
    private TextView buttonOk;
    private TextView buttonExport;
    private RelativeLayout footerLayout;
    /**
     * Built in onCreate and used for the license checks, string lookups, dialog placement and
     * toasts, so it must be set before the export dialog can open.
     */
    private AppHelper licenseManager;

    /**
     * Builds a titleless, cancelable dialog around a two-column RecyclerView of
     * DefaultData.getExportFormats(), and hands both the dialog and the tapped view to
     * positionDialog before showing it. A tap starts an export only when isProEnabled or
     * isRenewalDue returns true; otherwise a LicenseDialog is shown under the tag "licensePro".
     */
    private void showExportDialog(View v) {

        final Dialog dialog = new Dialog(TransactionListActivity.this);

        LayoutInflater inflater = LayoutInflater.from(TransactionListActivity.this);
        View customView = inflater.inflate(R.layout.recycler_image, null);

        RecyclerView recyclerView = (RecyclerView) customView.findViewById(R.id.image_recycler);

        recyclerView.setLayoutManager(new GridLayoutManager(TransactionListActivity.this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        List<GridItem> actions = DefaultData.getExportFormats();

        ActionGridAdapter adapter = new ActionGridAdapter(actions);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnActionClickListener(new ActionGridAdapter.OnActionClickListener() {
            @Override
            public void onActionClick(View v, int position) {

                // Grid position 0 is CSV and every other position falls to the PDF branch, so a
                // third format in the list would also export PDF unless this test changes.
                if (position == 0) {

                    dialog.dismiss();

                    if (licenseManager.isProEnabled()) {
                        // buildReportParams runs now on the UI thread; the transaction query
                        // itself waits until the task's doInBackground.
                        new CsvExportTask(buildReportParams()).execute();
                    } else {
                        if (licenseManager.isRenewalDue()) {
                            new CsvExportTask(buildReportParams()).execute();
                        } else {
                            LicenseDialog licenseDialog = new LicenseDialog();
                            licenseDialog.show(getSupportFragmentManager(), "licensePro");
                        }
                    }
                } else {
                    dialog.dismiss();

                    if (licenseManager.isProEnabled()) {
                        new PdfExportTask(buildReportParams()).execute();
                    } else {
                        if (licenseManager.isRenewalDue()) {
                            new PdfExportTask(buildReportParams()).execute();
                        } else {
                            LicenseDialog licenseDialog = new LicenseDialog();
                            licenseDialog.show(getSupportFragmentManager(), "licensePro");
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(null);
        dialog.setContentView(customView);
        dialog.setCancelable(true);

        licenseManager.positionDialog(dialog, v);

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transaction_dialog_activity);

        licenseManager = new AppHelper(this);

        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonOk = (TextView) findViewById(R.id.buttonOK);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonExport = (TextView) findViewById(R.id.buttonEXPORT);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDialog(v);
            }
        });

        // Extras are null when the activity starts with no filter; the fragment then gets no
        // arguments and loadTransactions adds only the ORDER BY clause.
        Bundle paramBundle = getIntent().getExtras();
        Fragment listFragment = new TransactionListFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (paramBundle != null)
            listFragment.setArguments(paramBundle);

        fragmentTransaction.add(R.id.content_transaction_list, listFragment).commit();
    }

    /**
     * Back returns RESULT_OK. The footer tap calls finish() without a result, so the caller sees
     * RESULT_CANCELED on that path.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        this.setResult(RESULT_OK, backIntent);
        this.finish();
    }

    /**
     * Sends the file with ACTION_SEND, type text/csv and the read-grant flag, so the chosen app
     * may open the content URI; the chooser title comes from share_via.
     */
    private void shareCsv(File file) {

        // A file:// address may not leave the app (targetSdk 24+); the report folder is shared
        // through the app's FileProvider.
        Uri uri = FileProvider.getUriForFile(this, "com.soltarex.jombudget.provider", file);
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/csv");
        startActivity(Intent.createChooser(shareIntent, licenseManager.resolveString(R.string.share_via)));
    }

    /**
     * Wraps an ACTION_VIEW for application/pdf in a chooser, granting read access to the content
     * URI.
     */
    private void openPdf(File file) {

        Uri path = FileProvider.getUriForFile(this, "com.soltarex.jombudget.provider", file);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = Intent.createChooser(pdfIntent, getString(R.string.qreport_open));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            licenseManager.showShortToast(getString(R.string.qreport_open_failed));
        }
    }

    /**
     * The main screen's menu, whose account and interval actions TransactionListFragment shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // The home/up arrow goes through onBackPressed, so it also returns RESULT_OK; every other
        // item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Fills an ExtendedInfo with the report title and column labels from string resources, plus a
     * date-range text. For example, from "A" and to "B" give "A - B", and a missing end gives "A -
     * ". With no extras, or empty extras, setDateRange is never called.
     */
    private ExtendedInfo buildReportParams() {

        ExtendedInfo params = new ExtendedInfo();
        Bundle bundle = getIntent().getExtras();

        String output;

        if (bundle != null && !bundle.isEmpty()) {
            output = bundle.getString("KEY_DATE_FROM_PARAM", "")
                    + " - "
                    + bundle.getString("KEY_DATE_TO_PARAM", "");

            params.setDateRange(output);
        }

        params.setTitle(licenseManager.resolveString(R.string.qreport_title_trans));
        params.setNoLabel(licenseManager.resolveString(R.string.no));
        params.setAmountLabel(licenseManager.resolveString(R.string.qreport_amount));
        params.setAccountLabel(licenseManager.resolveString(R.string.qreport_account));
        params.setCategoryLabel(licenseManager.resolveString(R.string.qreport_category));
        params.setTypeLabel(licenseManager.resolveString(R.string.qreport_type));
        params.setNotesLabel(licenseManager.resolveString(R.string.qreport_notes));
        params.setCreatedOnLabel(licenseManager.resolveString(R.string.qreport_createdon));
        params.setModifiedOnLabel(licenseManager.resolveString(R.string.qreport_modifiedon));

        return params;
    }

    /**
     * Runs on the export task's background thread and turns the intent extras into an SQL fragment
     * for TransactionDao.loadTransactions. Each filter clause starts with "AND " and ends with a
     * space, so any mix of them concatenates cleanly, and the ORDER BY is always appended last.
     */
    private List<BudgetItem> loadTransactions() {

        TransactionDao dao = new TransactionDao(this);
        StringBuilder filter = new StringBuilder();

        Bundle bundle = getIntent().getExtras();

        String output;

        if (bundle != null && !bundle.isEmpty()) {

            String categoryParam = bundle.getString("A_TRANSACTION_PARAM_KEY");
            String dateFromParam = bundle.getString("KEY_DATE_FROM_PARAM");
            String dateToParam = bundle.getString("KEY_DATE_TO_PARAM");
            String accountParam = bundle.getString("KEY_ACCOUNT_PARAM");
            String transactionTypeParam = bundle.getString("KEY_TYPE_TRANS_PARAM");
            String recurringParam = bundle.getString("KEY_RECURRING_PARAM");
            String transferParam = bundle.getString("KEY_TRANSFER_PARAM");

            if (categoryParam != null && !categoryParam.isEmpty()) {
                // The category value may be a comma-separated list; for example "3, 7" becomes
                // "AND tt_category IN (3,7) ".
                output = "AND tt_category IN (" + toSqlList(categoryParam) + ") ";
                filter.append(output);
            }

            if (dateFromParam != null && !dateFromParam.isEmpty()) {
                // BETWEEN includes both bounds. The upper bound goes through String.valueOf, so a
                // missing KEY_DATE_TO_PARAM becomes the quoted text "null".
                output = "AND tt_ddt BETWEEN " + DatabaseUtils.sqlEscapeString(dateFromParam)
                        + " AND " + DatabaseUtils.sqlEscapeString(String.valueOf(dateToParam)) + " ";
                filter.append(output);
            }

            if (accountParam != null && !accountParam.isEmpty()) {
                // An account of 0 or below adds no account filter, and non-numeric text makes
                // parseInt throw NumberFormatException on the background thread.
                if (Integer.parseInt(accountParam) > 0) {

                    output = "AND ac_id = " + DatabaseUtils.sqlEscapeString(accountParam) + " ";
                    filter.append(output);
                }
            }

            if (transactionTypeParam != null && !transactionTypeParam.isEmpty()) {

                // With a transfer param, "E" also matches transfers with tt_inout '0', giving "AND
                // ((tt_type = 'T' AND tt_inout = '0') OR tt_type = 'E') ", and "I" also matches
                // transfers with '1'. Any other type adds no type clause.
                if (transferParam != null && !transferParam.isEmpty()) {

                    if (transactionTypeParam.equals("E")) {
                        filter.append("AND ((tt_type = 'T' ");
                        filter.append("AND tt_inout = '0') ");
                        filter.append("OR tt_type = " + DatabaseUtils.sqlEscapeString(transactionTypeParam) + ") ");

                    } else if (transactionTypeParam.equals("I")) {
                        filter.append("AND ((tt_type = 'T' ");
                        filter.append("AND tt_inout = '1') ");
                        filter.append("OR tt_type = " + DatabaseUtils.sqlEscapeString(transactionTypeParam) + ") ");
                    }
                } else {
                    // The list's own form, tt_type IN ('<param>'): one code, or several joined by
                    // "','" (a calendar day's "E','I").
                    output = "AND tt_type IN (" + toSqlList("'" + transactionTypeParam + "'") + ") ";
                    // For example, "E','I" is wrapped into "'E','I'", which toSqlList splits,
                    // unquotes and re-escapes into IN ('E','I').
                    filter.append(output);
                }
            }

            if (recurringParam != null && !recurringParam.isEmpty()) {
                output = "AND TT_RECURRINGID = " + DatabaseUtils.sqlEscapeString(recurringParam) + " ";
                filter.append(output);
            }
        }

        // Sorts by last-modified time, newest first, then by type descending when times are equal.
        filter.append("ORDER BY a.tt_mdt DESC, a.tt_type DESC");

        return dao.loadTransactions(filter.toString());
    }

    /**
     * Splits on every comma, including commas inside quotes, and trims each item. Optionally
     * signed integers stay bare. Other items lose one pair of surrounding single quotes, have any
     * doubled '' turned back into a single quote, and are escaped again with sqlEscapeString, so
     * quoted input is not quoted twice. For example, "'a''b', 5" gives 'a''b',5, and an empty
     * string gives ''.
     */
    private static String toSqlList(String values) {
        StringBuilder list = new StringBuilder();
        for (String value : values.split(",")) {
            String item = value.trim();
            // The comma goes in before every item but the first, including empty items, so the
            // count of values always matches the count of split pieces.
            if (list.length() > 0) {
                list.append(',');
            }
            if (item.matches("-?\\d+")) {
                list.append(item);
                continue;
            }
            if (item.length() > 1 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1).replace("''", "'");
            }
            list.append(DatabaseUtils.sqlEscapeString(item));
        }
        return list.toString();
    }

    /**
     * Represents an asynchronous task used to do export
     */
    private class CsvExportTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        CsvExporter exporter;
        ExtendedInfo params;

        /**
         * The progress dialog is built here, so the task must be created on the UI thread, as
         * showExportDialog does.
         */
        private CsvExportTask(ExtendedInfo params) {
            this.params = params;
            this.progressDialog = new ProgressDialog(TransactionListActivity.this);
            this.exporter = new CsvExporter();
        }

        /**
         * Called from doInBackground, so both the database query and the file writing stay off the
         * UI thread.
         */
        protected Void exportInBackground(Void... voids) {
            exporter.export(loadTransactions(), params);
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, after the export has returned, and reads
         * the file path the exporter reports.
         */
        protected void onExportFinished(Void v) {

            progressDialog.dismiss();

            File file = new File(exporter.getOutputPath());
            shareCsv(file);

            super.onPostExecute(v);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return exportInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the loading dialog is
            // up while the query and export run.
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            onExportFinished(v);
        }
    }

    /**
     * Follows the same flow as CsvExportTask, except that it writes with PdfExporter and ends by
     * calling openPdf.
     */
    private class PdfExportTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        PdfExporter exporter;
        ExtendedInfo params;

        private PdfExportTask(ExtendedInfo params) {

            this.params = params;
            this.progressDialog = new ProgressDialog(TransactionListActivity.this);
            this.exporter = new PdfExporter();
        }

        protected Void exportInBackground(Void... voids) {
            exporter.export(loadTransactions(), params);
            return null;
        }

        protected void onExportFinished(Void v) {

            progressDialog.dismiss();

            File file = new File(exporter.getOutputPath());
            // The PDF is opened in a viewer rather than shared.
            openPdf(file);

            super.onPostExecute(v);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return exportInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            onExportFinished(v);
        }
    }
}
