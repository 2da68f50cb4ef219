/*
 * Text helpers for JSON values and HTTP responses.
 */
package com.pridalio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToStringUtils {

    private ToStringUtils() {
    }

    /**
     * The value to nest in a JSONObject: an object whose text is JSON nests as that JSON, anything
     * else as its text.
     */
    @Nullable
    public static Object nestedToString(@Nullable Object value) {
        // Null becomes the text "null", which is not a JSON object and so comes back as that
        // string.
        String text = String.valueOf(value);
        try {
            // Only object text nests as JSON; array text or plain text stays a String.
            return new JSONObject(text);
        } catch (JSONException e) {
            return text;
        }
    }

    @NonNull
    public static String toString(@NonNull JSONObject json) {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    @NonNull
    public static String httpErrorMessage(@NonNull HttpResponse response) {
        // For example, code 404 with message Not Found gives "HTTP 404 Not Found".
        return "HTTP " + response.getCode() + " " + response.getMessage();
    }
}
