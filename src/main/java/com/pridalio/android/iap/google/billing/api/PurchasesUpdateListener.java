/*
 * Receives purchase flow results, which BillingApiClient posts on the main looper.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Where purchase flow results arrive: a response code and, for 0, the purchases.
 */
public interface PurchasesUpdateListener {
    void onPurchasesUpdated(int responseCode, @Nullable List<BillingPurchase> purchases);
}
