/*
 * Immutable value naming the consumable to consume by payment sequence and access token, both
 * usually taken from a verified MobillPurchase. It is filled through a Builder, and the Builder's
 * fields are copied when build is called.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * A verified consumable that the game has delivered: the server no longer lists it.
 */
public class ConsumptionParams {
    private final String paymentSequence;
    private final String accessToken;

    /**
     * Copies the builder's fields, so changing or reusing the builder afterwards leaves this
     * instance unchanged.
     */
    private ConsumptionParams(Builder builder) {
        this.paymentSequence = builder.paymentSequence;
        this.accessToken = builder.accessToken;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {
        private String paymentSequence;
        private String accessToken;

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Nothing is checked here; an unset field stays null, and ConsumeRequest then leaves it
         * out of the body.
         */
        public ConsumptionParams build() {
            return new ConsumptionParams(this);
        }
    }
}
