/*
 * Callback contract through which a store module returns a product-details lookup for one store
 * code.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Receives the products of a store: the valid ones with their prices, and the invalid ones.
 */
public interface ToastGbIapProductDetailsResponseListener {
    /**
     * On the not-supported error path, both product lists arrive as null alongside the error
     * result.
     */
    void onProductDetailsResponse(@NonNull String storeCode, @NonNull ToastGbIapResult result,
                                  @Nullable List<ToastGbIapProduct> products,
                                  @Nullable List<ToastGbIapProduct> invalidProducts);
}
