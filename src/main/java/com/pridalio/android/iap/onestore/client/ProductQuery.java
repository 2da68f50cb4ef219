/*
 * Carries the arguments of one product details query as an immutable object made through its
 * Builder. The builder starts with an empty ID list and the type "inapp", so a query that sets
 * nothing asks for no in-app products.
 */
package com.pridalio.android.iap.onestore.client;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A product details query: the product IDs of one store product type ("inapp" or "auto").
 */
public class ProductQuery {
    @NonNull
    private final List<String> productIds;
    @NonNull
    private final String productType;

    private ProductQuery(@NonNull Builder builder) {
        // The query keeps the builder's list reference as it is, so later changes the caller makes
        // to that list show through getProductIds().
        this.productIds = builder.productIds;
        this.productType = builder.productType;
    }

    @NonNull
    public List<String> getProductIds() {
        return productIds;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> productIds = new ArrayList<>();
        private String productType = "inapp";

        /**
         * Replaces the whole list rather than adding to it, so calling this twice keeps only the
         * second list.
         */
        public Builder setProductIds(@NonNull List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public ProductQuery build() {
            return new ProductQuery(this);
        }
    }
}
