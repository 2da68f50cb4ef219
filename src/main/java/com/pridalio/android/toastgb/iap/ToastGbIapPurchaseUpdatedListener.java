/*
 * Callback contract for a single purchase result, tagged with its store code, that arrives outside
 * any pending request.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

/**
 * Receives a purchase update that no purchase request waits for.
 */
public interface ToastGbIapPurchaseUpdatedListener {
    void onPurchaseUpdated(@NonNull String storeCode, @NonNull ToastGbIapPurchaseResult result);
}
