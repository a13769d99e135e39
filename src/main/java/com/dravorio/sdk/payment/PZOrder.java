package com.dravorio.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order of the payment server, with the Google Play purchase that pays it. Orders are the same
 * when their order ids are.
 */
public class PZOrder {

    private String orderId;
    private String productId;
    private String productName;
    private String payload;
    private String userId;
    private String playerId;
    private String serverId;
    private float amount;
    private String currency;
    private String gameId;
    private String channel;
    private String package_channel;
    private String transactionId;
    private String receipt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPackage_channel() {
        return package_channel;
    }

    public void setPackage_channel(String package_channel) {
        this.package_channel = package_channel;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("payload", payload);
            json.put("userId", userId);
            json.put("playerId", playerId);
            json.put("serverId", serverId);
            json.put("amount", Float.valueOf(amount));
            json.put("currency", currency);
            json.put("gameId", gameId);
            json.put("channel", channel);
            json.put("packageChannel", package_channel);
            json.put("transactionId", transactionId);
            json.put("receipt", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PZOrder)) return false;
        return orderId != null && orderId.equals(((PZOrder) o).orderId);
    }

    @Override
    public int hashCode() {
        return orderId == null ? 0 : orderId.hashCode();
    }
}
