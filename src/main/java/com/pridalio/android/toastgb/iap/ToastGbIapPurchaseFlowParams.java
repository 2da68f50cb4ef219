package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * It contains the information needed for payment.
 */

public class ToastGbIapPurchaseFlowParams {
    /**
     * These fields are not final but have no setters, so their values are fixed once build()
     * returns.
     */
    private @NonNull String mProductId;
    private @Nullable String mGamebasePayload;
    private @Nullable String mDeveloperPayload;

    /**
     * Only the product ID is required; both payloads may stay null.
     */
    private ToastGbIapPurchaseFlowParams(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.mProductId, "project id cannot be null or empty. ");
        this.mProductId = builder.mProductId;
        this.mDeveloperPayload = builder.mDeveloperPayload;
        this.mGamebasePayload = builder.mGamebasePayload;
    }

    /**
     * Returns the product Id of the item to be purchased.
     *
     * @return The product ID of the item to be purchased.
     */
    public @NonNull String getProductId() {
        return mProductId;
    }

    /**
     * Returns the Gamebase Payload.<br/>
     *
     * @return Payload string.
     */
    public @Nullable String getGamebasePayload() {
        return mGamebasePayload;
    }

    /**
     * Returns the Developer Payload.<br/>
     *
     * @return Payload string.
     */
    public @Nullable String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public static @NonNull Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private @Nullable String mProductId;
        private @Nullable String mGamebasePayload;
        private @Nullable String mDeveloperPayload;

        /**
         * Private, so builders come only from newBuilder().
         */
        private Builder() {
        }

        /**
         * Register the product ID of the item to be purchased.
         * It is mandatory!
         *
         * @param productId The product ID of the item to be purchased.
         * @return The {@link Builder} object.
         */
        public Builder setProductId(@NonNull String productId) {
            // Must be set before build(), which rejects a null or empty value.
            this.mProductId = productId;
            return this;
        }

        /**
         * Sets the Gamebase Payload.<br/>
         *
         * @param gamebasePayload The Gamebase Payload.
         * @return The {@link Builder} object.
         */
        public Builder setGamebasePayload(@Nullable String gamebasePayload) {
            this.mGamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * Sets the Developer Payload.
         *
         * @param developerPayload The Developer Payload.
         * @return The {@link Builder} object.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.mDeveloperPayload = developerPayload;
            return this;
        }

        /**
         * Creates a new {@link ToastGbIapPurchaseFlowParams} instance.
         *
         * @return The {@link ToastGbIapPurchaseFlowParams} instance.
         */
        public @NonNull ToastGbIapPurchaseFlowParams build() {
            return new ToastGbIapPurchaseFlowParams(this);
        }
    }
}
