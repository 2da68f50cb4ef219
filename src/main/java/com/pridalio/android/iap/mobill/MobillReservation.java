/*
 * Holds the payment sequence and access token of a reservation answer, read once from its data
 * object.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A reserved purchase: its payment sequence and the access token of the purchase to come.
 */
public class MobillReservation {
    private final String paymentSequence;
    private final String accessToken;

    /**
     * Reads both values at once with null fallbacks, so a missing key leaves that field null
     * instead of throwing.
     */
    MobillReservation(JSONObject data) {
        this.paymentSequence = data.optString("paymentSeq", null);
        this.accessToken = data.optString("accessToken", null);
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }
}
