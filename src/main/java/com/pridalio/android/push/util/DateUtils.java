/*
 * Parses ISO-8601 timestamps into Date values.
 */
package com.pridalio.android.push.util;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Reads an ISO-8601 date and time with an offset or "Z", with or without milliseconds, such as
     * "2024-05-01T10:00:00+09:00". Null when it cannot be read.
     */
    @Nullable
    public static Date dateFromIso8601String(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // SimpleDateFormat's Z expects an offset like +0900, so a trailing Z becomes +0000 and a
        // colon offset such as +09:00 becomes +0900.
        String value = text.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The pattern with milliseconds is tried first; text without them fails at the dot and
        // falls through to the second pattern.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
