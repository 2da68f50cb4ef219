/*
 * Read-only view over one product's JSON as the server sent it; each getter reads its key when
 * called.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A product as the purchase server registers it.
 */
public class MobillProductDetails {
    private final JSONObject data;

    MobillProductDetails(JSONObject data) {
        this.data = data;
    }

    @Nullable
    public String getId() {
        // optString with a null fallback gives null, not an empty string, when the key is missing.
        return data.optString("id", null);
    }

    @Nullable
    public String getSequence() {
        return data.optString("sequence", null);
    }

    @Nullable
    public String getType() {
        return data.optString("type", null);
    }

    @Nullable
    public String getTitle() {
        return data.optString("title", null);
    }

    public boolean isActivated() {
        // A missing key reads as false.
        return data.optBoolean("activated");
    }
}
