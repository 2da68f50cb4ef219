/*
 * Value object for verifying a store purchase that had no reservation, built through its Builder.
 * Unlike ConsumptionParams, it keeps the Builder itself rather than copying its fields, so every
 * getter reads straight from that builder.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * A store purchase to verify without a reservation: the price and the user come with it.
 */
public class NonReservedVerificationParams {
    private final Builder values;

    /**
     * Holds the builder by reference, so calling a setter on the same builder after build changes
     * what this object returns; use a new builder for each purchase.
     */
    private NonReservedVerificationParams(Builder values) {
        this.values = values;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return values.productId;
    }

    public String getPurchaseData() {
        return values.purchaseData;
    }

    public String getPurchaseSignature() {
        return values.purchaseSignature;
    }

    /**
     * Reads 0 when setPrice was never called, and that cannot be told apart from a real price of
     * zero.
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

    public static class Builder {
        private String productId;
        private String purchaseData;
        private String purchaseSignature;
        /**
         * Stored as a float, so an amount such as 0.1 is held only approximately.
         */
        private float price;
        private String priceCurrencyCode;
        private String userId;
        private String countryCode;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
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
         * No field is checked, and unset strings stay null.
         */
        public NonReservedVerificationParams build() {
            return new NonReservedVerificationParams(this);
        }
    }
}
