/*
 * Holds a registered product's id, sequence, type, title, description and activation flag as final
 * fields. Instances come from Builder or, through the package-private constructor, from subclasses
 * such as IapProductDetails. Nothing checks the values, so the non-null getters return whatever
 * was set.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product registered on the purchase server.
 */
public class IapProduct {
    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String productTitle;
    private final String productDescription;
    private final boolean activated;

    /**
     * Package-private, so only this package, including Builder and IapProductDetails, constructs
     * products directly.
     */
    IapProduct(String productId, String productSequence, String productType,
               String productTitle, String productDescription, boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * CONSUMABLE, AUTO_RENEWABLE, CONSUMABLE_AUTO_RENEWABLE, ...
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActivated() {
        return activated;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the runtime class name, so a details object prints as "IapProductDetails(p1,
        // CONSUMABLE, activated: true)".
        return getClass().getSimpleName() + "(" + productId + ", " + productType + ", activated: " + activated + ")";
    }

    public static class Builder {
        private String productId;
        private String productSequence;
        private String productType;
        private String productTitle;
        private String productDescription;
        /**
         * False until setActivated is called; the string fields start null.
         */
        private boolean activated;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSequence(String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductDescription(String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * Copies the current values into a new product on each call, so one builder can make
         * several products and later setter calls don't touch earlier ones.
         */
        public IapProduct build() {
            return new IapProduct(productId, productSequence, productType, productTitle,
                    productDescription, activated);
        }
    }
}
