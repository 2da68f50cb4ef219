/*
 * Settings for one in-app purchase service, gathered with Builder: the app's context, app key,
 * store code, service zone and the listener that receives purchase results. build hands the key,
 * store code and listener to Validate before the configuration is made. The result exposes them
 * through read-only getters.
 */
package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

/**
 * What {@link IapServices#newService(IapConfiguration)} needs: the app, its store and where
 * purchase results go.
 */
public class IapConfiguration {
    /**
     * The application context of whatever Context the builder got, so an Activity passed in is not
     * kept here.
     */
    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapConfiguration(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * REAL unless setServiceZone replaces it, and not passed to Validate in build.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(@NonNull Context context) {
            // A null context fails here with NullPointerException, before any setter runs.
            this.context = context.getApplicationContext();
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public IapConfiguration build() {
            // Checks run in this order: app key, store code, then listener. The zone has a default
            // and the context was set in the constructor, so neither is checked.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            return new IapConfiguration(this);
        }
    }
}
