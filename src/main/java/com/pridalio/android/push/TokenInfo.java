package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.util.DateUtils;
import com.pridalio.android.push.util.ToStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token information from the Toast server
 *
 */
public class TokenInfo {
    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @NonNull
    private final String userId;
    @NonNull
    private final String country;
    @NonNull
    private final String language;
    @NonNull
    private final String timeZone;
    @NonNull
    private final ToastPushAgreement agreement;
    @Nullable
    private Date activatedDateTime;

    /**
     * Every string field uses getString, so a missing key throws JSONException. The agreement
     * flags use optBoolean, so missing flags read as false.
     */
    public TokenInfo(@NonNull JSONObject json) throws JSONException {
        this.pushType = json.getString("pushType");
        this.token = json.getString("token");
        // Server keys are "uid" and "timezoneId". toString writes "userId" and "timeZone" instead,
        // so its output does not parse back through this constructor.
        this.userId = json.getString("uid");
        this.country = json.getString("country");
        this.language = json.getString("language");
        this.timeZone = json.getString("timezoneId");
        // The "activatedDateTime" key is required, yet the field is @Nullable. Whatever the date
        // conversion returns is stored as is.
        this.activatedDateTime = DateUtils.dateFromIso8601String(
                json.getString("activatedDateTime"));
        // Notification consent comes through newBuilder, and the ad flags through the setters.
        this.agreement = ToastPushAgreement.newBuilder(json.optBoolean("isNotificationAgreement"))
                .setAllowAdvertisements(json.optBoolean("isAdAgreement"))
                .setAllowNightAdvertisements(json.optBoolean("isNightAdAgreement"))
                .build();
    }

    /**
     * Gets the push type.
     *
     * @return The push type.
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * Gets the push token.
     *
     * @return The push token.
     */
    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * Gets the user id.
     *
     * @return The user id.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the country code.
     *
     * @return The country code.
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * Gets the language code.
     *
     * @return The language code.
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * Gets the time zone id.
     *
     * @return The time zone id.
     */
    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Gets the push agreement.
     *
     * @return The push agreement.
     */
    @NonNull
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    /**
     * Gets the activated date and time.
     *
     * @return The {@link Date} instance contains the activated date and time.
     */
    @Nullable
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    /**
     * The string representation of the object
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timeZone)
                    .put("agreement", ToStringUtils.nestedToString(agreement))
                    .put("activatedDateTime", activatedDateTime);
            return json.toString(2);
        } catch (JSONException ignore) {
            // ignore exception
        }
        // Reached only when building the JSON fails.
        return super.toString();
    }
}
