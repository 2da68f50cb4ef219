/*
 * Value object for verifying a purchase made after a reservation. PurchaseVerificationRequest puts
 * the payment sequence in the URL and the product, receipt and signature in the body.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * A store purchase to verify against its reservation.
 */
public class ReservedVerificationParams {
    private final Builder values;

    /**
     * Holds the builder by reference, so later setter calls on it change what this object's
     * getters return.
     */
    private ReservedVerificationParams(Builder values) {
        this.values = values;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return values.productId;
    }

    /**
     * Names the reservation being verified; it becomes the last path segment of the verification
     * URL.
     */
    public String getPaymentSequence() {
        return values.paymentSequence;
    }

    /**
     * The store's receipt, as the store signed it.
     */
    public String getPurchaseData() {
        return values.purchaseData;
    }

    public String getPurchaseSignature() {
        return values.purchaseSignature;
    }

    public static class Builder {
        private String productId;
        private String paymentSequence;
        private String purchaseData;
        private String purchaseSignature;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
            return this;
        }

        /**
         * No field is checked, and an unset field reads as null.
         */
        public ReservedVerificationParams build() {
            return new ReservedVerificationParams(this);
        }
    }
}
