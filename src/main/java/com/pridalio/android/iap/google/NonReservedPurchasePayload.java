/*
 * Holds the purchase payload for a purchase made without a reservation. On top of the user ID and
 * product type kept by SignedPurchasePayload, it carries the price in micros and its currency
 * code. It can be built from values, from a JSON object, or from that JSON encoded as Base64 text.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class NonReservedPurchasePayload extends SignedPurchasePayload {
    private static final String PRICE_AMOUNT_MICROS_KEY = "priceAmountMicros";
    private static final String PRICE_CURRENCY_CODE_KEY = "priceCurrencyCode";

    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    NonReservedPurchasePayload(@NonNull String productType, long priceAmountMicros, @NonNull String priceCurrencyCode, @NonNull String userId) {
        super(userId, productType);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * getLong and getString throw JSONException when either price key is missing or has the wrong
     * type, so a payload missing one of them fails to parse.
     */
    NonReservedPurchasePayload(@NonNull JSONObject payload) throws JSONException {
        super(payload);
        this.priceAmountMicros = payload.getLong(PRICE_AMOUNT_MICROS_KEY);
        this.priceCurrencyCode = payload.getString(PRICE_CURRENCY_CODE_KEY);
    }

    NonReservedPurchasePayload(@NonNull String payload) throws JSONException {
        // Decodes Base64 with no line wrapping, turns the bytes into a string, parses it as JSON
        // and delegates to the JSONObject constructor.
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        // Adds both price keys to the superclass JSON; the long is boxed and so is never null,
        // which means putOpt always writes it.
        return super.toJson()
                .putOpt(PRICE_AMOUNT_MICROS_KEY, priceAmountMicros)
                .putOpt(PRICE_CURRENCY_CODE_KEY, priceCurrencyCode);
    }

    @Override
    @NonNull
    public String toString() {
        return "NonReservedPurchasePayload: " + toPayloadString();
    }
}
