/*
 * Tests the pro upgrade path with an IInAppBillingService.Stub bound as the billing service.
 * LicenseDialog's positive button must start ProLicenseActivity for a result, and a buy on a fresh
 * install must end cancelled. A PRO_SKU recorded as owned must end with RESULT_OK and every pro
 * flag set. tearDown clears owned items and the database.
 */
package com.soltarex.jombudget.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.TestDb;
import com.soltarex.jombudget.dialog.LicenseDialog;
import com.soltarex.jombudget.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Upgrading to pro: only a purchase the billing service reports makes the app pro. */
@RunWith(RobolectricTestRunner.class)
public class ProLicenseActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
    }

    @After
    public void tearDown() throws Exception {
        IInAppBillingService.Stub.clearOwnedItems();
        TestDb.reset();
    }

    /**
     * Any single true check counts, and the trial and renewal-due checks are included, so an
     * unpaid install must not look like it is on trial either.
     */
    private boolean anyLicenceCheck() {
        AppHelper helper = new AppHelper(context);
        return helper.isPremium() || helper.isProEnabled() || helper.isProVersion() || helper.isUnlocked()
                || helper.isFreeTrial() || helper.isRenewalDue() || new AppPreferences(context).isPro();
    }

    private ProLicenseActivity open() {
        ProLicenseActivity activity = Robolectric.buildActivity(ProLicenseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void licenseDialogOpensTheUpgradeForResult() {
        // A bare AppCompatActivity hosts the dialog, so any started intent recorded on it can only
        // come from the dialog's button.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new LicenseDialog().show(host.getSupportFragmentManager(), "license");
        shadowOf(Looper.getMainLooper()).idle();

        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ((LicenseDialog) host.getSupportFragmentManager()
                        .findFragmentByTag("license")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ProLicenseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is checked as well as the target class.
        assertEquals(20001, started.requestCode);
    }

    @Test
    public void freshInstallUpgradeEndsUnpaid() {
        // Nothing is recorded as owned, so no check may report pro either before or after the buy
        // click.
        assertFalse(anyLicenceCheck());
        ProLicenseActivity activity = open();
        assertFalse(activity.isFinishing());

        // With no payment made, the click closes the screen with RESULT_CANCELED.
        activity.findViewById(R.id.button_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(anyLicenceCheck());
    }

    @Test
    public void recordedPurchaseMakesThePro() {
        // Owning PRO_SKU before the activity starts is enough: the activity finishes with
        // RESULT_OK during open(), without any button press.
        IInAppBillingService.Stub.recordOwnedItem(context.getPackageName(), ProLicenseActivity.PRO_SKU);
        ProLicenseActivity activity = open();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AppHelper helper = new AppHelper(context);
        // A paid licence turns on all four AppHelper flags and the stored pro preference, but
        // neither the trial nor the renewal-due state.
        assertTrue(helper.isPremium() && helper.isProEnabled() && helper.isProVersion() && helper.isUnlocked());
        assertTrue(new AppPreferences(context).isPro());
        assertFalse(helper.isFreeTrial() || helper.isRenewalDue());
    }
}
