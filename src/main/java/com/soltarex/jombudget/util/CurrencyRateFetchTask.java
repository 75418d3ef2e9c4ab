/*
 * Background task that refreshes stored exchange rates between one currency code and the getNotes
 * value of each account, in both directions. fetchRates builds a list of unique six-letter pairs
 * from AccountDao, asks for all of them in one request to the quotes address in AppPreferences,
 * matches reply lines to pairs by index, and inserts or updates each rate through ConversionDao.
 * The AsyncTask hooks show and dismiss an optional progress dialog around the work, and the result
 * is true only if at least one conversion was saved.
 */
package com.soltarex.jombudget.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.LedgerEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class CurrencyRateFetchTask extends AsyncTask {

    private Context context;
    private String currencyCode; //Base currency code
    private boolean showProgress;
    ProgressDialog progressDialog;

    public CurrencyRateFetchTask(String currencyCode, Context context, boolean showProgress) {
        super();
        this.currencyCode = currencyCode;
        this.context = context;
        this.showProgress = showProgress;
    }

    protected Boolean fetchRates(String... strings) {
        boolean fetch = false;
        String allPairs = "";
        List<String> currencyPairs = new ArrayList<>();

        //Create update currency pairs
        AccountDao accountDao = new AccountDao(context); //Initialize account dao
        List<LedgerEntry> allAccounts = accountDao.getAllAccounts(); //allAccounts is all the accounts
        if (allAccounts != null && allAccounts.size()>0) {
            for (LedgerEntry a : allAccounts) {
                // With a null or empty currencyCode no pair is built, so the method returns false
                // without sending a request.
                if (currencyCode != null && !currencyCode.isEmpty()) {
                    if (a.getNotes() != null && !a.getNotes().isEmpty()) {
                        String forwardPair = currencyCode + a.getNotes();
                        String reversePair = a.getNotes() + currencyCode;

                        // contains skips pairs already listed, so accounts with the same code add
                        // it once; currencyCode "MYR" with an account "USD" adds "MYRUSD" then
                        // "USDMYR", and equal codes give one pair, not two.
                        if (!currencyPairs.contains(forwardPair)) {
                            currencyPairs.add(forwardPair);
                        }
                        if (!currencyPairs.contains(reversePair)) {
                            currencyPairs.add(reversePair);
                        }
                    }
                }
            }
        }

        //Prepare the currency pair symbol for request
        for (int i=0; i<currencyPairs.size(); i++) {
            // Each pair gets "=X," appended and the trailing comma is cut below, so
            // "MYRUSD=X,USDMYR=X," is sent as "MYRUSD=X,USDMYR=X".
            allPairs += currencyPairs.get(i) + "=X,";
        }

        //Connect to finance.yahoo.com to get rates
        if (!allPairs.isEmpty()) {
            String verifiedPairs = allPairs.substring(0, allPairs.length() - 1);
            String url = new AppPreferences(context).getQuotesAddress() + "/d/quotes.csv?s=" + verifiedPairs + "&f=c4l1";
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet(url);
            List<CurrencyConversion> cvList = new ArrayList<>(); //conversions list

            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                try {
                    String line;
                    int index = 0;
                    while ((line = reader.readLine()) !=  null) {
                        String output[] = line.split(",");
                        String value = output[1]; //value contain exchange rate
                        // Reply line i is matched to currencyPairs entry i, so the reply must keep
                        // request order; an extra line makes get throw, which ends parsing before
                        // anything is saved.
                        String pair = currencyPairs.get(index); //currency get from currencyPairs array
                        // Only pairs of six or more characters are split; index still advances for
                        // skipped pairs so later lines stay aligned with their pairs.
                        if (pair != null && !pair.isEmpty() && pair.length()>5) {
                            // For "MYRUSD", base becomes "USD" (characters 3 to 5) and currency
                            // "MYR" (characters 0 to 2); anything past six characters is ignored.
                            String base = pair.substring(3, 6); //base
                            String currency = pair.substring(0, 3); //currency
                            //Create conversion object
                            CurrencyConversion exchange = new CurrencyConversion();
                            exchange.setBaseCurrency(base);
                            exchange.setCurrency(currency);
                            exchange.setRate(value);

                            exchange.setCreatedTime(System.currentTimeMillis());
                            exchange.setUpdatedTime(System.currentTimeMillis());

                            cvList.add(exchange);
                        }
                        index++;
                    }

                    //Check for insert or update
                    ConversionDao conversionDao = new ConversionDao(context);
                    // Saving runs only after the whole reply parsed, so any read or parse
                    // exception leaves nothing stored for this request.
                    for (int i=0; i<cvList.size(); i++) {

                        // Filter fragment starting with AND for getConversions, with single quotes
                        // doubled so they stay inside the SQL string literal.
                        String strBase = "AND CV_BASECURRENCY = '" + String.valueOf(cvList.get(i).getBaseCurrency()).replace("'", "''") + "' ";
                        String strCurrency = "AND CV_CURRENCY = '" + String.valueOf(cvList.get(i).getCurrency()).replace("'", "''") + "'";

                        List<CurrencyConversion> c = conversionDao.getConversions(strBase+strCurrency);
                        // A matching base and currency row keeps its id and is updated; otherwise
                        // the conversion is inserted.
                        if (c != null && c.size() > 0) { //If exist, update conversion
                            cvList.get(i).setId(c.get(0).getId());
                            conversionDao.updateConversion(cvList.get(i));
                        } else { //or insert conversion
                            conversionDao.insertConversion(cvList.get(i));
                        }
                        fetch = true;
                    }
                } catch (IOException | IndexOutOfBoundsException e) {
                    //A failed read leaves the result unchanged
                    //So does a line without a comma or past the requested pairs, e.g. an error page
                }

            } catch (IOException e) {
                e.printStackTrace();
                fetch = false;
            }
            // Reached after both the normal path and the IOException path; each call builds its
            // own client.
            httpClient.getConnectionManager().shutdown();
        } else {
            fetch = false;
        }

        return fetch;
    }

    protected void onResult(final Boolean success) {
        // progressDialog is assigned only in onPreExecute when showProgress is true, so the null
        // check covers a dialog that was never created.
        if (showProgress && progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        super.onPostExecute(success);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRates();
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        if(showProgress) {
            // Created on the UI thread before the background work starts, so onResult can close
            // it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.currency_connecting));
            progressDialog.show();
        }
        super.onPreExecute();
    }
}
