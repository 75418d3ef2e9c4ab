/*
 * Exercises SettingsFragment hosted in MainActivity under Robolectric. setUp answers the billing
 * bind with a local IInAppBillingService.Stub and makes AsyncTasks run inline. It then places the
 * fragment in content_main with tag "4". Tests click preferences by key through click(), which
 * idles the main looper so dialogs, toasts and started activities can be read from Robolectric
 * shadows. Pro-only rows are checked before and after buyPro. tearDown stops any quotes server,
 * clears owned items and resets the database, so no state carries into the next test.
 */
package com.soltarex.jombudget.q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.android.vending.billing.IInAppBillingService;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.soltarex.jombudget.Activity.AboutUsActivity;
import com.soltarex.jombudget.Activity.CategoryPagerActivity;
import com.soltarex.jombudget.Activity.HelpActivity;
import com.soltarex.jombudget.Activity.MainActivity;
import com.soltarex.jombudget.Activity.PinProtectedActivity;
import com.soltarex.jombudget.Activity.ProLicenseActivity;
import com.soltarex.jombudget.Activity.ThemeActivity;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dao.ConversionDao;
import com.soltarex.jombudget.icons.CurrencyCode;
import com.soltarex.jombudget.icons.DateUtils;
import com.soltarex.jombudget.model.CurrencyConversion;
import com.soltarex.jombudget.model.LedgerEntry;
import com.soltarex.jombudget.util.DateRangeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import quotes.QuotesServer;

