package com.pridalio.android.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

/**
 * ToastPush configuration.
 */
public class ToastPushConfiguration {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final String country;
    @NonNull
    private final String language;

    /**
     * Copies the values the builder holds when build() runs, after defaults have been filled in.
     */
    private ToastPushConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
    }

    /**
     * Gets the application context.
     *
     * @return setting value.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Gets the application appKey.
     *
     * @return setting value.
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Gets the application service zone.
     *
     * @return setting value.
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Gets the ISO country code.
     *
     * @return country code
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * Gets the ISO language code.
     *
     * @return language code
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * Creates a new {@link Builder} for ToastPush.
     *
     * @param context The application context.
     * @param appKey  The appKey issued to the application.
     * @return The {@link Builder}
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context, @NonNull String appKey) {
        return new Builder(context, appKey);
    }

    public static class Builder {
        public static final String TAG = "ToastPushConfiguration$Builder";

        private Context context;
        private String appKey;
        private ServiceZone serviceZone;
        private String country;
        private String language;

        Builder(@NonNull Context context, @NonNull String appKey) {
            this.context = context;
            this.appKey = appKey;
            // The service zone is REAL until setServiceZone is called.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Set using service zone
         */
        public @NonNull
        Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Set country of ISO 3166-1 alpha-2 code
         *
         * @param country ISO 3166-1 alpha-2
         */
        public @Nullable
        Builder setCountry(@Nullable String country) {
            // Null or empty is accepted; build() replaces it with a detected value.
            this.country = country;
            return this;
        }

        /**
         * Set language of ISO 639-1 code
         *
         * @param language ISO 639-1 code
         */
        public @Nullable
        Builder setLanguage(@Nullable String language) {
            // Null or empty is accepted; build() fills it in from the device locale.
            this.language = language;
            return this;
        }

        /**
         * Resolved defaults are written back into the builder's own fields, so later build() calls
         * reuse them instead of detecting again.
         */
        public ToastPushConfiguration build() {
            // Country is chosen in order: the explicit value, then the SIM country from
            // TelephonyInfo, then the device locale. An empty string counts as unset, just like
            // null.
            if (TextUtils.isEmpty(country)) {
                country = TelephonyInfo.getSimCountryIso(context);
                if (TextUtils.isEmpty(country)) {
                    country = LocaleUtil.getCountry();
                }
            }

            // Language has no SIM source, so only the locale fills it.
            if (TextUtils.isEmpty(language)) {
                language = LocaleUtil.getLanguage();
            }

            return new ToastPushConfiguration(this);
        }
    }
}
