/*
 * Holds the message and install URL of an error that asks the user to update the app. Callers
 * either build one directly or pull it out of the "updateInfo" extra of a GamebaseException, which
 * is parsed as JSON text.
 */
package com.pridalio.android.gamebase.error.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the user gets the app's update, and the text that asks for it.
 */
public class UpdateInfo {
    public final String message;
    public final String installUrl;

    private UpdateInfo(String message, String installUrl) {
        this.message = message;
        this.installUrl = installUrl;
    }

    public static UpdateInfo from(String message, String installUrl) {
        return new UpdateInfo(message, installUrl);
    }

    /**
     * The update info that a launching error carries in its "updateInfo" extra, or null.
     */
    @Nullable
    public static UpdateInfo from(@Nullable GamebaseException exception) {
        Object extra = (exception != null) ? exception.getExtra("updateInfo") : null;
        if (extra == null) {
            return null;
        }
        try {
            // The extra is read through toString(), so it can be a JSONObject or its JSON text.
            JSONObject json = new JSONObject(extra.toString());
            // A missing "message" becomes an empty string, but a missing "installUrl" throws here,
            // so the method returns null.
            return new UpdateInfo(json.optString("message"), json.getString("installUrl"));
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "UpdateInfo{message=" + message + ", installUrl=" + installUrl + "}";
    }
}
