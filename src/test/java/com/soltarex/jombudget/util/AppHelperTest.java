/*
 * Unit tests of AppHelper against the Robolectric application and the test database. They cover
 * exchange-rate lookup, the all-accounts summary, date range labels for each interval index,
 * licence flags and how AppPreferences getters share stored keys. tearDown resets the database
 * after every test.
 */
package com.soltarex.jombudget.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.icons.AppState;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private Context context;
    private AppHelper helper;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Forces US formatting so month names such as "March 2024" in the expected labels are
        // stable.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        helper = new AppHelper(context);
        prefs = new AppPreferences(context);
    }

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Stores one rate row: base currency in name, quoted currency in description, and the value as
     * a string in code.
     */
    private void addRate(String base, String currency, String value) {
        CurrencyConversion rate = new CurrencyConversion();
        rate.setName(base);
        rate.setDescription(currency);
        rate.setCode(value);
        new ConversionDao(context).insertConversion(rate);
    }

    @Test
    public void exchangeRateFoundOrZero() {
        addRate("MYR", "USD", "4.5");
        assertEquals(4.5f, helper.getExchangeRate("MYR", "USD"), 0.0001f);
        // Lookup is directional: only the stored (base, currency) order is found, and the reverse
        // order gives 0 instead of an inverted rate.
        assertEquals(0f, helper.getExchangeRate("USD", "MYR"), 0f);
        // A null currency also gives 0 rather than throwing.
        assertEquals(0f, helper.convertRate("MYR", null), 0f);
    }

    @Test
    public void allAccountsEntrySumsBalancesInDefaultCurrency() {
        prefs.setCurrencyDefaultCode("MYR");
        prefs.setCurrencySymbol("RM");
        addRate("MYR", "USD", "4.5");
        AccountDao dao = new AccountDao(context);
        LedgerEntry cash = dao.getAllAccounts().get(0);
        // The first default account is given the USD code and 10 in kind, then written back.
        cash.setNotes("USD");
        cash.setKind("10");
        dao.updateAccount(cash);
        dao.updateAmount(cash);

        List<LedgerEntry> summaries = helper.getAccountSummaries();
        // The list holds a synthesised entry at index 0, with id 0 and the default symbol,
        // followed by the two default accounts.
        assertEquals(3, summaries.size());
        assertEquals(0, (int) summaries.get(0).getId());
        assertEquals("RM", summaries.get(0).getCurrency());
        // The total is 10 converted with the stored MYR/USD rate: 10 × 4.5 = 45.
        assertEquals(45.0, Double.parseDouble(summaries.get(0).getKind()), 0.001);
        assertEquals("Cash", helper.getAccountName(cash.getId()));
    }

    @Test
    public void dateRangeLabelsOfEachInterval() {
        // Months are zero-based: 2 is March and 4 is May. start is 13 March 2024 and end is 2 May
        // 2024.
        long start = new GregorianCalendar(2024, 2, 13, 12, 0).getTimeInMillis();
        long end = new GregorianCalendar(2024, 4, 2, 12, 0).getTimeInMillis();
        // With billing start day 1, monthly periods run from the 1st to the month's last day.
        AppState.billingStartDay = 1;
        assertArrayEquals(new String[]{"2024-03-13", "2024-05-02", "13/03/2024 - 02/05/2024"}, helper.getDateRangeLabels(0, start, end));
        assertArrayEquals(new String[]{"2024-03-13", "2024-03-13", "13/03/2024"}, helper.getDateRangeLabels(1, start, start));
        // Interval 2 gives 10 to 16 March, the Sunday-to-Saturday week around the 13th.
        assertArrayEquals(new String[]{"2024-03-10", "2024-03-16", "10/03/2024 - 16/03/2024"}, helper.getDateRangeLabels(2, start, start));
        assertArrayEquals(new String[]{"2024-03-01", "2024-03-31", "March 2024"}, helper.getDateRangeLabels(3, start, start));
        // Monthly with an end in May widens to 1 March through 31 May, and the label becomes a
        // date range instead of a month name.
        assertArrayEquals(new String[]{"2024-03-01", "2024-05-31", "01/03/2024 - 31/05/2024"}, helper.getDateRangeLabels(3, start, end));
        assertArrayEquals(new String[]{"2024-03-01", "2024-03-31", "March 01 - March 31, 2024"}, helper.getDateRangeLabels(4, start, start));
        assertArrayEquals(new String[]{"2024-01-01", "2024-12-31", "2024"}, helper.getDateRangeLabels(5, start, end));
        // Interval 6 ignores the passed start and end and uses the stored custom range.
        prefs.setCustomDateRange("01-Mar-2024", "15-Mar-2024");
        assertArrayEquals(new String[]{"2024-03-01", "2024-03-15", "01-Mar-2024 - 15-Mar-2024"}, helper.getDateRangeLabels(6, 0, 0));
    }

    @Test
    public void licenceChecksFalseOnFreshInstallUntilAPurchaseIsRecorded() {
        assertFalse(helper.isPremium() || helper.isProEnabled() || helper.isProVersion() || helper.isUnlocked());
        assertFalse(helper.isFreeTrial() || helper.isRenewalDue() || prefs.isPro());
        // Before any purchase the interstitial check answers true; after recordLicence it answers
        // false.
        assertTrue(helper.shouldShowInterstitial(5));

        helper.recordLicence(AppHelper.LICENCE_PRO);
        assertTrue(helper.isPremium() && helper.isProEnabled() && helper.isProVersion() && helper.isUnlocked());
        assertTrue(prefs.isPro());
        assertFalse(helper.isFreeTrial() || helper.shouldShowInterstitial(5));
    }

    @Test
    public void oneValueUnderSeveralNamesIsOneKey() {
        prefs.setCurrencyDefaultCode("MYR");
        // A separate instance sees the value at once, so the getters read the stored key rather
        // than a copy held per instance.
        AppPreferences other = new AppPreferences(context);
        assertEquals("MYR", other.getCurrencyCode());
        assertEquals("MYR", other.getMainCurrency());
        assertEquals("MYR", other.getBaseCurrency());
        assertEquals("MYR", PreferenceManager.getDefaultSharedPreferences(context).getString("key_pref_currency", null));

        prefs.setAccountId(7);
        // initAccount loads the stored account id into the map that getAccountMap returns.
        other.initAccount();
        assertEquals(7, (int) other.getAccountMap().get("PEARLTECH_EBUDGET_KEY_ACCOUNT"));

        // On a fresh install tutorial 2 counts as enabled and tutorial 1 as not shown.
        assertTrue(other.isTutorialEnabled(2) && !other.isTutorialShown(1));
        prefs.setTutorialStatus(2, false);
        assertFalse(other.isTutorialShown(2));
    }
}
