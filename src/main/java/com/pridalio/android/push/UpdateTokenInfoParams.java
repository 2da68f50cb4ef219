/*
 * Carries the optional user ID, country, language, time zone and agreement for a token-info update
 * as an immutable value. Callers fill a Builder through its chained setters in any order, then
 * build() copies the five values into a new instance, and any value left unset stays null.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UpdateTokenInfoParams {
    @Nullable
    private final String userId;
    @Nullable
    private final String country;
    @Nullable
    private final String language;
    @Nullable
    private final String timeZone;
    @Nullable
    private final ToastPushAgreement agreement;

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * an instance already built.
     */
    private UpdateTokenInfoParams(@NonNull Builder builder) {
        this.userId = builder.userId;
        this.country = builder.country;
        this.language = builder.language;
        this.timeZone = builder.timeZone;
        this.agreement = builder.agreement;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getTimeZone() {
        return timeZone;
    }

    @Nullable
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    @Override
    public String toString() {
        // Every field may be null: a null string then prints as 'null' inside its quotes, and a
        // null agreement prints as a bare null.
        return "UpdateTokenInfoParams{"
                + "mUserId='" + userId + '\''
                + ", mCountry='" + country + '\''
                + ", mLanguage='" + language + '\''
                + ", mTimeZone='" + timeZone + '\''
                + ", mAgreement=" + (agreement != null ? agreement.toString() : agreement)
                + '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable and reusable: each build() call makes a separate instance from the values set so
     * far, and calling a setter again overwrites the earlier value, including with null.
     */
    public static class Builder {
        @Nullable
        private String userId;
        @Nullable
        private String country;
        @Nullable
        private String language;
        @Nullable
        private String timeZone;
        @Nullable
        private ToastPushAgreement agreement;

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setCountry(@Nullable String country) {
            this.country = country;
            return this;
        }

        @NonNull
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder setTimeZone(@Nullable String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        @NonNull
        public Builder setAgreement(@Nullable ToastPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        /**
         * Performs no validation, so an untouched builder yields an instance whose getters all
         * return null.
         */
        @NonNull
        public UpdateTokenInfoParams build() {
            return new UpdateTokenInfoParams(this);
        }
    }

}
