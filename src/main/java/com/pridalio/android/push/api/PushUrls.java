/*
 * Builds the HTTPS request URLs for the push token API. Each method first throws
 * IllegalArgumentException if any string argument is empty. It then extends a shared builder
 * chain: baseBuilder sets the scheme and picks the host by service zone, and tokensBuilder adds
 * the /push/v2.3/appkeys/{appKey}/tokens path. The token-specific methods then append the token as
 * one more segment and a pushType query parameter.
 */
package com.pridalio.android.push.api;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

public class PushUrls {
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_HTTP = "http";

    private static final String API_VERSION = "v2.3";

    private PushUrls() {
    }

    @NonNull
    public static String registerUrl(@NonNull String appKey, @NonNull ServiceZone zone) {
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }

        return tokensBuilder(appKey, zone).build().toString();
    }

    @NonNull
    static String queryUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        return tokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    @NonNull
    static String unregisterUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        // Produces exactly the same string as queryUrl for the same arguments; with appKey "k",
        // token "t" and pushType "p" both end in /push/v2.3/appkeys/k/tokens/t?pushType=p.
        return tokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    /**
     * appendPath encodes each segment, so an appKey or token containing "/" stays a single path
     * segment.
     */
    private static Uri.Builder tokensBuilder(@NonNull String appKey, @NonNull ServiceZone zone) {
        return baseBuilder(zone)
                .appendPath("push").appendPath(API_VERSION)
                .appendPath("appkeys").appendPath(appKey)
                .appendPath("tokens");
    }

    private static Uri.Builder baseBuilder(@NonNull ServiceZone zone) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME_HTTPS);
        if (zone == ServiceZone.ALPHA) {
            builder.authority("alpha-api-push.cloud.pridalio.com");
        } else if (zone == ServiceZone.BETA) {
            builder.authority("beta-api-push.cloud.pridalio.com");
        } else {
            builder.authority("api-push.cloud.pridalio.com");
        }

        return builder;
    }

}
