/*
 * Background task that fetches the exchange rates between one pair of currencies, in both
 * directions, from the quotes address in AppPreferences, and stores them through ConversionDao.
 * onPreExecute optionally shows a progress dialog on the UI thread, doInBackground runs fetchRate
 * off it, and onPostExecute passes the Boolean result to onResult, which dismisses the dialog.
 * fetchRate returns true only if at least one conversion was inserted or updated.
 */
package com.soltarex.jombudget.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.model.CurrencyConversion;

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

public class CurrencyPairFetchTask extends AsyncTask {

    private String baseCurrency;
    private Context context;
    private String quoteCurrency;
    private boolean showProgress;
    ProgressDialog progressDialog;

    public CurrencyPairFetchTask(String baseCurrency, String quoteCurrency, Context context, boolean showProgress) {
        super();
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
        this.context = context;
        this.showProgress = showProgress;
    }

    protected Boolean fetchRate(String... strings) {
        boolean fetch = false;

        // The request lists the forward symbol, then the reverse one; base "MYR" and quote "USD"
        // give "MYRUSD=X,USDMYR=X", and the loop below assumes reply lines come back in that
        // order.
        String forwardSymbol = this.baseCurrency + this.quoteCurrency + "=X,";
        String reverseSymbol = this.quoteCurrency + this.baseCurrency + "=X";
        String allPairs = forwardSymbol + reverseSymbol;

        String url = new AppPreferences(context).getQuotesAddress() + "/d/quotes.csv?s=" + allPairs + "&f=c4l1";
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
                    // Each line is split on commas and its second field is stored as the rate
                    // string; a line with fewer than two fields throws IndexOutOfBoundsException,
                    // which is caught below.
                    String output[] = line.split(",");
                    CurrencyConversion conversion = new CurrencyConversion();

                    String value = output[1];

                    if (index==0) {
                        conversion.setBaseCurrency(this.quoteCurrency);
                        conversion.setCurrency(this.baseCurrency);
                    } else {
                        conversion.setBaseCurrency(this.baseCurrency);
                        conversion.setCurrency(this.quoteCurrency);
                    }
                    conversion.setRate(value);

                    conversion.setCreatedTime(System.currentTimeMillis());
                    conversion.setUpdatedTime(System.currentTimeMillis());

                    cvList.add(conversion);
                    index++;
                }

                //Check for insert or update
                ConversionDao conversionDao = new ConversionDao(context);
                // Saving starts only after every line has parsed; an exception in the read loop
                // jumps past this loop, so nothing from that reply is stored.
                for (int i=0; i<cvList.size(); i++) {

                    // Builds a filter fragment starting with AND for getConversions, doubling
                    // single quotes so a quote inside a code stays within the SQL string literal.
                    String strBase = "AND CV_BASECURRENCY = '" + String.valueOf(cvList.get(i).getBaseCurrency()).replace("'", "''") + "' ";
                    String strCurrency = "AND CV_CURRENCY = '" + String.valueOf(cvList.get(i).getCurrency()).replace("'", "''") + "'";

                    List<CurrencyConversion> c = conversionDao.getConversions(strBase+strCurrency);
                    // An existing row with the same base and currency is updated in place by
                    // taking its id; otherwise a new row is inserted.
                    if (c != null && c.size() > 0) { //If exist, update conversion
                        cvList.get(i).setId(c.get(0).getId());
                        conversionDao.updateConversion(cvList.get(i));
                    } else { //or insert conversion
                        conversionDao.insertConversion(cvList.get(i));
                    }
                    // Set once per saved conversion, so a reply with no lines leaves the result
                    // false.
                    fetch = true;
                }
            } catch (IOException | IndexOutOfBoundsException e) {
                //A failed read leaves the result unchanged
                //So does a reply line without a comma, e.g. an error page
            }

        } catch (IOException e) {
            e.printStackTrace();
            fetch = false;
        }
        // Reached after both the normal path and the IOException path; each call builds its own
        // client.
        httpClient.getConnectionManager().shutdown();

        return fetch;
    }

    /**
     * Runs on the UI thread through onPostExecute; the dialog exists only when showProgress was
     * true, matching onPreExecute.
     */
    protected void onResult(final Boolean success) {
        if(showProgress) {
            progressDialog.dismiss();
        }
        super.onPostExecute(success);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRate();
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        if(showProgress) {
            // Created on the UI thread before doInBackground starts, so onResult can dismiss it
            // afterwards.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.currency_connecting));
            progressDialog.show();
        }
        super.onPreExecute();
    }
}
