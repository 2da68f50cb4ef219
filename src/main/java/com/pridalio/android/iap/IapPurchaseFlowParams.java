/*
 * Parameters for one purchase flow, gathered with Builder: a required product id, an optional
 * developer payload and a map of string extras. build hands only the product id to Validate.
 * Payload and extras need nothing, and an empty extras map is allowed.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * What to buy: the product, the game's developer payload and extras that the server keeps with the
 * purchase.
 */
public class IapPurchaseFlowParams {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(Builder builder) {
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.extras = builder.extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public Map<String, String> getExtras() {
        // Never null, because the builder always starts with an empty HashMap.
        return extras;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the payload and every extra, e.g. "IapPurchaseFlowParams(p1, payload: null,
        // extras: {})" when only the id is set.
        return "IapPurchaseFlowParams(" + productId + ", payload: " + developerPayload + ", extras: " + extras + ")";
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        private final Map<String, String> extras = new HashMap<>();

        private Builder() {
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A repeated key replaces the earlier value, and null values are kept as entries, so
            // putExtra("k", null) leaves k mapped to null.
            extras.put(key, value);
            return this;
        }

        public IapPurchaseFlowParams build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new IapPurchaseFlowParams(this);
        }
    }
}
