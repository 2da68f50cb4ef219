/*
 * Receives a details query's code; BillingApiClient passes a list only with code 0.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The answer of a product details query.
 */
public interface PurchasesResponseListener {
    void onQueryResult(int responseCode, @Nullable List<BillingProductDetails> productDetails);
}
