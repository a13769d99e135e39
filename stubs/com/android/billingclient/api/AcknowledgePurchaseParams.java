// Stand-in for Google Play Billing's AcknowledgePurchaseParams (its own builder).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * Unlike Play Billing, build here accepts an unset purchase token.
     */
    public AcknowledgePurchaseParams build() {
        return this;
    }
}
