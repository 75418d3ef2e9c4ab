/*
 * Maps each owned SKU to its Purchase. BillingHelper fills it through the package-private
 * addPurchase, and callers read it by SKU.
 */
package com.soltarex.jombudget.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as the billing service listed them.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** The purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
