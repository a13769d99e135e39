package com.dravorio.sdk.payment.google.core;

import com.dravorio.sdk.utils.PZChannelConfig;

/**
 * Payment server endpoints, under the servers' base URL of the channel config.
 */
public class Constant {

    /** Creates a server order for a product. */
    public static final String paymentOrderUrl = PZChannelConfig.getInstance().getServerUrl() + "/payment/order";

    /** Verifies the Google Play purchase that paid an order. */
    public static final String paymentCallbackUrl = PZChannelConfig.getInstance().getServerUrl() + "/payment/verify";
}
