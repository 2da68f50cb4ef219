/*
 * Holds the price of a purchase and the user ID it was bought for, built either from the two
 * values or from a payload's JSON object. matchesUserId compares IDs exactly, including case.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a purchase made without a reservation: its price in KRW and its user.
 */
class PurchaseInfo {
    @NonNull
    private final String price;
    @NonNull
    private final String userId;

    PurchaseInfo(@NonNull String price, @NonNull String userId) {
        this.price = price;
        this.userId = userId;
    }

    /**
     * Reads the JSON form {"price", "userId"} that a developer payload may hold.
     */
    PurchaseInfo(@NonNull JSONObject o) throws JSONException {
        // getString throws JSONException when either key is missing, which findPurchaseInfo turns
        // into null.
        this(o.getString("price"), o.getString("userId"));
    }

    @NonNull
    String getPrice() {
        return price;
    }

    boolean matchesUserId(@NonNull String userId) {
        return this.userId.equals(userId);
    }
}
