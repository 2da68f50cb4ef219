/*
 * Maps a push-type string to its PushService; only the "FCM" type is handled.
 */
package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.fcm.FirebasePushService;

/**
 * Creates the {@link PushService} of a push type.
 */
final class PushServiceFactory {

    private PushServiceFactory() {
    }

    /**
     * @throws IllegalArgumentException for a push type that has no service
     */
    @NonNull
    static PushService create(@NonNull Context context, @NonNull String pushType) {
        // The match is exact and case-sensitive, so "fcm" or a null type throws
        // IllegalArgumentException naming the value.
        if ("FCM".equals(pushType)) {
            return new FirebasePushService(context);
        }
        throw new IllegalArgumentException("Unsupported push type: " + pushType);
    }
}
