/*
 * Holds one catalog item as public fields: its item sequence, the store's item id, product type,
 * price data and whether it is active.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

public class PurchasableItem extends ValueObject {
    public long itemSeq;
    @Nullable
    public String itemName;
    @NonNull
    public String marketItemId;
    @NonNull
    public String productType;
    @Nullable
    public String currency;
    public float price;
    @Nullable
    public String localizedPrice;
    public boolean isActive;
}
