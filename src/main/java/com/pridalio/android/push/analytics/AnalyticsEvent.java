/*
 * Carries an app key, a zone name and a JSON body for one receipt. Any of them may be null, and
 * isValid() tells whether the event can be sent.
 */
package com.pridalio.android.push.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.TextUtil;

import org.json.JSONObject;

/**
 * One delivery receipt (RECEIVED or OPENED) for the push collector of an app key and zone.
 */
public class AnalyticsEvent {
    @Nullable
    private final String appKey;
    @Nullable
    private final String serviceZone;
    @Nullable
    private final JSONObject body;

    /**
     * Stores the values as given; a null or empty argument is caught later by isValid(), not here.
     */
    public AnalyticsEvent(@Nullable String appKey, @Nullable String serviceZone, @Nullable JSONObject body) {
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        this.body = body;
    }

    /**
     * An event is sent only with an app key, a zone name and a body.
     */
    public boolean isValid() {
        return !TextUtil.isEmpty(appKey) && !TextUtil.isEmpty(serviceZone) && body != null;
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }

    /**
     * The zone's {@link com.pridalio.android.ServiceZone} name.
     */
    @Nullable
    public String getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String toRequestBody() {
        // String.valueOf turns a null body into the text "null", which the serializer then cannot
        // parse as an object.
        return String.valueOf(body);
    }
}
