/*
 * Computes the request signature: an HMAC-SHA256 over the URL, or URL plus body, Base64-encoded
 * without line breaks. The HMAC key comes from the app key and the request time. It joins the app
 * key, the time in milliseconds and the sum of the UTC hour, minute and second, then rotates that
 * string left or right by an amount taken from the same UTC time. Callers pass the same time they
 * send in the timestamp header, so the signature and that header describe one instant.
 */
package com.pridalio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.crypto.Hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

class SignatureGenerator {
    @NonNull
    static String sign(@NonNull GetRequest request, long time) throws NoSuchAlgorithmException, InvalidKeyException {
        return sign(request.getUrl().toString(), request.getAppKey(), time);
    }

    @NonNull
    static String sign(@NonNull PostRequest request, long time) throws NoSuchAlgorithmException, InvalidKeyException {
        return sign(request.getUrl() + request.getBody(), request.getAppKey(), time);
    }

    @VisibleForTesting
    @NonNull
    static String sign(@NonNull String urlAndBody, @NonNull String appKey, long time) throws InvalidKeyException, NoSuchAlgorithmException {
        return hmacSha256(urlAndBody, scramble(appKey, time));
    }

    @VisibleForTesting
    @NonNull
    static String hmacSha256(@NonNull String value, @NonNull String seed) throws InvalidKeyException, NoSuchAlgorithmException {
        // getBytes() without a charset uses the platform default encoding, for both the signed
        // text and the key.
        byte[] bytes = value.getBytes();
        byte[] keyBytes = seed.getBytes();
        byte[] hashedBytes = Hmac.hmacSha256(bytes, keyBytes);
        return Base64.encodeToString(hashedBytes, Base64.NO_WRAP);
    }

    @VisibleForTesting
    @NonNull
    static String scramble(@NonNull String appKey, long time) {
        Calendar calendar = utcCalendar(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        String serverTimeString = String.valueOf(time);

        // Example: at hour 3, minute 10, second 20 the number 33 is appended after the millisecond
        // digits. The time digits keep this string non-empty, so the modulo in the rotations never
        // divides by zero.
        String stringToScramble = appKey + serverTimeString + (hour + min + sec);
        int offset = timeOffset(time);
        if (offset < 0) {
            return rotateLeft(stringToScramble, Math.abs(offset));
        } else {
            return rotateRight(stringToScramble, Math.abs(offset));
        }
    }

    @VisibleForTesting
    @NonNull
    static String rotateLeft(String seed, int n) {
        // n is reduced modulo the length, so rotateLeft("abcdef", 8) equals rotateLeft("abcdef",
        // 2), which is "cdefab".
        int index = n % seed.length();
        return seed.substring(index) + seed.substring(0, index);
    }

    @VisibleForTesting
    @NonNull
    static String rotateRight(String seed, int n) {
        // The index counts back from the end: rotateRight("abcdef", 2) gives index 4 and "efabcd".
        // When n is a multiple of the length, the index equals the length and the string comes
        // back unchanged.
        int index = seed.length() - (n % seed.length());
        return seed.substring(index) + seed.substring(0, index);
    }

    static int timeOffset(long time) {
        Calendar calendar = utcCalendar(time);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // The sign comes from minute minus second and the size from |day of month − hour|, a range
        // of 0 to 31. Day 15, hour 3, minute 10, second 20 gives -1 * 12 = -12, a left rotation by
        // 12. When day equals hour the result is 0 and the key is not rotated.
        return (min - sec < 0 ? -1 : 1) * Math.abs(day - hour);
    }

    private static Calendar utcCalendar(long time) {
        // Fields are read in UTC, so the key does not depend on the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar;
    }
}
