/*
 * Wraps the store's signed purchase JSON, keeping the raw string and its signature exactly as
 * received. Each getter reads a key from the parsed object on demand. The raw pair is what gets
 * sent on for verification.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase that the OneStore store holds. Its fields are read from the store's signed purchase
 * data (JSON), which is sent unchanged to the purchase server for verification.
 */
public class OneStorePurchase {
    @NonNull
    private final String purchaseData;
    @NonNull
    private final String purchaseSignature;
    @NonNull
    private final JSONObject data;

    public OneStorePurchase(@NonNull String purchaseData, @NonNull String purchaseSignature)
            throws JSONException {
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        // Parsing here makes a malformed purchase string fail at construction with JSONException,
        // not later in a getter.
        this.data = new JSONObject(purchaseData);
    }

    @NonNull
    public String getProductId() {
        // optString returns "" when the key is missing, so a purchase without a product ID gives
        // an empty string, never null.
        return data.optString("productId");
    }

    @NonNull
    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    @Nullable
    public String getDeveloperPayload() {
        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // gives null. Any other value is returned as a string.
        return data.isNull("developerPayload") ? null : data.optString("developerPayload");
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @NonNull
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    @Override
    @NonNull
    public String toString() {
        return "OneStorePurchase: " + purchaseData;
    }
}
