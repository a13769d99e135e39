package com.dravorio.sdk.payment;

import android.app.Activity;

/**
 * Starting a purchase.
 */
public interface IPay {
    void pay(Activity activity, PZProduct product);
}
