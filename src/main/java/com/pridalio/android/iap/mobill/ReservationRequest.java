/*
 * Builds the POST that reserves a purchase for one store: the constructor fixes the URL with the
 * store code in the path and maps the params onto the keys of the JSON body.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {base}/sdk/v2.1/reservation/{storeCode}
 */
class ReservationRequest extends PostRequest {
    private final URL url;
    private final String body;

    ReservationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode,
                       @NonNull ReservationParams params) throws MalformedURLException, JSONException {
        super(appKey);
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/reservation")
                .appendPath(storeCode)
                .build().toString());
        // The keys differ from the param names: the user id is sent as userKey, the country code
        // as location and the currency code as currency. putOpt drops any value that is null.
        body = new JSONObject()
                .putOpt("productId", params.getProductId())
                .putOpt("price", params.getPrice())
                .putOpt("currency", params.getPriceCurrencyCode())
                .putOpt("userKey", params.getUserId())
                .putOpt("location", params.getCountryCode())
                .putOpt("developerPayload", params.getDeveloperPayload())
                .putOpt("extras", params.getExtras() != null ? new JSONObject(params.getExtras()) : null)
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
