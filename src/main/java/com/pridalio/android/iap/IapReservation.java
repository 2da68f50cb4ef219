/*
 * Holds a payment sequence and access token for a purchase reservation and serializes them to
 * JSON. The constructor is private, so instances come only from Builder.build, which passes both
 * values to Validate.notNullOrEmpty before constructing. The JSON helpers share toJsonObject and
 * differ only in formatting, and toString builds on the pretty form.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a reservation of a purchase.
 */
@SuppressWarnings("unused")
public class IapReservation {
    @NonNull
    private final String paymentSeq;

    @NonNull
    private final String accessToken;

    private IapReservation(@NonNull final String paymentSeq,
                           @NonNull final String accessToken) {
        this.paymentSeq = paymentSeq;
        this.accessToken = accessToken;
    }

    /**
     * Create a new builder for {@link IapReservation}.
     * @return A new builder for {@link IapReservation}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The keys are "paymentSeq" and "accessToken", even though the builder calls the first
        // value paymentSequence. putOpt leaves out a key whose value is null.
        return new JSONObject()
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("accessToken", accessToken);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (final JSONException e) {
            // A failure is printed and turned into null, so toString would then read
            // "IapReservation: null".
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            // Same JSON, indented two spaces per level.
            return toJsonObject().toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapReservation: " + toJsonPrettyString();
    }

    /**
     * {@link IapReservation} builder class.
     */
    public static class Builder {
        @Nullable
        private String paymentSequence;

        @Nullable
        private String accessToken;

        private Builder() {
            // Do nothing.
        }

        /**
         * Setters only store the value and return the builder for chaining. A second call
         * overwrites the first, and nothing is checked until build.
         */
        public Builder setPaymentSequence(@NonNull final String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setAccessToken(@NonNull final String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public IapReservation build() {
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
            return new IapReservation(paymentSequence, accessToken);
        }
    }
}
