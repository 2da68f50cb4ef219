/*
 * Adds to a purchase payload its signed data, which is the Base64 payload string, and an MD5
 * digest of that string.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.security.Hash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload for a purchase without a reservation: its signed data, the payload string, tells the
 * server the price and the buyer, next to the store's own signed receipt.
 */
abstract class SignedPurchasePayload extends PurchasePayload {
    SignedPurchasePayload(@NonNull String userId, @NonNull String productType) {
        super(userId, productType);
    }

    SignedPurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Nullable
    public String getSignedData() {
        // Null when the payload's JSON can't be built.
        return toPayloadString();
    }

    /**
     * The MD5 digest of the signed data, by which the event trail tells payloads apart.
     */
    @NonNull
    public String getSignature() {
        // When the signed data is null, String.valueOf turns it into the text "null", so a digest
        // is always returned.
        return Hash.md5(String.valueOf(getSignedData()));
    }
}
