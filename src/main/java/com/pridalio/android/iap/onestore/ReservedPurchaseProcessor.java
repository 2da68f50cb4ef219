/*
 * Verifies a purchase whose developer payload was a reserved payload. It first checks that the
 * payload was made for this user and app key, then has the adapter verify the purchase with the
 * payload's stored value.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * Completes a purchase made through a reservation: its payload holds the payment sequence.
 */
class ReservedPurchaseProcessor extends PurchaseProcessor<ReservedPurchasePayload> {
    ReservedPurchaseProcessor(@NonNull OneStoreAdapter apiClient,
                              @NonNull OneStorePurchase purchase,
                              @NonNull String userId,
                              @NonNull ReservedPurchasePayload payload) {
        super(apiClient, purchase, userId, payload);
    }

    @Override
    @NonNull
    IapPurchase purchase(@NonNull OneStoreAdapter apiClient,
                         @NonNull OneStorePurchase purchase,
                         @NonNull String userId,
                         @NonNull ReservedPurchasePayload payload) throws IapException {
        // The payload's hash is made of the buyer's ID and the app key.
        if (!payload.matchesHash(userId, apiClient.getAppKey())) {
            // A hash mismatch fails with code 6 before any server call. Because 6 is not 105,
            // process() rethrows it without consuming the purchase.
            throw new IapException(6, "Purchase made with another user ID.");
        }
        return apiClient.verifyReservedPurchase(purchase, payload.getPayload());
    }
}
