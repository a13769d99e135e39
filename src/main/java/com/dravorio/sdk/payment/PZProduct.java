package com.dravorio.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the game sells, as the game asks for it and as the store prices it.
 */
public class PZProduct {

    private String productId;
    private String title;
    private String description;
    private String price;
    private String currency;
    private float amount;
    private String payload;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("title", title);
            json.put("description", description);
            json.put("price", price);
            json.put("currency", currency);
            json.put("amount", Float.valueOf(amount));
            json.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
