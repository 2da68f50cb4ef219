package com.pridalio.android.push.analytics.delivery;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

public class DeliveryUrlBuilder {

    private static final String SCHEME = "https";

    private DeliveryUrlBuilder() {
    }

    /**
     * Build the URL used to deliver analytics data using the specified app key and service zone.
     * It is in the form of:
     * https://collector-push.cloud.pridalio.com/push/v2.0/appkeys/{appKey}/message-delivery-receipts
     *
     * @param appKey push app key
     * @param zone   service zone
     * @return URL to deliver analytics data
     */
    public static String buildUrl(@NonNull String appKey, @NonNull ServiceZone zone) {
        String authority = "collector-push.cloud.pridalio.com";

        // Every other zone uses the plain authority. For example, BETA gives
        // beta-collector-push.cloud.pridalio.com.
        if (zone == ServiceZone.ALPHA) {
            authority = "alpha-" + authority;
        } else if (zone == ServiceZone.BETA) {
            authority = "beta-" + authority;
        }

        Uri uri = new Uri.Builder()
                .scheme(SCHEME)
                .authority(authority)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build();

        return com.pridalio.android.push.analytics.util.UrlUtils.normalize(uri.toString());
    }

}
