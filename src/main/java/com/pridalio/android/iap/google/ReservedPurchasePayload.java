/*
 * Holds a reserved purchase's app key and payment sequence on top of the fields PurchasePayload
 * keeps. It can be built from values, from a JSONObject, or from Base64 text that decodes to JSON.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase payload class for reserved purchase.
 */
class ReservedPurchasePayload extends PurchasePayload {
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    @NonNull
    private final String appKey;
    @NonNull
    private final String paymentSeq;

    ReservedPurchasePayload(@NonNull String appKey, @NonNull String userId,
                            @NonNull String paymentSeq, @NonNull String productType) {
        super(userId, productType);
        this.appKey = appKey;
        this.paymentSeq = paymentSeq;
    }

    ReservedPurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getString throws JSONException when a key is absent, so both keys are required in parsed
        // data.
        this.appKey = jsonObject.getString(KEY_APP_KEY);
        this.paymentSeq = jsonObject.getString(KEY_PAYMENT_SEQ);
    }

    ReservedPurchasePayload(@NonNull String data) throws JSONException {
        // The data is Base64 decoded with NO_WRAP, turned into a string and parsed as JSON before
        // the JSONObject constructor reads the fields.
        this(new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP))));
    }

    @NonNull
    public String getAppKey() {
        return this.appKey;
    }

    @NonNull
    public String getPaymentSeq() {
        return this.paymentSeq;
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        // Adds the two keys to the JSON built by PurchasePayload; putOpt leaves out any key whose
        // value is null.
        return super.toJson()
                .putOpt(KEY_APP_KEY, this.appKey)
                .putOpt(KEY_PAYMENT_SEQ, this.paymentSeq);
    }

    @Override
    @NonNull
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }
}
