/*
 * Tests the exchange-rate path against a local QuotesServer serving stubs/quotes/rates.csv. The
 * boot receiver arms a repeating alarm, and AlarmCurrencyRateReceiver fetches rates for each
 * account currency against the default code. CurrencyRateFetchTask and CurrencyPairFetchTask write
 * rows through ConversionDao. setUp points the quotes address at the server and makes USD the
 * default. Fetches run inline, but their results land only after the main looper is idled, so each
 * test idles before reading the table. tearDown stops the server and resets the database.
 */
package com.soltarex.jombudget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soltarex.jombudget.Helper.AlarmCurrencyRateBootReceiver;
import com.soltarex.jombudget.Helper.AlarmCurrencyRateReceiver;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quotes.QuotesServer;

/** Exchange rates fetched from the quotes stand-in (stubs/quotes/rates.csv: EUR 0.92, MYR 4.7 per USD). */
@RunWith(RobolectricTestRunner.class)
public class CurrencyRatesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private QuotesServer quotes;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the address actually used is stored in the preferences next.
        quotes = new QuotesServer(new File("stubs/quotes/rates.csv"), 0).start();
        AppPreferences preferences = new AppPreferences(context);
        preferences.setQuotesAddress(quotes.getAddress());
        preferences.setCurrencyDefaultCode("USD");
        // The tasks run at once on the calling thread; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        quotes.stop();
        TestDb.reset();
    }

    /**
     * The symbol goes into currency and the ISO code into notes; the receiver fetches one rate per
     * distinct code found there.
     */
    private void addAccount(String symbol, String code) {
        LedgerEntry account = new LedgerEntry();
        account.setName("ic_money4");
        account.setCode("Account " + code);
        account.setKind("0");
        account.setCurrency(symbol);
        account.setNotes(code);
        new AccountDao(context).insertAccount(account);
    }

    /** "base/currency" to the stored value. */
    private Map<String, String> storedRates() {
        // Keys are "name/description". A repeated pair would overwrite, so the map size counts
        // distinct pairs.
        Map<String, String> rates = new HashMap<>();
        for (CurrencyConversion rate : new ConversionDao(context).getConversions(null)) {
            rates.put(rate.getName() + "/" + rate.getDescription(), rate.getCode());
        }
        return rates;
    }

    private static float value(Map<String, String> rates, String key) {
        return Float.parseFloat(rates.get(key));
    }

    private void fireRateAlarm() {
        Intent intent = new Intent(context, AlarmCurrencyRateReceiver.class);
        // The receiver acts only on this ALARM_KEY value; the intent without it fetches nothing.
        intent.putExtra("ALARM_KEY", 105);
        new AlarmCurrencyRateReceiver().onReceive(context, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootArmsTwelveHourAlarmWhoseRunStoresBothDirectionsPerAccountCurrency() {
        addAccount("€", "EUR");
        addAccount("RM", "MYR");
        // A second MYR account adds no rows: rates are stored per currency, not per account.
        addAccount("RM", "MYR");

        new AlarmCurrencyRateBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, with a twelve-hour interval and an immutable PendingIntent, and the
        // boot receiver left enabled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AlarmCurrencyRateBootReceiver.class)));

        // Replays the alarm's own saved intent, so the test covers the extras the boot receiver
        // actually put in it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmCurrencyRateReceiver().onReceive(context, fired);
        shadowOf(Looper.getMainLooper()).idle();

        // Pair XY is stored as base Y, currency X: one X is worth that many Y.
        Map<String, String> rates = storedRates();
        // Two currencies × two directions = 4 rows. For example EUR 0.92 per USD is stored as
        // EUR/USD = 0.92, and its reverse USD/EUR = 1 / 0.92 ≈ 1.087.
        assertEquals(4, rates.size());
        assertEquals(0.92f, value(rates, "EUR/USD"), 1e-6f);
        assertEquals(1 / 0.92f, value(rates, "USD/EUR"), 1e-5f);
        assertEquals(4.7f, value(rates, "MYR/USD"), 1e-6f);
        assertEquals(1 / 4.7f, value(rates, "USD/MYR"), 1e-6f);

        // A second run updates the same rows.
        fireRateAlarm();
        // The row count stays at 4, so a repeated run does not insert duplicates.
        assertEquals(4, new ConversionDao(context).getConversions(null).size());
    }

    @Test
    public void pairFetchStoresThePairAndItsReverse() throws Exception {
        // get() returns the background result directly; idling then lets the main-thread
        // completion run before the table is read.
        Object fetched = new CurrencyPairFetchTask("USD", "MYR", context, false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, fetched);
        Map<String, String> rates = storedRates();
        assertEquals(2, rates.size());
        assertEquals(4.7f, value(rates, "MYR/USD"), 1e-6f);
        assertEquals(1 / 4.7f, value(rates, "USD/MYR"), 1e-6f);
    }

    @Test
    public void receiverFetchesNothingOfflineWithoutDefaultCurrencyOrWithAnotherKey() {
        addAccount("€", "EUR");

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline: the alarm fetches nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fireRateAlarm();
        assertTrue(storedRates().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // An empty default code also stops the fetch, even with the network back.
        new AppPreferences(context).setCurrencyDefaultCode("");
        fireRateAlarm();
        assertTrue(storedRates().isEmpty());

        new AppPreferences(context).setCurrencyDefaultCode("USD");
        // An intent without ALARM_KEY is ignored.
        new AlarmCurrencyRateReceiver().onReceive(context, new Intent(context, AlarmCurrencyRateReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedRates().isEmpty());

        fireRateAlarm();
        // With all three conditions met, the single EUR account yields its two rows.
        assertEquals(2, storedRates().size());
    }

    @Test
    public void unreachableServerLeavesStoredRates() throws Exception {
        addAccount("€", "EUR");
        fireRateAlarm();
        List<CurrencyConversion> before = new ConversionDao(context).getConversions(null);
        // Once the server is stopped, the fetch below cannot connect.
        quotes.stop();

        Object fetched = new CurrencyRateFetchTask("USD", context, false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse((Boolean) fetched);
        List<CurrencyConversion> after = new ConversionDao(context).getConversions(null);
        // A failed fetch returns false and leaves every stored row's value and updatedAt
        // untouched.
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getCode(), after.get(i).getCode());
            assertEquals(before.get(i).getUpdatedAt(), after.get(i).getUpdatedAt());
        }
    }

    @Test
    public void anErrorPageFailsTheFetchAndStoresNothing() throws Exception {
        addAccount("€", "EUR");
        // A wrong quotes address: the server answers with its one-line 404 page.
        new AppPreferences(context).setQuotesAddress(quotes.getAddress() + "/wrong");

        assertFalse((Boolean) new CurrencyRateFetchTask("USD", context, false).execute().get());
        // Both tasks report false on the error page, and neither stores a row.
        assertFalse((Boolean) new CurrencyPairFetchTask("USD", "EUR", context, false).execute().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedRates().isEmpty());
    }

    @Test
    public void transferConvertsWithTheStoredRate() throws Exception {
        new CurrencyPairFetchTask("USD", "MYR", context, false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        // As the transfer screen does: getExchangeRate(destination code, source code).
        AppHelper appHelper = new AppHelper(context);
        // Converting 100 USD to MYR uses the MYR/USD row: 100 × 4.7 = 470. The reverse uses
        // USD/MYR: 100 / 4.7 ≈ 21.28.
        assertEquals(470f, 100 * appHelper.getExchangeRate("MYR", "USD"), 1e-3f);
        assertEquals(100 / 4.7f, 100 * appHelper.getExchangeRate("USD", "MYR"), 1e-3f);
    }
}
