/*
 * Holds a verified purchase's fields plus a string map of extras. The Builder, reached only
 * through newBuilder, collects the fields, and build parses the extras JSON text into a map and
 * hands both to the purchase. The purchase keeps the builder itself as its field store, so each
 * getter reads the builder's field. Only the extras become a separate map.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A purchase as the purchase server verified it.
 */
public class IapPurchase {
    /**
     * The builder that built this purchase; the getters below read its fields.
     */
    private final Builder values;
    /**
     * Never null after build: absent or empty extras give an empty map, and JSON null values
     * appear as null entries.
     */
    private final Map<String, String> extras;

    private IapPurchase(Builder values, Map<String, String> extras) {
        this.values = values;
        this.extras = extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() {
        return values.storeCode;
    }

    public String getPaymentId() {
        return values.paymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return values.originalPaymentId;
    }

    @Nullable
    public String getLinkedPaymentId() {
        return values.linkedPaymentId;
    }

    public String getPaymentSequence() {
        return values.paymentSequence;
    }

    public String getProductId() {
        return values.productId;
    }

    public String getProductSeq() {
        return values.productSeq;
    }

    public String getProductType() {
        return values.productType;
    }

    public String getUserId() {
        return values.userId;
    }

    public float getPrice() {
        return values.price;
    }

    public String getPriceCurrencyCode() {
        return values.priceCurrencyCode;
    }

    public String getAccessToken() {
        return values.accessToken;
    }

    @Nullable
    public String getPurchaseType() {
        return values.purchaseType;
    }

    public long getPurchaseTime() {
        return values.purchaseTime;
    }

    public long getExpiryTime() {
        return values.expiryTime;
    }

    @Nullable
    public String getDeveloperPayload() {
        return values.developerPayload;
    }

    /**
     * An extra that was given with the purchase flow, such as "gamebasePayload".
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // Null both when the key is missing and when the server sent null for it, since build
        // stores JSON null as null.
        return extras.get(key);
    }

    @NonNull
    @Override
    public String toString() {
        // With productId p1, paymentSequence s1, userId u1 and one extra, this prints
        // "IapPurchase(p1, paymentSeq: s1, user: u1, extras: {gamebasePayload=x})".
        return "IapPurchase(" + values.productId + ", paymentSeq: " + values.paymentSequence
                + ", user: " + values.userId + ", extras: " + extras + ")";
    }

    public static class Builder {
        private String storeCode;
        private String paymentId;
        private String originalPaymentId;
        private String linkedPaymentId;
        private String paymentSequence;
        private String productId;
        private String productSeq;
        private String productType;
        private String userId;
        /**
         * Numeric fields default to 0 when their setters are not called; text fields default to
         * null.
         */
        private float price;
        private String priceCurrencyCode;
        private String accessToken;
        private String purchaseType;
        private long purchaseTime;
        private long expiryTime;
        private String developerPayload;
        /**
         * Raw JSON text, parsed only in build, so a malformed value is reported there and not by
         * setExtras.
         */
        private String extras;

        /**
         * Private, so newBuilder is the only way to get one.
         */
        private Builder() {
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setLinkedPaymentId(String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * @param extras a JSON object of string values, as the server returns it, or null
         */
        public Builder setExtras(@Nullable String extras) {
            this.extras = extras;
            return this;
        }

        /**
         * @throws JSONException when the extras are not a JSON object
         */
        public IapPurchase build() throws JSONException {
            Map<String, String> map = new HashMap<>();
            // Null or empty text skips parsing and gives an empty map, the same result as the text
            // {}.
            if (extras != null && !extras.isEmpty()) {
                // Throws JSONException when the text is not a JSON object, for example when it is
                // a JSON array.
                JSONObject object = new JSONObject(extras);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // isNull is checked first so a JSON null is kept as null rather than passed to
                    // getString. getString coerces other values, so 5 becomes "5" and true becomes
                    // "true".
                    map.put(key, object.isNull(key) ? null : object.getString(key));
                }
            }
            return new IapPurchase(this, map);
        }
    }
}
