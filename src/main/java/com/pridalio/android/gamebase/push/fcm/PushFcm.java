package com.pridalio.android.gamebase.push.fcm;

/**
 * Marks the FCM push type as available: the push module looks this class up by name.
 */
public final class PushFcm {
}
