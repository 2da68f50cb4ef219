/*
 * Holds a purchase's buyer user id and product type and turns them into JSON, to which subclasses
 * add their own keys through toJson. The JSON serves three ways: as the Base64 developer payload
 * the store carries, as a plain string, and as a flat map of extras for the event trail. The
 * string forms return null when the JSON can't be built.
 */
package com.pridalio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's developer payload of a store purchase: the buyer and the product type, and what the
 * subclasses add. In the store it is the Base64 (no wrap) of its JSON.
 */
abstract class PurchasePayload {
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRODUCT_TYPE = "productType";

    @NonNull
    private final String userId;
    @NonNull
    private final String productType;

    PurchasePayload(@NonNull String userId, @NonNull String productType) {
        this.userId = userId;
        this.productType = productType;
    }

    /**
     * Throws JSONException when either key is missing, so a payload of another form is rejected
     * here.
     */
    PurchasePayload(@NonNull JSONObject jsonObject) throws JSONException {
        this.userId = jsonObject.getString(KEY_USER_ID);
        this.productType = jsonObject.getString(KEY_PRODUCT_TYPE);
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * CONSUMABLE, AUTO_RENEWABLE, ...
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * The payload's values, for the event trail.
     */
    @NonNull
    public Map<String, String> getExtras() {
        Map<String, String> extras = new HashMap<>();
        try {
            JSONObject json = toJson();
            // Walks toJson's keys, so subclass keys show up too; a JSONException leaves the
            // entries gathered so far, possibly none.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.put(key, json.getString(key));
            }
        } catch (JSONException ignored) {
        }
        return extras;
    }

    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(KEY_USER_ID, userId)
                .put(KEY_PRODUCT_TYPE, productType);
    }

    /**
     * The developer payload as the store carries it.
     */
    @NonNull
    public String getPayload() throws JSONException {
        // The JSON text is encoded as UTF-8, then as Base64 without line breaks, so the payload is
        // a single line.
        return Base64.encodeToString(toJson().toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public String toPayloadString() {
        try {
            return getPayload();
        } catch (JSONException e) {
            return null;
        }
    }
}
