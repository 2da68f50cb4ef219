/*
 * Builds the POST that sends a reserved purchase's store receipt to be verified. The store code
 * and payment sequence go in the URL path, and the product, receipt and signature go in the JSON
 * body.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {base}/sdk/v2.1/payment/{storeCode}/{paymentSeq}: a reserved purchase's store receipt.
 */
class PurchaseVerificationRequest extends PostRequest {
    private final URL url;
    private final String body;

    PurchaseVerificationRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode,
                                @NonNull ReservedVerificationParams params) throws MalformedURLException, JSONException {
        super(appKey);
        // appendPath percent-encodes each segment, so a slash in the store code or payment
        // sequence cannot add another path level.
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/payment")
                .appendPath(storeCode)
                .appendPath(params.getPaymentSequence())
                .build().toString());
        // The purchase data goes under receipt and the signature under signature; putOpt leaves
        // out any value that is null.
        body = new JSONObject()
                .putOpt("productId", params.getProductId())
                .putOpt("receipt", params.getPurchaseData())
                .putOpt("signature", params.getPurchaseSignature())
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
