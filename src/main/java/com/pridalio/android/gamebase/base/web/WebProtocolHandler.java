package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the calls a page makes by loading scheme://command URLs. A dismiss or go-back protocol
 * acts on the web view; any other registered value is data, and it goes back to the page as JSON
 * through the JavaScript function named by the call's "callback" parameter.
 */
public class WebProtocolHandler {
    private static final Gson GSON = new Gson();

    private final Map<String, Object> protocols = new HashMap<>();

    public void setProtocol(String scheme, String command, Object protocol) {
        // A second registration with the same scheme and command, in any letter case, replaces the
        // first.
        protocols.put(key(scheme, command), protocol);
    }

    /**
     * @return false when the URL is not a registered call, so the web view loads it
     */
    public boolean handle(@NonNull Activity activity, @NonNull WebView view, @NonNull String url) {
        Uri uri = Uri.parse(url);
        Object protocol = protocols.get(key(uri.getScheme(), uri.getHost()));
        if (protocol == null) {
            return false;
        }

        if (protocol instanceof DismissProtocol) {
            // Dismiss reports RESULT_OK, unlike the close button and Back, which leave the default
            // RESULT_CANCELED.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (protocol instanceof GoBackProtocol) {
            // Go-back steps through web view history first and closes the activity only when there
            // is no page to return to.
            if (view.canGoBack()) {
                view.goBack();
            } else {
                activity.finish();
            }
        } else {
            // The user id is read at call time, so the page gets the current value; any other
            // object is sent as it was registered.
            Object data = (protocol instanceof GetUserIdProtocol) ? Gamebase.getUserID() : protocol;
            String callback = uri.getQueryParameter("callback");
            if (callback != null) {
                // With callback=f and user id "u1", this runs f("u1"). Without a callback
                // parameter nothing is sent back, but the URL still counts as handled.
                view.evaluateJavascript(callback + "(" + GSON.toJson(data) + ")", null);
            }
        }
        return true;
    }

    private static String key(String scheme, String command) {
        return (scheme + "://" + command).toLowerCase(Locale.US);
    }
}
