/*
 * Takes one purchase through verification, status change and consumption, logging each step
 * through EventLogger under its own action name. A subclass supplies only purchase(), the
 * verification that uses its data of type T. process() calls it once, then uses the result's
 * product type to decide whether the status change and consumption follow. A failed consumption
 * never makes process() fail; a failed verification or status change does, apart from the codes
 * the method comment names.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * Completes one ONE store purchase: verification on the purchase server, then, for a consumable,
 * the status change and the consumption in the store. Subclasses supply the verification.
 *
 * @param <T> what the purchase is verified with
 */
abstract class PurchaseProcessor<T> {
    private static final String TAG = "PurchaseProcessor";

    @NonNull
    private final OneStoreAdapter apiClient;
    @NonNull
    private final OneStorePurchase purchase;
    @NonNull
    private final String userId;
    @NonNull
    private final T data;

    PurchaseProcessor(@NonNull OneStoreAdapter apiClient, @NonNull OneStorePurchase purchase,
                      @NonNull String userId, @NonNull T data) {
        this.apiClient = apiClient;
        this.purchase = purchase;
        this.userId = userId;
        this.data = data;
    }

    @NonNull
    abstract IapPurchase purchase(@NonNull OneStoreAdapter apiClient,
                                  @NonNull OneStorePurchase purchase,
                                  @NonNull String userId,
                                  @NonNull T data) throws IapException;

    /**
     * A refunded purchase (105) is still consumed; an already consumed one (104) still goes on to
     * the consumption. A failed consumption is only logged.
     */
    @NonNull
    @WorkerThread
    IapPurchase process() throws IapException {
        final IapPurchase result;
        try {
            // Verification runs first, and nothing is changed or consumed until it succeeds, apart
            // from the consumption for code 105.
            result = purchase(apiClient, purchase, userId, data);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e);
            if (e.getResult().getCode() == 105) {
                consume();
            }
            // The verification exception is rethrown even after the consumption attempt, so the
            // caller still sees the failure.
            throw e;
        }

        // A purchase that is not consumable is returned right after verification, with no status
        // change and no consumption.
        if (OneStoreAdapter.isConsumable(result.getProductType())) {
            try {
                apiClient.changePurchaseStatus(result.getAccessToken(), "VERIFY_COMPLETED");
                logEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
            } catch (IapException e) {
                logError("CHANGE_PURCHASE_STATUS", e);
                // Any other status failure is rethrown before consume(), which leaves the purchase
                // unconsumed.
                if (e.getResult().getCode() != 104) {
                    throw e;
                }
            }
            consume();
        }
        return result;
    }

    /**
     * Never throws, so a failed consumption cannot turn a verified purchase into a failure.
     */
    private void consume() {
        try {
            apiClient.consume(purchase);
            logEvent("CONSUME_PURCHASE", "Purchase consumption was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e);
        }
    }

    private void logEvent(@NonNull String action, @NonNull String message) {
        EventLogger.logEvent(apiClient, action, message, userId);
    }

    private void logError(@NonNull String action, @NonNull IapException e) {
        // Errors are logged with their result and the purchase; successes are logged with only the
        // message and the user.
        EventLogger.logEvent(apiClient, action, e.getMessage(), userId, e.getResult(), purchase);
    }
}
