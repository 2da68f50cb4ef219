/*
 * Carries the arguments of one purchase as an immutable object made through its Builder. The
 * builder fills in defaults: an empty title, the type "inapp" and no developer payload. The
 * product ID has no default, so it must be set before build() for the request to hold one.
 */
package com.pridalio.android.iap.onestore.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A purchase request sent to the OneStore store: the product, its title and store type
 * ("inapp" or "auto"), and the developer payload that the purchase carries back.
 */
public class PurchaseRequest {
    @NonNull
    private final String productId;
    @NonNull
    private final String productTitle;
    @NonNull
    private final String productType;
    @Nullable
    private final String developerPayload;

    private PurchaseRequest(@NonNull Builder builder) {
        this.productId = builder.productId;
        this.productTitle = builder.productTitle;
        this.productType = builder.productType;
        this.developerPayload = builder.developerPayload;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductTitle() {
        return productTitle;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Unlike the other fields this one has no default and stays null until setProductId is
         * called.
         */
        private String productId;
        private String productTitle = "";
        private String productType = "inapp";
        /**
         * Null by default, and setDeveloperPayload also accepts null, so a request can go out with
         * no payload at all.
         */
        private String developerPayload;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * The payload set here is what OneStorePurchase.getDeveloperPayload later reads back from
         * the store's purchase data.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public PurchaseRequest build() {
            return new PurchaseRequest(this);
        }
    }
}
