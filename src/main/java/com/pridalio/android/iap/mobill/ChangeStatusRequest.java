/*
 * Builds the POST request that changes a purchase's status on the purchase server. The constructor
 * resolves the endpoint URL and serializes the JSON body once, and both getters return those fixed
 * values.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {base}/sdk/v2.1/status
 */
class ChangeStatusRequest extends PostRequest {
    private final URL url;
    private final String body;

    ChangeStatusRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull ChangeStatusParams params)
            throws MalformedURLException, JSONException {
        super(appKey);
        // appendEncodedPath adds the path after any path already on the base URL, without escaping
        // its slashes.
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/status").build().toString());
        // putOpt skips null values, so a null access token or status leaves that key out of the
        // body.
        body = new JSONObject()
                .putOpt("accessToken", params.getAccessToken())
                .putOpt("status", params.getPurchaseStatus())
                .toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getBody() {
        return body;
    }
}
