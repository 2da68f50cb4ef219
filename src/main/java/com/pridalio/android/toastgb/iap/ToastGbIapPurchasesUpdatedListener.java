/*
 * Callback contract a store module calls with a batch of purchase results; the list itself is
 * declared non-null.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Receives the purchase results that a store module reports.
 */
public interface ToastGbIapPurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull String storeCode, @NonNull List<ToastGbIapPurchaseResult> results);
}
