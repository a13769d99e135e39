package com.dravorio.sdk.payment;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;

import java.util.List;

/**
 * Store product prices and the order history.
 */
public interface IGlobalPay {
    void localizedProducts(List<String> productIds);

    void historyOrders(int orderType, OnHistoryOrdersListener listener);
}
