/*
 * Turns a push message into a receipt event tagged with the saved app key and zone, and hands
 * events to AnalyticsQueue. getAnalyticsEvent does not throw on a JSON failure. It returns an
 * event that isValid() rejects instead.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.delivery.AnalyticsQueue;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.message.ToastPushMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds delivery receipts of messages and queues them for the collector.
 */
public final class ToastPushAnalytics {
    private static final String TAG = "ttkb";

    private ToastPushAnalytics() {
    }

    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent event) {
        try {
            // An IOException is logged and the event is dropped; the caller is not told.
            AnalyticsQueue.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to open the analytics queue", e);
        }
    }

    /**
     * @param eventType "RECEIVED" or "OPENED"
     */
    @NonNull
    public static AnalyticsEvent getAnalyticsEvent(@NonNull Context context, @NonNull String eventType,
                                                   @NonNull ToastPushMessage message) {
        PushPreferences preferences = PushPreferences.getPreferences(context);
        // The zone may be null when none was saved; its enum name, or null, goes into the event.
        ServiceZone zone = preferences.getServiceZone();
        JSONObject body = null;
        try {
            body = new JSONObject()
                    .put("eventType", eventType)
                    .put("messageId", message.getMessageId())
                    .put("pushType", message.getPushType())
                    .put("messageDeliveryReceiptData", message.getReceiptData())
                    .put("eventDateTime",
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()));
        } catch (JSONException e) {
            // body stays null in this case, so the returned event fails isValid().
            PushLog.e(TAG, "Failed to build an analytics event", e);
        }
        return new AnalyticsEvent(preferences.getAppKey(), zone != null ? zone.name() : null, body);
    }
}
