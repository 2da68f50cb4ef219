/*
 * Carries a purchase flow's product id, sku type and developer payload from a builder to
 * BillingApiClient, which passes them to the store purchase call. Fields left unset on the builder
 * stay null, since build checks nothing.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A purchase flow: the product, its sku type and the developer payload that the purchase carries.
 */
public class BillingFlowParams {
    private final String productId;
    private final String productType;
    private final String developerPayload;

    private BillingFlowParams(Builder builder) {
        this.productId = builder.productId;
        this.productType = builder.productType;
        // The values are copied once, so later builder changes don't reach a built object.
        this.developerPayload = builder.developerPayload;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The sku type: "inapp" or "subs".
     */
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The subscription that this flow replaces: the SDK starts none that replaces another.
     */
    @Nullable
    public String getOldSku() {
        return null;
    }

    public static class Builder {
        private String productId;
        private String productType;
        private String developerPayload;

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(@NonNull String skuType) {
            this.productType = skuType;
            return this;
        }

        /**
         * May be null; the value goes to the store purchase call unchanged.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new object from the builder's current
         * values.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
