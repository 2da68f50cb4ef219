/*
 * Picks the store service for a configuration: the store code is matched without regard to case,
 * and the configuration's context, app key, purchase listener and service zone go to the chosen
 * service's constructor.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.google.GoogleBillingIapService;
import com.pridalio.android.iap.onestore.OneStoreIapService;

/**
 * Makes the {@link IapService} of the configuration's store.
 */
public final class IapServices {
    private IapServices() {
    }

    /**
     * @throws IllegalArgumentException for a store code without a service
     */
    @NonNull
    public static IapService newService(@NonNull IapConfiguration configuration) {
        String storeCode = configuration.getStoreCode();
        // A null store code matches neither branch, since equalsIgnoreCase returns false for null,
        // and ends in the exception with "null" in its message.
        if ("GG".equalsIgnoreCase(storeCode)) {
            return new GoogleBillingIapService(configuration.getContext(), configuration.getAppKey(),
                    configuration.getPurchasesUpdatedListener(), configuration.getServiceZone());
        }
        if ("ONESTORE".equalsIgnoreCase(storeCode)) {
            return new OneStoreIapService(configuration.getContext(), configuration.getAppKey(),
                    configuration.getPurchasesUpdatedListener(), configuration.getServiceZone());
        }
        throw new IllegalArgumentException("Unsupported store code(" + storeCode + ").");
    }
}
