/*
 * Read-only view over one purchase record as the server returned it. The getters read the stored
 * JSON on every call and never throw on a missing key, so the caller has to handle null, 0 or NaN.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A purchase as the purchase server verified it.
 */
public class MobillPurchase {
    private final JSONObject data;

    MobillPurchase(JSONObject data) {
        this.data = data;
    }

    /**
     * Shared reader for the text fields: a missing key gives null, so every String getter here can
     * return null.
     */
    @Nullable
    private String text(String key) {
        return data.optString(key, null);
    }

    public String getStoreCode() {
        return text("storeCode");
    }

    public String getPaymentId() {
        return text("paymentId");
    }

    public String getOriginalPaymentId() {
        return text("originalPaymentId");
    }

    public String getLinkedPaymentId() {
        return text("linkedPaymentId");
    }

    public String getPaymentSequence() {
        return text("paymentSeq");
    }

    public String getProductId() {
        return text("productId");
    }

    public String getProductSeq() {
        return text("productSeq");
    }

    public String getProductType() {
        return text("productType");
    }

    public String getUserId() {
        return text("userId");
    }

    public float getPrice() {
        // optDouble gives NaN for a missing price, and NaN survives the cast to float, so test it
        // with Float.isNaN; comparing it to zero will not catch it.
        return (float) data.optDouble("price");
    }

    public String getPriceCurrencyCode() {
        return text("currency");
    }

    public String getAccessToken() {
        return text("accessToken");
    }

    public String getPurchaseType() {
        return text("purchaseType");
    }

    public long getPurchaseTime() {
        // A missing purchase time reads as 0.
        return data.optLong("purchaseTime");
    }

    public long getExpiryTime() {
        // A missing expiry time reads as 0.
        return data.optLong("expiryTime");
    }

    public String getDeveloperPayload() {
        return text("developerPayload");
    }

    /**
     * @return the extras given with the reservation, as JSON object text, or null
     */
    @Nullable
    public String getExtras() {
        // Only an object under extras counts, and it comes back serialized, such as {"a":"1"}; any
        // other value gives null.
        JSONObject extras = data.optJSONObject("extras");
        return extras != null ? extras.toString() : null;
    }
}
