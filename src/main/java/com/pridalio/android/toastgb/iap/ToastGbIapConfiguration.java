/*
 * Holds what ToastGbIap.initialize needs to create store modules, filled in through a Builder. The
 * Builder starts in the REAL service zone with no stores and collects store codes in call order.
 * It keeps extra data per store code in a map that is made on first use, and build hands all of
 * these to the configuration.
 */
package com.pridalio.android.toastgb.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stores to set up (by store code), with the app key, the service zone and, per store, its
 * extra data (Ongate's "AppID" and "UserID").
 */
public class ToastGbIapConfiguration {
    private final @NonNull Context mContext;
    /**
     * Stays null when setAppKey is never called.
     */
    private final @Nullable String mAppKey;
    private final @NonNull ToastGbServiceZone mServiceZone;
    private final @NonNull List<String> mStoreCodes;
    private final @Nullable Map<String, Map<String, Object>> mExtraData;

    private ToastGbIapConfiguration(@NonNull Builder builder) {
        mContext = builder.mContext;
        mAppKey = builder.mAppKey;
        mServiceZone = builder.mServiceZone;
        // The builder's own list and map are kept, not copied, so calling the builder after build
        // also changes this configuration.
        mStoreCodes = builder.mStoreCodes;
        mExtraData = builder.mExtraData;
    }

    public @NonNull Context getContext() {
        return mContext;
    }

    public @Nullable String getAppKey() {
        return mAppKey;
    }

    public @NonNull ToastGbServiceZone getServiceZone() {
        return mServiceZone;
    }

    public @NonNull List<String> getStoreCodes() {
        return mStoreCodes;
    }

    /**
     * Null when no store has extra data.
     */
    public @Nullable Map<String, Map<String, Object>> getExtraData() {
        return mExtraData;
    }

    public static @NonNull Builder newBuilder(@NonNull Context context) {
        // The context is fixed here and cannot be changed later.
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mAppKey;
        /**
         * REAL unless setServiceZone is called.
         */
        private ToastGbServiceZone mServiceZone = ToastGbServiceZone.REAL;
        private final List<String> mStoreCodes = new ArrayList<>();
        private Map<String, Map<String, Object>> mExtraData;

        private Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setAppKey(@Nullable String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setServiceZone(@NonNull ToastGbServiceZone serviceZone) {
            mServiceZone = serviceZone;
            return this;
        }

        public Builder addStore(@NonNull String storeCode) {
            // Duplicates are kept; the list is not checked.
            mStoreCodes.add(storeCode);
            return this;
        }

        public Builder setExtraData(@NonNull String storeCode, @NonNull Map<String, Object> extraData) {
            // The map is made on the first call, which is why getExtraData is null until some
            // store gets data.
            if (mExtraData == null) {
                mExtraData = new HashMap<>();
            }
            // A second call for the same store replaces that store's earlier map instead of
            // merging with it.
            mExtraData.put(storeCode, extraData);
            return this;
        }

        public @NonNull ToastGbIapConfiguration build() {
            return new ToastGbIapConfiguration(this);
        }
    }
}
