/*
 * Builds the GET request for the store's product list, with the sync flag in the query; the URL is
 * fixed when the request is constructed.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GET {base}/sdk/v2.1/products/{storeCode}?sync=
 */
class ProductDetailsRequest extends GetRequest {
    private final URL url;

    ProductDetailsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, boolean sync)
            throws MalformedURLException {
        super(appKey);
        // String.valueOf writes the flag as true or false, so the query ends in sync=true or
        // sync=false.
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/products")
                .appendPath(storeCode)
                .appendQueryParameter("sync", String.valueOf(sync))
                .build().toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }
}
