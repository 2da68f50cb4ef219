/*
 * Joins a registered product with the store's sale data. Its Builder starts from an IapProduct and
 * copies its id, title and description so the store's values can replace them. Sequence, type and
 * activation always come from that product. The price fields are set only by setters and kept as
 * given; nothing derives one from another.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product with the store's price and texts for it.
 */
public class IapProductDetails extends IapProduct {
    private final float price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    private IapProductDetails(Builder builder) {
        // Id, title and description come from the builder, possibly replaced; sequence, type and
        // activation are read from the wrapped product at build time.
        super(builder.productId, builder.product.getProductSequence(), builder.product.getProductType(),
                builder.productTitle, builder.productDescription, builder.product.isActivated());
        // Unset numeric fields stay 0 and unset text fields stay null, since build performs no
        // checks.
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.localizedPrice = builder.localizedPrice;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.freeTrialPeriod = builder.freeTrialPeriod;
    }

    /**
     * Held as a float, so decimal prices such as 0.1 are only approximate; the separate long
     * priceAmountMicros is not derived from it.
     */
    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Nullable
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Nullable
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * Starts from the registered product; id, title and description may be replaced by the store's.
     */
    public static class Builder {
        /**
         * Kept for the fields the builder never overrides: sequence, type and activation.
         */
        private final IapProduct product;
        private String productId;
        private String productTitle;
        private String productDescription;
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * A null product fails here at getProductId with NullPointerException.
         */
        public Builder(@NonNull IapProduct product) {
            this.product = product;
            this.productId = product.getProductId();
            this.productTitle = product.getProductTitle();
            this.productDescription = product.getProductDescription();
        }

        /**
         * Replaces only the id in the details; the product given to the constructor keeps its own.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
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

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public IapProductDetails build() {
            // Each call makes a new object from the current builder values, reading the same
            // wrapped product.
            return new IapProductDetails(this);
        }
    }
}
