/*
 * Serializes a payload to JSON, holding the product type under key "pt", and encodes it as Base64
 * so it can be used as a developer payload. Subclasses add their own fields by overriding toJson.
 */
package com.pridalio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload set as the developer payload of a ONE store purchase: Base64 (NO_WRAP) of its JSON.
 */
class PurchasePayload {
    private static final String KEY_PRODUCT_TYPE = "pt";

    @NonNull
    private final String productType;

    PurchasePayload(@NonNull String productType) {
        this.productType = productType;
    }

    /**
     * Reads a decoded payload; a missing "pt" key throws JSONException.
     */
    PurchasePayload(@NonNull JSONObject o) throws JSONException {
        this.productType = o.getString(KEY_PRODUCT_TYPE);
    }

    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEY_PRODUCT_TYPE, productType);
    }

    @NonNull
    String getDeveloperPayload() throws JSONException {
        // getBytes() uses the platform's default charset, which is UTF-8 on Android.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @Nullable
    String getPayloadString() {
        // Gives null instead of throwing when the JSON cannot be built, for callers that cannot
        // handle JSONException.
        try {
            return getDeveloperPayload();
        } catch (JSONException e) {
            return null;
        }
    }
}
