/*
 * POST request that asks the server to verify a purchase with no prior reservation, sending the
 * store's raw purchase data and signature. The URL and JSON body are built once in the constructor
 * and never change. The signature that PostRequest computes later therefore covers exactly the
 * text that is sent.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class NonReservedVerificationRequest extends PostRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    NonReservedVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull NonReservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey);
        // super() runs before url and body are set, which is fine because PostRequest reads them
        // only when headers or the signature are built later.
        Uri uri = buildUri(baseUrl, storeCode);
        url = new URL(uri.toString());
        body = buildBody(params);
    }

    /**
     * Appends sdk, the API version, payment and the store code as path segments after the base
     * URL. For example, store code "ABC" gives <base>/sdk/v2.1/payment/ABC, and appendPath encodes
     * characters such as "/" inside a segment.
     */
    private static Uri buildUri(@NonNull URL baseUrl, @NonNull String storeCode) {
        return Uri.parse(baseUrl.toString())
                .buildUpon()
                .appendPath("sdk")
                .appendPath(API_VERSION)
                .appendPath("payment")
                .appendPath(storeCode)
                .build();
    }

    @NonNull
    private static String buildBody(@NonNull NonReservedVerificationParams params) throws JSONException {
        // putOpt skips keys whose value is null, so a missing param is left out of the body rather
        // than sent as null. userChannel is always the constant shown.
        return new JSONObject()
                .putOpt("userChannel", "GF")
                .putOpt("productId", params.getProductId())
                .putOpt("price", params.getPrice())
                .putOpt("currency", params.getPriceCurrencyCode())
                .putOpt("userKey", params.getUserId())
                .putOpt("location", params.getCountryCode())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature())
                .toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
