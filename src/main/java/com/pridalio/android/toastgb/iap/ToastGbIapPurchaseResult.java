package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result object when purchasing a product.
 *
 * @see ToastGbIapResult
 * @see ToastGbIapPurchase
 */

public class ToastGbIapPurchaseResult extends ToastGbIapResult {
    /**
     * Nothing in this class ties a null purchase to the result code, so callers check both.
     */
    private final @Nullable
    ToastGbIapPurchase mPurchase;

    public ToastGbIapPurchaseResult(int code, @NonNull String message, @Nullable Throwable cause, @Nullable ToastGbIapPurchase purchase) {
        super(code, message, cause);
        this.mPurchase = purchase;
    }

    /**
     * Copies the code, message and cause; the given result object itself is not kept.
     */
    public ToastGbIapPurchaseResult(@NonNull ToastGbIapResult result, @Nullable ToastGbIapPurchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    /**
     * Returns the purchase information of the product purchased.
     *
     * @return {@link ToastGbIapPurchase} instance or null.
     */
    public @Nullable
    ToastGbIapPurchase getPurchase() {
        return mPurchase;
    }
}
