/*
 * Builds the GET request that lists a user's consumable purchases for one store; the URL is built
 * once, in the constructor.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * GET {base}/sdk/v2.1/consumables/{storeCode}?userKey=
 */
class ConsumablePurchasesRequest extends GetRequest {
    private final URL url;

    ConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode,
                               @NonNull String userId) throws MalformedURLException {
        super(appKey);
        // appendPath and appendQueryParameter percent-encode their values, so a store code or user
        // id holding a slash or ampersand stays a single segment or value.
        url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                .appendEncodedPath("sdk/v2.1/consumables")
                .appendPath(storeCode)
                .appendQueryParameter("userKey", userId)
                .build().toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }
}
