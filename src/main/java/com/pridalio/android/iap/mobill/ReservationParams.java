/*
 * Value object for a purchase to reserve, built through its Builder; ReservationRequest reads it
 * to form the JSON body. It keeps the Builder itself, so a setter called on that builder after
 * build still changes what the getters return.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A purchase to reserve: the product at the store's price, for a user.
 */
public class ReservationParams {
    private final Builder values;

    private ReservationParams(Builder values) {
        this.values = values;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return values.productId;
    }

    /**
     * In whole currency units.
     */
    public float getPrice() {
        return values.price;
    }

    public String getPriceCurrencyCode() {
        return values.priceCurrencyCode;
    }

    public String getUserId() {
        return values.userId;
    }

    public String getCountryCode() {
        return values.countryCode;
    }

    @Nullable
    public String getDeveloperPayload() {
        return values.developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        // Returns the caller's own map; ReservationRequest copies its entries into a JSON object
        // when the request is built, so changes made to the map after that do not reach the body.
        return values.extras;
    }

    public static class Builder {
        private String productId;
        /**
         * Stays 0 when setPrice is not called; as a float, an amount such as 0.1 is held only
         * approximately.
         */
        private float price;
        private String priceCurrencyCode;
        private String userId;
        private String countryCode;
        private String developerPayload;
        private Map<String, String> extras;

        public Builder setProductId(String productId) {
            this.productId = productId;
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

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * A null payload leaves developerPayload out of the request body.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * A null map leaves extras out of the body; otherwise each entry becomes a string field of
         * one JSON object.
         */
        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Checks nothing, so the getters return null for strings that were never set.
         */
        public ReservationParams build() {
            return new ReservationParams(this);
        }
    }
}
