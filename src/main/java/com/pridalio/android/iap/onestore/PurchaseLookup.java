/*
 * Static helpers that try to read a purchase's developer payload in one of several formats, and
 * that build new payloads and purchase data. Each find method parses the payload on its own, so a
 * caller can try the same payload as a reserved payload, as purchase data and as a user token, in
 * any order it chooses.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.onestore.auth.UserToken;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what a ONE store purchase's developer payload holds: a reserved payload (Base64 JSON),
 * purchase data or a user token (JSON). Each find method returns null when the payload is not of
 * its kind.
 */
final class PurchaseLookup {

    private PurchaseLookup() {
    }

    /**
     * The app key is the developer token that the payload's user hash is made with.
     */
    @NonNull
    static ReservedPurchasePayload createPayload(@NonNull String appKey, @NonNull String productType,
                                                 @NonNull String userId, @NonNull String developerPayload) {
        // The constructor takes its arguments in a different order: the app key goes last.
        return new ReservedPurchasePayload(userId, productType, developerPayload, appKey);
    }

    @Nullable
    static ReservedPurchasePayload findReservedPayload(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // A null or empty payload returns null without any attempt to parse it.
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            return new ReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    static PurchaseInfo findPurchaseInfo(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            // A plain JSON payload that lacks price or userId fails here and gives null.
            return TextUtil.isEmpty(payload) ? null : new PurchaseInfo(new JSONObject(payload));
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    static UserToken findUserToken(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        try {
            // Only a JSONException from the token's constructor gives null; any other exception
            // propagates.
            return TextUtil.isEmpty(payload) ? null : new UserToken(payload);
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    static PurchaseInfo createPurchaseInfo(@NonNull IapProduct product,
                                           @NonNull OneStoreProductDetails details,
                                           @NonNull String userId) {
        // The price comes from the store's product details, and the user ID is the one passed in.
        return new PurchaseInfo(details.getPrice(), userId);
    }
}
