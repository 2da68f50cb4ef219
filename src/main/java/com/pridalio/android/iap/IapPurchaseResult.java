/*
 * Pairs an IapResult's code, message and cause with the purchase it concerns. The constructors
 * taking only a result or an IapException leave the purchase null.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result for one purchase; a success carries the purchase.
 */
public class IapPurchaseResult extends IapResult {
    @Nullable
    private final IapPurchase purchase;

    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    public IapPurchaseResult(@NonNull IapResult result) {
        this(result, null);
    }

    public IapPurchaseResult(@NonNull IapException exception) {
        this(exception.getResult(), null);
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        // Adds the purchase on a new line only when one is present.
        return super.toString() + (purchase != null ? "\n" + purchase : "");
    }
}
