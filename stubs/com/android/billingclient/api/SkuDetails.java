// Stand-in for Google Play Billing's SkuDetails: one product of the stand-in store's catalogue.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String[] product;

    SkuDetails(String[] product) {
        this.product = product;
    }

    public String getSku() {
        return product[0];
    }

    public String getTitle() {
        return product[2];
    }

    public String getDescription() {
        return product[3];
    }

    public long getPriceAmountMicros() {
        return Long.parseLong(product[4]);
    }

    public String getPriceCurrencyCode() {
        return product[5];
    }

    /** The formatted price, e.g. "$0.99". */
    public String getPrice() {
        return Currency.getInstance(product[5]).getSymbol(Locale.US)
                + String.format(Locale.US, "%.2f", getPriceAmountMicros() / 1000000.0);
    }
}
