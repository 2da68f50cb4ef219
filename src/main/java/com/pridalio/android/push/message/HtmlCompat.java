/*
 * Converts HTML text to styled text with the same legacy parsing mode on every API level.
 */
package com.pridalio.android.push.message;

import android.os.Build;
import android.text.Html;

import androidx.annotation.NonNull;

/**
 * Reads a message's HTML title or body into styled text.
 */
final class HtmlCompat {

    private HtmlCompat() {
    }

    @NonNull
    @SuppressWarnings("deprecation")
    static CharSequence fromHtmlString(@NonNull String html) {
        // From API 24, the two-argument form with FROM_HTML_MODE_LEGACY matches what the older
        // one-argument call does. That call is deprecated, hence the suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
