/*
 * Builds developer payloads and reads them back from store purchases in three forms: the Base64
 * reserved and non-reserved payloads, plain JSON, and a bare user id. Each parse method returns
 * null for an empty payload or for one its constructor rejects.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the developer payloads of purchase flows and reads them back from store purchases. A
 * parse method returns null for a payload of another form.
 */
final class PurchasePayloadFactory {
    private PurchasePayloadFactory() {
    }

    /**
     * @param appKey the app that reserved the purchase: its package name
     */
    @NonNull
    static ReservedPurchasePayload create(@NonNull String appKey, @NonNull String productType,
                                          @NonNull String userId, @NonNull String paymentSeq) {
        // The constructor takes its arguments in a different order from this method: app key, user
        // id, payment sequence, product type.
        return new ReservedPurchasePayload(appKey, userId, paymentSeq, productType);
    }

    @Nullable
    static ReservedPurchasePayload parseReservedPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            // An empty or absent payload gives null without parsing; a JSONException or
            // IllegalArgumentException from the constructor also gives null.
            return TextUtil.isEmpty(payload) ? null : new ReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static NonReservedPurchasePayload parseNonReservedPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            return TextUtil.isEmpty(payload) ? null : new NonReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A payload that an earlier SDK version set: the same values as plain JSON.
     */
    @Nullable
    static SignedPurchasePayload parseLegacyPayload(@NonNull BillingPurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            // The payload is read as plain JSON, not Base64, and only a JSONException is turned
            // into null.
            return TextUtil.isEmpty(payload) ? null : new NonReservedPurchasePayload(new JSONObject(payload));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * For a purchase whose developer payload is the buyer's user id itself; null without one.
     */
    @Nullable
    static SignedPurchasePayload createFromPurchase(@NonNull IapProduct product, @NonNull BillingProductDetails details,
                                                    @NonNull BillingPurchase purchase) {
        // The developer payload itself is taken as the user id, with no decoding.
        String userId = purchase.getDeveloperPayload();
        return TextUtil.isEmpty(userId) ? null : createForUser(product, details, userId);
    }

    @NonNull
    static SignedPurchasePayload createForUser(@NonNull IapProduct product, @NonNull BillingProductDetails details,
                                               @NonNull String userId) {
        // The price comes from the store's details: the amount in micros and the currency code, so
        // 1.99 USD gives 1990000 and "USD".
        return new NonReservedPurchasePayload(product.getProductType(), details.getPriceAmountMicros(),
                details.getPriceCurrencyCode(), userId);
    }
}
