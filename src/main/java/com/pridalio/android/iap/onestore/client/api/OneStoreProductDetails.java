/*
 * Holds a store product's ID, title and price as an immutable value. The price is kept as the
 * string the store sends, not parsed into a number.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product as the OneStore store sells it: its ID, title and price in KRW.
 */
public class OneStoreProductDetails {
    @NonNull
    private final String productId;
    @Nullable
    private final String title;
    @NonNull
    private final String price;

    /**
     * Package-private, so code outside this package makes products through OneStoreProduct.
     */
    OneStoreProductDetails(@NonNull String productId, @Nullable String title, @NonNull String price) {
        this.productId = productId;
        this.title = title;
        this.price = price;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @Override
    @NonNull
    public String toString() {
        // A null title prints as "null". The prefix reads "OneStoreProduct" even for an instance
        // of this base class.
        return "OneStoreProduct: " + productId + " (" + title + ", " + price + ")";
    }
}
