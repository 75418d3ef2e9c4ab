/*
 * Wraps the binding to the store's in-app billing service and turns its Bundle answers into
 * BillingResult, Inventory and Purchase objects. The service is shared state: startSetup's
 * connection callback sets service and setupDone, and queryInventory and launchPurchaseFlow check
 * both through checkSetup before any call. A purchase is split across two calls:
 * launchPurchaseFlow saves the request code and listener, and handleActivityResult matches them
 * and clears them.
 */
package com.soltarex.jombudget.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's client of the Play in-app billing service (API 3, "inapp" items). startSetup binds the
 * service; once it reports billing supported, queryInventory lists the owned items and
 * launchPurchaseFlow starts the store's buy screen, whose answer comes back through the activity's
 * onActivityResult into handleActivityResult. dispose unbinds.
 */
public class BillingHelper {

    /**
     * Response codes as the service returns them. handleActivityResult also uses them for outcomes
     * the service never reported, such as a cancelled or failed buy screen.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "BillingHelper";

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    /** A call made before setup succeeded, or one the service failed to answer. */
    public static class BillingException extends Exception {
        public BillingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Context context;
    // The app's licence key for the store's purchase signatures. Purchases are not signature-checked
    // here (the key resources hold a placeholder), so it is only kept.
    private final String publicKey;
    private boolean debugLogging;

    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only after isBillingSupported answered RESPONSE_OK. Cleared on disconnect and on
     * dispose.
     */
    private boolean setupDone;
    /**
     * Once set, a connection that arrives afterwards is ignored and never reaches the setup
     * listener.
     */
    private boolean disposed;

    /**
     * Only one purchase can wait for its answer: a second launchPurchaseFlow replaces the code and
     * listener of the first.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }

    /** Binds the billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // dispose may run before the service connects. Returning here leaves service null
                // and skips the setup listener.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays unavailable if asInterface gives null, and becomes RESPONSE_ERROR if the
                // call across processes fails.
                int response = RESPONSE_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = RESPONSE_ERROR;
                }
                setupDone = (response == RESPONSE_OK);
                BillingResult result = new BillingResult(response, setupDone ? "Setup successful" : "In-app billing not available");
                logDebug(result.toString());
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then fail in checkSetup until the service is connected again.
                service = null;
                setupDone = false;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires for service
        // intents on newer Android releases.
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the listener hears at once, before startSetup returns. The null
        // connection then keeps dispose from unbinding.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service not found"));
        }
    }

    private void checkSetup(String operation) throws BillingException {
        // A failed setup throws instead of calling a listener, so callers must catch
        // BillingException.
        if (!setupDone || service == null) {
            throw new BillingException(operation + ": billing is not set up", null);
        }
    }

    /** Lists the owned in-app items and hands them to the listener. */
    public void queryInventory(QueryInventoryListener listener) throws BillingException {
        checkSetup("queryInventory");
        Inventory inventory = new Inventory();
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            // A refused listing is not thrown: the listener gets the service's code together with
            // an empty inventory.
            if (response != RESPONSE_OK) {
                listener.onQueryInventoryFinished(new BillingResult(response, "Could not list purchases"), inventory);
                return;
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String data : purchaseData) {
                // A second purchase of the same SKU replaces the first one in the inventory.
                inventory.addPurchase(new Purchase(data));
            }
        } catch (RemoteException e) {
            // Thrown errors skip the listener, and any purchases already read are dropped.
            throw new BillingException("queryInventory: the billing service failed", e);
        } catch (JSONException e) {
            throw new BillingException("queryInventory: unreadable purchase data", e);
        }
        logDebug("Inventory listed");
        listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory listed"), inventory);
    }

    /**
     * Asks the service to buy sku. A refusal reaches the listener at once; otherwise the store's buy
     * screen is started for requestCode and its answer goes through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String extraData) throws BillingException {
        checkSetup("launchPurchaseFlow");
        Bundle buyIntentBundle;
        try {
            // extraData is passed to the service as the purchase's developer payload.
            buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        } catch (RemoteException e) {
            throw new BillingException("launchPurchaseFlow: the billing service failed", e);
        }
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A refused request never touches purchaseRequestCode or purchaseListener.
        if (response != RESPONSE_OK) {
            logDebug("Purchase of " + sku + " refused: " + response);
            listener.onPurchaseFinished(new BillingResult(response, "Purchase refused"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Saved before the screen starts, so that the answer, which comes back through
        // onActivityResult, can be matched to this request.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with the same request code is not taken for this
            // purchase.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESPONSE_ERROR, "Could not start the purchase"), null);
        }
    }

    /** Takes the store's answer to launchPurchaseFlow; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            // false tells the caller that the result is its own to handle.
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each answer is delivered only once and the listener
        // may start another purchase.
        purchaseListener = null;

        // A missing RESPONSE_CODE extra counts as success. Example: the user backs out, resultCode
        // is RESULT_CANCELED and the data has no code, so response is 0, the else branch runs and
        // response becomes RESPONSE_USER_CANCELED (1).
        int response = (data == null) ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        String purchaseData = (data == null) ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK && purchaseData != null) {
            try {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_ERROR, "Unreadable purchase data"), null);
            }
        } else {
            // Only a service OK is rewritten; a failure code from the service is passed on as is.
            // Example: RESULT_OK with no purchase data turns 0 into RESPONSE_ERROR (6).
            if (response == RESPONSE_OK) {
                response = (resultCode == Activity.RESULT_CANCELED) ? RESPONSE_USER_CANCELED : RESPONSE_ERROR;
            }
            listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed"), null);
        }
        return true;
    }

    /** Unbinds the service; the helper is not used afterwards. */
    public void dispose() {
        // Set first so that a connection still on its way is ignored by onServiceConnected.
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }
}
