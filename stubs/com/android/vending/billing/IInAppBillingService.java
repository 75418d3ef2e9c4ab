/*
 * Stand-in for Google Play's in-app billing service interface (com.android.vending.billing.IInAppBillingService),
 * which is not served here. Only the members the app calls. The local binder answers unpaid: billing is
 * reported as supported, no prices are known, nothing is owned and every purchase is refused. Only a test's own
 * call to Stub.recordOwnedItem makes an item owned.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;

        /** Owned items per package: SKU to purchase data. Empty unless a test records one. */
        private static final Map<String, Map<String, String>> owned = new LinkedHashMap<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service as the app sees it; null for a binder of another kind (no remote calls here). */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
        }

        /** Test hook: records sku as bought by packageName, as if paid for in the store. */
        public static synchronized void recordOwnedItem(String packageName, String sku) {
            try {
                JSONObject data = new JSONObject();
                data.put("packageName", packageName);
                data.put("productId", sku);
                // The recorded JSON has no orderId or purchaseToken, which Play's purchase data
                // carries.
                data.put("purchaseTime", System.currentTimeMillis());
                data.put("purchaseState", 0);
                Map<String, String> items = owned.get(packageName);
                if (items == null) {
                    items = new LinkedHashMap<>();
                    owned.put(packageName, items);
                }
                items.put(sku, data.toString());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** Test hook: forgets every recorded purchase. */
        public static synchronized void clearOwnedItems() {
            owned.clear();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" counts as supported; "subs" gets the unavailable code here, while
            // Play's service reports subscriptions as supported too.
            return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        /** No store to ask for prices. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        /** Every purchase is refused: there is no store to pay in. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            synchronized (Stub.class) {
                Map<String, String> items = owned.get(packageName);
                if (items != null && "inapp".equals(type)) {
                    data.addAll(items.values());
                }
            }
            // Only the purchase data list is sent, with no item list or signature list beside it
            // and no continuation token; continuationToken is ignored too, while Play's v3 service
            // returns all of these.
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return result;
        }
    }
}
