/*
 * Builds the POST request that marks a delivered consumable as consumed, naming it by payment
 * sequence and access token; the URL and the JSON body are fixed when the request is constructed.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {base}/sdk/v2.1/consume
 */
class ConsumeRequest extends PostRequest {
    private final URL url;
    private final String body;

    ConsumeRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull ConsumptionParams params)
            throws MalformedURLException, JSONException {
        super(appKey);
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/consume").build().toString());
        // putOpt drops null values, so an unset payment sequence or token is left out of the body
        // rather than sent as null.
        body = new JSONObject()
                .putOpt("paymentSeq", params.getPaymentSequence())
                .putOpt("accessToken", params.getAccessToken())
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
