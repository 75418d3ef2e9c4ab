/*
 * Forwards a broadcast to a PurchaseListener without reading the broadcast.
 */
package com.soltarex.jombudget.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast and tells the listener, which then queries the
 * inventory again.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface PurchaseListener {
        void onPurchasesUpdated();
    }

    private final PurchaseListener listener;

    public PurchaseReceiver(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are not checked, so every broadcast this receiver gets
        // calls the listener once.
        listener.onPurchasesUpdated();
    }
}
