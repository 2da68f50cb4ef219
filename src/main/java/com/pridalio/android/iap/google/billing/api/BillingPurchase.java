/*
 * Parses the store's purchase data once in the constructor, keeping the raw string and signature
 * unchanged alongside the product id, purchase token and optional developer payload read from it.
 * Result pairs a response code with the purchases of a query.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A store purchase: the purchase data (JSON) as the store signed it, and that signature.
 */
public class BillingPurchase {
    private final String purchaseData;
    private final String signature;
    private final String productId;
    private final String purchaseToken;
    @Nullable
    private final String developerPayload;

    public BillingPurchase(@NonNull String purchaseData, @NonNull String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // Kept as received rather than re-serialized from the JSON, so it still matches the
        // signature byte for byte.
        this.purchaseData = purchaseData;
        this.signature = signature;
        // A missing productId or purchaseToken throws JSONException, so every built purchase has
        // both.
        this.productId = json.getString("productId");
        this.purchaseToken = json.getString("purchaseToken");
        // An absent payload gives null rather than an empty string.
        this.developerPayload = json.optString("developerPayload", null);
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getSku() {
        // Same value as getProductId.
        return productId;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @NonNull
    public String getPurchaseSignature() {
        return signature;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The developer payload of the purchase flow, or null.
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingPurchase: " + purchaseData;
    }

    /**
     * The answer of a purchases query: a response code and, for 0, the purchases.
     */
    public static class Result {
        private final int code;
        @Nullable
        private final List<BillingPurchase> purchases;

        /**
         * BillingApiClient passes null purchases with every nonzero code it builds.
         */
        public Result(int code, @Nullable List<BillingPurchase> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public int getCode() {
            return code;
        }

        @Nullable
        public List<BillingPurchase> getPurchases() {
            return purchases;
        }
    }
}
