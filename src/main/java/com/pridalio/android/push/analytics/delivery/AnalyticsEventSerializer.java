/*
 * Converts events to and from UTF-8 JSON holding appKey, serviceZone and the body as a nested
 * object. Any JSONException is wrapped in IOException for the queue.
 */
package com.pridalio.android.push.analytics.delivery;

import androidx.annotation.NonNull;

import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.util.ObjectQueue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores an {@link AnalyticsEvent} in the queue's files as JSON.
 */
class AnalyticsEventSerializer implements ObjectQueue.Converter<AnalyticsEvent> {

    @NonNull
    @Override
    public byte[] toBytes(@NonNull AnalyticsEvent event) throws IOException {
        try {
            return new JSONObject()
                    .put("appKey", event.getAppKey())
                    .put("serviceZone", event.getServiceZone())
                    .put("body", new JSONObject(event.toRequestBody()))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @NonNull
    @Override
    public AnalyticsEvent fromBytes(@NonNull byte[] bytes) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return new AnalyticsEvent(json.optString("appKey", null), json.optString("serviceZone", null),
                    json.optJSONObject("body"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
