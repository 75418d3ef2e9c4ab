/*
 * Walks the app's start-up flow screen by screen under Robolectric. Each test builds an activity,
 * takes the start it recorded through next, and builds the following activity from that same
 * intent, so the extras travel exactly as they would between screens. The returning-user tests
 * write AppPreferences, and for the PIN case the default shared preferences, before
 * WelcomeActivity is built, because the route is decided while it starts. After every test
 * TestDb.reset puts the database back for the next test.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;
import android.view.View;

import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dao.AccountDao;
import com.soltarex.jombudget.dialog.CurrencySelectDialog;
import com.soltarex.jombudget.model.LedgerEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start as a user meets it: splash, first run, returning user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, so AppPreferences and AccountDao opened on it read the same
     * stores the activities under test write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Tests create accounts and change settings, so the reset runs after each test whether it
        // passed or failed.
        TestDb.reset();
    }

    /**
     * Pops the next start recorded by the activity's shadow, asserts its target class by name and
     * returns the intent for building the next screen. Each call consumes one recorded start. If
     * nothing was started the intent is null and getComponent throws a NullPointerException rather
     * than failing the assertion.
     */
    private static Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunGoesThroughSlidesAndDefaultCurrencyToMain() {
        // setup() runs create, start and resume, so any start issued while the splash comes up is
        // already recorded when next reads it.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toWelcome = next(splash, WelcomeActivity.class);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View nextButton = welcome.findViewById(R.id.btn_next);
        // Three clicks move the pager from slide 0 to slide 3, the last of the four. The following
        // click leaves the slides and starts DefaultActivity.
        for (int i = 0; i < 3; i++) nextButton.performClick();
        assertEquals(3, pager.getCurrentItem());
        nextButton.performClick();
        Intent toDefault = next(welcome, DefaultActivity.class);

        DefaultActivity setup = Robolectric.buildActivity(DefaultActivity.class, toDefault).setup().get();
        setup.findViewById(R.id.btn_done).performClick();
        // Done with no currency chosen yet starts nothing.
        assertEquals(null, shadowOf(setup).getNextStartedActivity());

        setup.findViewById(R.id.default_account_text).performClick();
        // The dialog is added through the fragment manager, which commits on the main looper, so
        // the looper is idled before the lookup by the "currency_dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        CurrencySelectDialog dialog = (CurrencySelectDialog) setup.getSupportFragmentManager()
                .findFragmentByTag("currency_dialog");
        ((SearchView) dialog.getDialog().findViewById(R.id.searchView)).setQuery("EUR", false);
        RecyclerView list = dialog.getDialog().findViewById(R.id.image_recycler);
        // A RecyclerView creates no row views until it is measured and laid out. This gives it a
        // 1000 by 2000 area so the first filtered row exists as child 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        setup.findViewById(R.id.btn_done).performClick();
        next(setup, MainActivity.class);

        // Choosing EUR rewrites every account: the code goes into notes and the symbol into
        // currency. If there are no accounts, the loop checks nothing.
        for (LedgerEntry account : new AccountDao(context).getAllAccounts()) {
            assertEquals("EUR", account.getNotes());
            assertEquals("\u20ac", account.getCurrency());
        }
        assertFalse(new AppPreferences(context).isFirstTimeLaunch());
        assertEquals("EUR", new AppPreferences(context).getCurrencyDefaultCode());
    }

    @Test
    public void returningUserGoesStraightToMain() {
        AppPreferences preferences = new AppPreferences(context);
        preferences.setFirstTimeLaunch(false);
        preferences.setCurrencyDefaultCode("USD");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(welcome, MainActivity.class);
    }

    @Test
    public void returningUserWithPinUnlocksThroughThePinScreen() {
        AppPreferences preferences = new AppPreferences(context);
        preferences.setFirstTimeLaunch(false);
        preferences.setCurrencyDefaultCode("USD");
        preferences.setPassword("1234");
        // The PIN screen is switched on by a boolean in the default shared preferences under
        // key_pref_password. commit writes it synchronously, before WelcomeActivity reads it.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_pref_password), true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent toPin = next(welcome, PinProtectedActivity.class);
        assertEquals(252, toPin.getIntExtra("PINPROTECTED_REQUESTCODE", 0));

        PinProtectedActivity pin = Robolectric.buildActivity(PinProtectedActivity.class, toPin).setup().get();
        assertEquals(context.getString(R.string.pin_protected_pin), ((android.widget.TextView) pin.findViewById(R.id.pinTitle)).getText().toString());
        // The reversed digits 4-3-2-1 do not match the stored "1234", so the page shows the
        // mismatch toast, starts nothing and clears the entry field for another try.
        int[] wrong = {R.id.btn_four, R.id.btn_three, R.id.btn_two, R.id.btn_one};
        for (int id : wrong) pin.findViewById(id).performClick();
        assertEquals(context.getString(R.string.pinProtectedMismatch), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
        assertEquals("", ((android.widget.TextView) pin.findViewById(R.id.pinText)).getText().toString());

        int[] right = {R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four};
        for (int id : right) pin.findViewById(id).performClick();
        next(pin, MainActivity.class);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void returningUserWithoutCodeGetsItFromTheSymbolWhereTheLocaleTells() {
        AppPreferences preferences = new AppPreferences(context);
        preferences.setFirstTimeLaunch(false);
        preferences.setCurrencySymbol("$");
        // Only a currency symbol was stored. With the US locale set both as a resource qualifier
        // and as the JVM default, "$" resolves to the code USD, which is then written to the
        // preferences and to every account's notes.
        java.util.Locale.setDefault(java.util.Locale.US);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(welcome, MainActivity.class);
        assertEquals("USD", preferences.getCurrencyDefaultCode());
        for (LedgerEntry account : new AccountDao(context).getAllAccounts()) {
            assertEquals("USD", account.getNotes());
        }
    }
}
