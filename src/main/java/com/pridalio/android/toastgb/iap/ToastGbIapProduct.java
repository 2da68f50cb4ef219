/*
 * Describes a store product by its identity, state and price details, built through a Builder and
 * read through getters. The Builder's values are copied into final fields at build. toString
 * writes all twelve values as one JSON object.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of a store. An invalid product carries no price.
 */
public class ToastGbIapProduct {
    /**
     * Marked non-null but filled only from the Builder; if setProductId, setProductSeq or
     * setProductType is never called, these stay null.
     */
    private final @NonNull String mProductId;
    private final @NonNull String mProductSeq;
    private final @NonNull String mProductType;
    private final @Nullable String mProductName;
    private final @Nullable String mProductDescription;
    /**
     * False unless setActive(true) is called.
     */
    private final boolean mActive;
    /**
     * Kept next to mPriceAmountMicros; the two are set independently, and nothing here checks that
     * they agree.
     */
    private final float mPrice;
    /**
     * Read only by toString; like mProductDescription and the two period fields, it has no getter.
     */
    private final long mPriceAmountMicros;
    private final @Nullable String mCurrency;
    private final @Nullable String mLocalizedPrice;
    private final @Nullable String mSubscriptionPeriod;
    private final @Nullable String mFreeTrialPeriod;

    private ToastGbIapProduct(@NonNull Builder builder) {
        mProductId = builder.mProductId;
        mProductSeq = builder.mProductSeq;
        mProductType = builder.mProductType;
        mProductName = builder.mProductName;
        mProductDescription = builder.mProductDescription;
        mActive = builder.mActive;
        mPrice = builder.mPrice;
        mPriceAmountMicros = builder.mPriceAmountMicros;
        mCurrency = builder.mCurrency;
        mLocalizedPrice = builder.mLocalizedPrice;
        mSubscriptionPeriod = builder.mSubscriptionPeriod;
        mFreeTrialPeriod = builder.mFreeTrialPeriod;
    }

    public @NonNull String getProductId() {
        return mProductId;
    }

    public @NonNull String getProductSeq() {
        return mProductSeq;
    }

    public @NonNull String getProductType() {
        return mProductType;
    }

    public @Nullable String getProductName() {
        return mProductName;
    }

    public boolean isActive() {
        return mActive;
    }

    public float getPrice() {
        return mPrice;
    }

    public @Nullable String getCurrency() {
        return mCurrency;
    }

    public @Nullable String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    @Override
    public String toString() {
        // A new object is built on every call; no JSON is cached.
        JSONObject o = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so unset nullable fields are missing
            // from the output instead of being written as null.
            o.put("productId", mProductId)
                    .put("productSeq", mProductSeq)
                    .put("productType", mProductType)
                    .put("productName", mProductName)
                    .put("productDescription", mProductDescription)
                    .put("active", mActive)
                    .put("price", mPrice)
                    .put("priceAmountMicros", mPriceAmountMicros)
                    .put("currency", mCurrency)
                    .put("localizedPrice", mLocalizedPrice)
                    .put("subscriptionPeriod", mSubscriptionPeriod)
                    .put("freeTrialPeriod", mFreeTrialPeriod);
        } catch (JSONException e) {
            // Reached when the price is NaN or infinite; the keys put before price remain, and
            // toString still returns.
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Every setter returns the Builder for chaining; numeric fields default to 0 and active to
     * false when unset.
     */
    public static class Builder {
        private String mProductId;
        private String mProductSeq;
        private String mProductType;
        private String mProductName;
        private String mProductDescription;
        private boolean mActive;
        private float mPrice;
        private long mPriceAmountMicros;
        private String mCurrency;
        private String mLocalizedPrice;
        private String mSubscriptionPeriod;
        private String mFreeTrialPeriod;

        /**
         * Non-null by annotation only; a null value is stored as given.
         */
        public Builder setProductId(@NonNull String productId) {
            mProductId = productId;
            return this;
        }

        public Builder setProductSeq(@NonNull String productSeq) {
            mProductSeq = productSeq;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            mProductType = productType;
            return this;
        }

        public Builder setProductName(@Nullable String productName) {
            mProductName = productName;
            return this;
        }

        public Builder setProductDescription(@Nullable String productDescription) {
            mProductDescription = productDescription;
            return this;
        }

        public Builder setActive(boolean active) {
            mActive = active;
            return this;
        }

        /**
         * Stored as given, with no rounding or range check.
         */
        public Builder setPrice(float price) {
            mPrice = price;
            return this;
        }

        /**
         * Independent of setPrice; no conversion between the two happens here.
         */
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            mPriceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Null is allowed and leaves currency out of toString.
         */
        public Builder setCurrency(@Nullable String currency) {
            mCurrency = currency;
            return this;
        }

        public Builder setLocalizedPrice(@Nullable String localizedPrice) {
            mLocalizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            mSubscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            mFreeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * Copies the current values, so the Builder can be changed and built again without
         * affecting this product.
         */
        public @NonNull ToastGbIapProduct build() {
            return new ToastGbIapProduct(this);
        }
    }
}
