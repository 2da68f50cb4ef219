/*
 * Carries an access token and the purchase status to set for it, built through a builder with
 * chained setters.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * A new status, such as "VERIFY_COMPLETED", for the purchase of an access token.
 */
public class ChangeStatusParams {
    private final String accessToken;
    private final String purchaseStatus;

    private ChangeStatusParams(Builder builder) {
        this.accessToken = builder.accessToken;
        this.purchaseStatus = builder.purchaseStatus;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    /**
     * The builder's implicit constructor is public and build checks nothing, so unset values stay
     * null.
     */
    public static class Builder {
        private String accessToken;
        private String purchaseStatus;

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseStatus(String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values.
         */
        public ChangeStatusParams build() {
            return new ChangeStatusParams(this);
        }
    }
}