/** The settings screen as the drawer shows it in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The fragment reads the same default preferences through this context, so values written here
     * are the ones it acts on.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = new AppPreferences(context);
    private MainActivity activity;
    private SettingsFragment settings;
    private QuotesServer quotes;

    @Before
    public void setUp() {
        // Any bind to this component receives the given Stub, whose owned-item list buyPro and
        // tearDown manage.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
        // AsyncTask bodies run on the calling thread; their results still need the looper to be
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup(new android.os.Bundle()).get();
        settings = new SettingsFragment();
        // commitNow creates the preference hierarchy before setUp returns, so findPreference works
        // in every test.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, settings, "4").commitNow();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Only the currency test starts a quotes server, so the field may still be null here.
        if (quotes != null) quotes.stop();
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Performs the preference's click and drains the main looper, so its dialog, toast or started
     * activity is already visible to the assertions.
     */
    private void click(int keyRes) {
        settings.findPreference(context.getString(keyRes)).performClick();
        idle();
    }

    private boolean checked(int keyRes) {
        return ((SwitchPreferenceCompat) settings.findPreference(context.getString(keyRes))).isChecked();
    }

    /**
     * Returns null when no fragment carries the tag; tests use that to assert a dialog was not
     * opened.
     */
    private Dialog dialogShown(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /**
     * Works only for dialogs that are AlertDialogs, because of the cast. It idles so the button's
     * handler has finished before asserting.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Pro, as the billing stand-in's test call and the upgrade screen record it. */
    private void buyPro() {
        IInAppBillingService.Stub.recordOwnedItem(context.getPackageName(), "inapp_finex_pro");
        Robolectric.buildActivity(ProLicenseActivity.class).setup();
        idle();
    }

    private void goOffline() {
        // With no active network info the connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void choosingTheDefaultCurrencyStoresItAndRefetchesRates() throws Exception {
        // Port 0 lets the server pick a free port; getAddress reports the one chosen.
        quotes = new QuotesServer(new File("stubs/quotes/rates.csv"), 0).start();
        preferences.setQuotesAddress(quotes.getAddress());
        // As in the other tests, the account's symbol goes into currency and its ISO code into
        // notes. A MYR account gives the refetch a second currency to pair with the new default.
        LedgerEntry account = new LedgerEntry();
        account.setName("ic_money4");
        account.setCode("Ringgit");
        account.setKind("0");
        account.setCurrency("RM");
        account.setNotes("MYR");
        new AccountDao(context).insertAccount(account);

        click(R.string.key_pref_currency);
        RecyclerView list = (RecyclerView) dialogShown("currency_dialog").findViewById(R.id.image_recycler);
        // The dialog lists currencies in CurrencyCode declaration order, so EUR's adapter position
        // is its index in values().
        int euro = Arrays.asList(CurrencyCode.values()).indexOf(CurrencyCode.EUR);
        list.scrollToPosition(euro);
        // Without an explicit size the list lays out nothing, and findViewHolderForAdapterPosition
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(euro).itemView.performClick();
        idle();

        assertEquals("EUR", preferences.getCurrencyDefaultCode());
        assertEquals("\u20AC", preferences.getCurrencySymbol());
        assertEquals(context.getString(R.string.default_currency_submit), ShadowToast.getTextOfLatestToast());
        // Looks for a row with name EUR and description MYR, the pair stored once rates were
        // refetched for the new default.
        boolean fetched = false;
        for (CurrencyConversion rate : new ConversionDao(context).getConversions(null)) {
            fetched |= rate.getName().equals("EUR") && rate.getDescription().equals("MYR");
        }
        assertTrue(fetched);
    }

    @Test
    public void currencyNeedsANetwork() {
        goOffline();
        click(R.string.key_pref_currency);
        // Offline, the click shows only the network error toast and no currency dialog.
        assertNull(dialogShown("currency_dialog"));
        assertEquals(context.getString(R.string.currency_exchange_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeColourIsProOnly() {
        click(R.string.key_pref_themecolor);
        assertNotNull(dialogShown("licensePro"));
        // Without pro, no activity is started for a result; only the licence dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        buyPro();
        click(R.string.key_pref_themecolor);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(30002, started.requestCode);
    }

    /**
     * The switch is first clicked without pro; it must stay off and offer the licence dialog.
     */
    @Test
    public void pinSwitchIsProOnlyAndACancelledPinScreenTurnsItBack() {
        click(R.string.key_pref_password);
        assertFalse(checked(R.string.key_pref_password));
        assertNotNull(dialogShown("licensePro"));

        buyPro();
        click(R.string.key_pref_password);
        assertTrue(checked(R.string.key_pref_password));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PinProtectedActivity.class.getName(), started.intent.getComponent().getClassName());
        // The PIN screen is told the request code through this extra, not only through
        // startActivityForResult.
        assertEquals(250, started.intent.getIntExtra("PINPROTECTED_REQUESTCODE", 0));

        // A cancelled PIN screen result reaches the fragment, which turns the switch back off.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked(R.string.key_pref_password));
    }

    @Test
    public void dateFormatAndFirstDayAreStoredAndUsed() {
        click(R.string.key_pref_dformat);
        Dialog formats = dialogShown("date_dialog");
        ((AlertDialog) formats).getListView().performItemClick(null, 2, 2);
        press(formats, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, preferences.getDate());
        assertEquals(context.getString(R.string.default_dformat_submit), ShadowToast.getTextOfLatestToast());
        // Entry 2 of the dialog's list is today's date formatted with format 2, so the stored
        // index and the displayed sample match.
        assertEquals(DateUtils.getAllDateFormats()[2], DateUtils.getDateFormat(preferences.getDate()).format(new Date()));

        click(R.string.key_pref_initialday);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker days = findPicker(picker.getWindow().getDecorView());
        // A maximum of 28 keeps the first day valid in every month.
        assertEquals(28, days.getMaxValue());
        days.setValue(15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(15, preferences.getInitialDay());
        assertEquals(context.getString(R.string.s_initialday_desc, "15"),
                settings.findPreference(context.getString(R.string.key_pref_initialday)).getSummary().toString());

        // formatRange(4, 20 March) with first day 15 gives 15 March to 14 April. The period starts
        // on the latest 15th at or before the date and ends the day before the next 15th.
        Calendar march20 = Calendar.getInstance();
        march20.set(2026, Calendar.MARCH, 20);
        String[] period = DateRangeFormatter.formatRange(4, march20);
        assertEquals("2026-03-15", period[0]);
        assertEquals("2026-04-14", period[1]);
    }

    /**
     * Depth-first search of the view tree that returns the first NumberPicker found, or null if
     * there is none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The daily reminder among the alarms the main screen also schedules (rates, recurring). */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        // Matches by the receiver class in each alarm's saved intent and returns null when no such
        // alarm is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(com.soltarex.jombudget.Helper.AlarmReceiver.class.getName())) return alarm;
        }
        return null;
    }

    @Test
    public void notificationSwitchSchedulesAndCancelsTheDailyReminder() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        click(R.string.key_pref_notification);
        assertTrue(checked(R.string.key_pref_notification));
        // Turning the switch on schedules a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder(alarms).interval);
        assertEquals(context.getString(R.string.toast_start_notification), ShadowToast.getTextOfLatestToast());

        click(R.string.key_pref_notification);
        // Turning it off again cancels the alarm, so it no longer appears among the scheduled
        // alarms.
        assertNull(reminder(alarms));
        assertEquals(context.getString(R.string.toast_stop_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetLeavesTheDefaultsInTheSavedCurrency() {
        // Offline so the reset starts no rate fetch that could change the tables.
        goOffline();
        preferences.setCurrencySymbol("RM");
        preferences.setCurrencyDefaultCode("MYR");
        LedgerEntry account = new LedgerEntry();
        account.setName("ic_money4");
        account.setCode("Wallet");
        account.setKind("25");
        // This extra account must be gone after the reset; only the two default accounts may
        // remain.
        new AccountDao(context).insertAccount(account);

        click(R.string.key_pref_reset);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        List<LedgerEntry> accounts = new AccountDao(context).getAllAccounts();
        // Both remaining accounts take their symbol and code from the saved preferences, not from
        // a built-in default.
        assertEquals(2, accounts.size());
        for (LedgerEntry left : accounts) {
            assertTrue(left.getCode().equals("Cash") || left.getCode().equals("Saving"));
            assertEquals("RM", left.getCurrency());
            assertEquals("MYR", left.getNotes());
        }
        assertEquals(context.getString(R.string.toast_save_setting_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpAboutAndRateOpenTheirScreens() {
        click(R.string.key_pref_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.string.key_pref_about);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.string.key_pref_rate);
        // Rate shows a RatingDialog in place instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoriesRowOpensTheCategoryScreen() {
        // The categories row is found by its title in the first preference group and clicked
        // there.
        PreferenceGroup general = (PreferenceGroup) settings.getPreferenceScreen().getPreference(0);
        for (int i = 0; i < general.getPreferenceCount(); i++) {
            if (context.getString(R.string.actionbar_category_title).contentEquals(general.getPreference(i).getTitle())) {
                general.getPreference(i).performClick();
            }
        }
        assertEquals(CategoryPagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
