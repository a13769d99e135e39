// Stand-in for Google Play Billing's PurchaseHistoryRecord: one purchase the stand-in store made.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    final String sku;

    PurchaseHistoryRecord(String originalJson) throws JSONException {
        sku = new JSONObject(originalJson).optString("productId");
    }
}
