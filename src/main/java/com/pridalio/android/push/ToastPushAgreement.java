/*
 * Holds three push consent flags that cannot change after construction, built through Builder.
 * newBuilder takes the notification flag, and the two advertisement flags start false until set by
 * chained calls. build copies the builder's current values, so later builder changes do not alter
 * an already built agreement. toString renders the flags as indented JSON.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ToastPushAgreement.
 *
 */
public class ToastPushAgreement {
    private final boolean notificationAgreement;
    private final boolean adAgreement;
    private final boolean nightAdAgreement;

    private ToastPushAgreement(@NonNull Builder builder) {
        this.notificationAgreement = builder.notificationAgreement;
        this.adAgreement = builder.adAgreement;
        this.nightAdAgreement = builder.nightAdAgreement;
    }

    public boolean allowNotifications() {
        return notificationAgreement;
    }

    public boolean allowAdvertisements() {
        return adAgreement;
    }

    public boolean allowNightAdvertisements() {
        return nightAdAgreement;
    }

    /**
     * Only notification consent is required up front; ad and night-ad consent stay false unless
     * their setters are called explicitly.
     */
    @NonNull
    public static Builder newBuilder(boolean agreement) {
        return new Builder(agreement);
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .put("allowNotifications", notificationAgreement)
                    .put("allowAdvertisements", adAgreement)
                    .put("allowNightAdvertisements", nightAdAgreement);
            // toString(2) indents the JSON by two spaces; if building it throws, the default
            // Object representation is returned instead.
            return json.toString(2);
        } catch (JSONException ignore) {
            return super.toString();
        }
    }

    public static class Builder {
        private boolean notificationAgreement;
        private boolean adAgreement;
        private boolean nightAdAgreement;

        /**
         * The private constructor makes newBuilder the only way to obtain a Builder.
         */
        private Builder(boolean agreement) {
            this.notificationAgreement = agreement;
            this.adAgreement = false;
            this.nightAdAgreement = false;
        }

        public @NonNull
        Builder setAllowAdvertisements(boolean allow) {
            this.adAgreement = allow;
            return this;
        }

        /**
         * This flag is stored independently; nothing here requires adAgreement to be true when
         * nightAdAgreement is set.
         */
        public @NonNull
        Builder setAllowNightAdvertisements(boolean allow) {
            this.nightAdAgreement = allow;
            return this;
        }

        public @NonNull
        ToastPushAgreement build() {
            return new ToastPushAgreement(this);
        }
    }
}
