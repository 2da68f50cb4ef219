/*
 * Carries the values for registering a push token and turns them into the JSON body. A Builder
 * started with the token collects the optional values, and build copies them into the immutable
 * request. toJson maps each field to its server key and adds the three agreement flags only when
 * an agreement was set. toString prints that JSON indented.
 */
package com.pridalio.android.push.ttia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.ToastPushAgreement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to register a token on the push server. Its JSON uses the keys that the server answers
 * with in a token info.
 */
public class RegisterRequest {
    /**
     * Required; it is the only value the Builder takes at construction.
     */
    private final String token;
    private final String pushType;
    private final String userId;
    private final String country;
    private final String language;
    /**
     * timeZone, deviceId and oldToken have no getters and are read only by toJson.
     */
    private final String timeZone;
    private final String deviceId;
    private final String oldToken;
    /**
     * May be null; then none of the agreement keys is written.
     */
    private final ToastPushAgreement agreement;

    private RegisterRequest(@NonNull Builder builder) {
        this.token = builder.token;
        this.pushType = builder.pushType;
        this.userId = builder.userId;
        this.country = builder.country;
        this.language = builder.language;
        this.timeZone = builder.timeZone;
        this.deviceId = builder.deviceId;
        this.oldToken = builder.oldToken;
        this.agreement = builder.agreement;
    }

    @NonNull
    public static Builder builder(@NonNull String token) {
        return new Builder(token);
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    /**
     * Null when the JSON cannot be built. A null field is left out.
     */
    @Nullable
    public JSONObject toJson() {
        try {
            // Field and key names differ in two places: userId goes out as "uid" and timeZone as
            // "timezoneId".
            JSONObject json = new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType)
                    .put("uid", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timezoneId", timeZone)
                    .put("deviceId", deviceId)
                    .put("oldToken", oldToken);
            if (agreement != null) {
                json.put("isNotificationAgreement", agreement.allowNotifications())
                        .put("isAdAgreement", agreement.allowAdvertisements())
                        .put("isNightAdAgreement", agreement.allowNightAdvertisements());
            }
            return json;
        } catch (JSONException e) {
            // Any JSONException throws away the whole object instead of returning part of it.
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        try {
            // Indents by two spaces; if no JSON could be made, the default Object text is used
            // instead.
            return json != null ? json.toString(2) : super.toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * Mutable and reusable: build takes a snapshot of the current values, so later setter calls do
     * not change requests already built.
     */
    public static class Builder {
        private final String token;
        private String pushType;
        private String userId;
        private String country;
        private String language;
        private String timeZone;
        private String deviceId;
        private String oldToken;
        private ToastPushAgreement agreement;

        /**
         * The token cannot be changed after the Builder is made.
         */
        Builder(@NonNull String token) {
            this.token = token;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTimeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setOldToken(String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public Builder setAgreement(ToastPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public RegisterRequest build() {
            return new RegisterRequest(this);
        }
    }
}
