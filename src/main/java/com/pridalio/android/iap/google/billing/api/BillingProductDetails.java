/*
 * Wraps the store's product details JSON. The constructor checks that the product id, price in
 * micros and currency code are present, so their getters never fall back to defaults; the other
 * getters return null when a key is absent.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store sells it.
 */
public class BillingProductDetails {
    private final JSONObject json;

    /**
     * @param json the store's details: productId, title, description, price_amount_micros,
     *             price_currency_code, price and, for subscriptions, the periods
     */
    public BillingProductDetails(@NonNull String json) throws JSONException {
        this.json = new JSONObject(json);
        // These are read only to throw JSONException when a required key is missing or, for the
        // price, not a number; the values are discarded.
        this.json.getString("productId");
        this.json.getLong("price_amount_micros");
        this.json.getString("price_currency_code");
    }

    @NonNull
    public String getProductId() {
        return json.optString("productId");
    }

    @Nullable
    public String getTitle() {
        // optString with a null fallback gives null for an absent key instead of an empty string.
        return json.optString("title", null);
    }

    @Nullable
    public String getDescription() {
        return json.optString("description", null);
    }

    public long getPriceAmountMicros() {
        // The amount is in micro-units of the currency: 1990000 for a price of 1.99.
        return json.optLong("price_amount_micros");
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Nullable
    public String getLocalizedPrice() {
        return json.optString("price", null);
    }

    @Nullable
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod", null);
    }

    @Nullable
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod", null);
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingProductDetails: " + json;
    }
}
