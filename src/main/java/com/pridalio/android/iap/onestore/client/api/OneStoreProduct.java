/*
 * Gives OneStoreProductDetails a public constructor, because that class's own constructor is
 * package-private.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The product details that a product query of {@code OneStoreClient} returns.
 */
public class OneStoreProduct extends OneStoreProductDetails {
    public OneStoreProduct(@NonNull String productId, @Nullable String title, @NonNull String price) {
        super(productId, title, price);
    }
}
