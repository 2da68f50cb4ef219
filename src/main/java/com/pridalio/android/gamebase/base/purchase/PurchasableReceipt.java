/*
 * Holds one purchase receipt as public fields: the buyer, the item and store ids, payment ids and
 * token, price, product type, purchase and expiry times, and an optional payload.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

public class PurchasableReceipt extends ValueObject {
    @NonNull
    public String userId;
    public long itemSeq;
    @NonNull
    public String marketItemId;
    @NonNull
    public String paymentSeq;
    @NonNull
    public String currency;
    public float price;
    @Nullable
    public String paymentId;
    @Nullable
    public String originalPaymentId;
    @NonNull
    public String productType;
    public long expiryTime;
    @Nullable
    public String purchaseToken;
    public long purchaseTime;

    @Nullable
    public String payload;
}
