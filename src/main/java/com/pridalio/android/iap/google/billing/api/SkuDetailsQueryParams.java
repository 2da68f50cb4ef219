/*
 * Carries the sku type and product ids of a details query from a builder to
 * BillingApiClient.querySkuDetailsAsync. The list is kept by reference, not copied, so changes to
 * it after build show up in the query; unset fields stay null.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The products, of one sku type, whose store details are asked for.
 */
public class SkuDetailsQueryParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsQueryParams(Builder builder) {
        this.skusList = builder.skusList;
        this.skuType = builder.skuType;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(@NonNull List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setSkuType(@NonNull String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Builds without checks; each call makes a new object from the builder's current values.
         */
        public SkuDetailsQueryParams build() {
            return new SkuDetailsQueryParams(this);
        }
    }
}
