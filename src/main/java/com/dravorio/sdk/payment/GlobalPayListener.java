package com.dravorio.sdk.payment;

import java.util.List;

/**
 * Answers of the Google Play payment flow to the game.
 */
public interface GlobalPayListener {

    void onLocalizedProducts(int code, String message, List<PZProduct> products);

    void onPayFinish(int code, String message, PZOrder order);

    void onPurchasedFinish(PZOrder order);

    void onRepairOrder(int code, String message, PZOrder order);
}
