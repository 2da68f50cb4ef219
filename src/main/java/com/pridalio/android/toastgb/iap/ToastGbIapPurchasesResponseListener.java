/*
 * Callback contract for a queried list of purchases. NotSupportIapModule answers both its
 * consumable and activated queries through it, with a null list.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Receives a list of purchases of a store.
 */
public interface ToastGbIapPurchasesResponseListener {
    void onPurchasesResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result,
                             @Nullable List<ToastGbIapPurchase> purchases);
}
