package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

/**
 * Completes the purchase of a product described by a {@link PurchaseInfo}.
 */
class PurchaseInfoProcessor extends PurchaseProcessor<PurchaseInfo> {
    PurchaseInfoProcessor(@NonNull OneStoreAdapter apiClient,
                          @NonNull OneStorePurchase purchase,
                          @NonNull String userId,
                          @NonNull PurchaseInfo purchaseInfo) {
        super(apiClient, purchase, userId, purchaseInfo);
    }

    @Override
    @NonNull
    IapPurchase purchase(@NonNull OneStoreAdapter apiClient,
                         @NonNull OneStorePurchase purchase,
                         @NonNull String userId,
                         @NonNull PurchaseInfo purchaseInfo) throws IapException {
        // The user ID is checked first, so a purchase of another user never reaches
        // verifyNonReservedPurchase.
        verifyUserId(userId, purchaseInfo);

        // The price stored in PurchaseInfo is parsed by OneStoreAdapter before verification.
        return apiClient.verifyNonReservedPurchase(
                purchase,
                OneStoreAdapter.parsePrice(purchaseInfo.getPrice()),
                userId);
    }

    /**
     * Verifies whether the user ID matches the given user ID.
     *
     * @param userId       the user ID
     * @param purchaseInfo the purchase information
     * @throws IapException if the user ID doesn't match
     */
    private void verifyUserId(@NonNull String userId, @NonNull PurchaseInfo purchaseInfo)
            throws IapException {
        if (!purchaseInfo.matchesUserId(userId)) {
            // Code 6 matches the user token mismatch in the reprocessing tasks.
            throw new IapException(6, "Purchase made with another user ID.");
        }
    }
}
