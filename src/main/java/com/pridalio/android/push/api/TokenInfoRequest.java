/*
 * Carries the token and push type of a registration query. ApiClient builds the query URL from
 * both and writes toString into the audit log on failure.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfoRequest {
    /**
     * The fields are not final, but only the constructor sets them.
     */
    private String token;
    private String pushType;

    public TokenInfoRequest(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    public @NonNull String getToken() {
        return token;
    }

    public @NonNull String getPushType() {
        return pushType;
    }

    /**
     * Pretty-printed with indent 2 for the audit log, token included. Falls back to
     * Object.toString if building the JSON fails.
     */
    @Override
    public String toString() {
        // Produces a two-space-indented JSON object with both fields. The super.toString fallback
        // is reached only if building that JSON throws.
        try {
            return new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType)
                    .toString(2);
        } catch (JSONException ignored) {
        }

        return super.toString();
    }
}
