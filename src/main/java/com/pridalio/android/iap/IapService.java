/*
 * Contract for one store's purchase service. Setup and the product and purchase queries report
 * through listeners passed with each call, each getting an IapResult and nullable lists.
 * launchPurchaseFlow returns nothing, and its outcome comes back as a list of IapPurchaseResult
 * through the configuration's PurchasesUpdatedListener.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * One store's in-app purchase service, as {@link IapServices#newService(IapConfiguration)} makes it.
 * Listeners are called on the UI thread.
 */
public interface IapService {
    void startSetup(@NonNull SetupFinishedListener listener);

    void dispose();

    void setUserId(@Nullable String userId);

    @Nullable
    String getUserId();

    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    /**
     * The result arrives at the configuration's {@link PurchasesUpdatedListener}.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    interface PurchasesUpdatedListener {
        /**
         * Takes a list, so one call can report several purchases, and each result is checked on
         * its own.
         */
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> results);
    }

    interface ProductDetailsResponseListener {
        /**
         * @param productDetails the products on sale, with their store prices
         * @param invalidProducts the registered products that can't be sold
         */
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetails,
                                      @Nullable List<IapProduct> invalidProducts);
    }

    interface PurchasesResponseListener {
        /**
         * The purchases list is nullable, so a listener checks the result before reading it.
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }
}
