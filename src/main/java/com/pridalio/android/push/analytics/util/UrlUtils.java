/*
 * Static URL helper. normalize uses java.net.URI, so a/./b/../c becomes a/c.
 */
package com.pridalio.android.push.analytics.util;

import androidx.annotation.NonNull;

import java.net.URI;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Removes "." and ".." segments from the URL's path.
     */
    @NonNull
    public static String normalize(@NonNull String url) {
        // URI.create throws IllegalArgumentException for text that is not a valid URI.
        return URI.create(url).normalize().toString();
    }
}
