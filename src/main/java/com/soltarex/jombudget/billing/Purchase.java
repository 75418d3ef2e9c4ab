/*
 * Parses the purchase JSON and keeps only its productId as the SKU.
 */
package com.soltarex.jombudget.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bought item, read from the purchase data (JSON) the billing service hands back.
 */
public class Purchase {

    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        // Throws JSONException if the data is not a JSON object or has no productId.
        this.sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
