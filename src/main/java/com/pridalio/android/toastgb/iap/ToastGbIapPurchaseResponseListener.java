/*
 * Callback contract through which a store module answers one purchase request with its store code,
 * result and, possibly null, purchase.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the result of one purchase request.
 */
public interface ToastGbIapPurchaseResponseListener {
    void onPurchaseResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result,
                            @Nullable ToastGbIapPurchase purchase);
}
