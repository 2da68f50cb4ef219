/*
 * Converts a MobillPurchase into an IapPurchase after checking the fields the purchase cannot do
 * without. Store code, payment sequence, product id, product sequence, product type and user id
 * are tested with TextUtil.isEmpty, while currency code and access token are only tested for null.
 * The first failing check throws a DEVELOPER_ERROR IapException. A JSONException raised while
 * building is rewrapped the same way, so callers see one exception type for every failure.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Factory class for {@link IapPurchase}.
 * This class convert the MobillPurchase to IapPurchase.
 */
@SuppressWarnings("unused")
public class IapPurchaseFactory {
    @NonNull
    public static IapPurchase newPurchase(@NonNull final MobillPurchase purchase) throws IapException {
        final String storeCode = purchase.getStoreCode();
        // Payment id is read here but, unlike payment sequence, is not checked before being passed
        // to the builder.
        final String paymentId = purchase.getPaymentId();
        final String paymentSequence = purchase.getPaymentSequence();
        final String productId = purchase.getProductId();
        final String productSequence = purchase.getProductSeq();
        final String productType = purchase.getProductType();
        final String userId = purchase.getUserId();
        final String priceCurrencyCode = purchase.getPriceCurrencyCode();
        final String accessToken = purchase.getAccessToken();

        if (TextUtil.isEmpty(storeCode)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Store code cannot be null or empty.");
        }

        if (TextUtil.isEmpty(paymentSequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Payment sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Id cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productSequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productType)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product type cannot be null or empty.");
        }

        if (TextUtil.isEmpty(userId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "User Id cannot be null or empty.");
        }

        // Only null is rejected here, so an empty currency code, or below an empty access token,
        // still reaches the builder.
        if (priceCurrencyCode == null) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Price currency code cannot be null.");
        }

        if (accessToken == null) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Access token cannot be null.");
        }

        try {
            // Original and linked payment ids, price, purchase type, times, developer payload and
            // extras are copied straight from the source without checks.
            return IapPurchase.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(purchase.getOriginalPaymentId())
                    .setLinkedPaymentId(purchase.getLinkedPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSequence)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(purchase.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(purchase.getPurchaseType())
                    .setPurchaseTime(purchase.getPurchaseTime())
                    .setExpiryTime(purchase.getExpiryTime())
                    .setDeveloperPayload(purchase.getDeveloperPayload())
                    .setExtras(purchase.getExtras())
                    .build();
        } catch (final JSONException e) {
            // The JSONException is kept as the cause. IapException hands the result's cause to
            // Exception, so getCause on the thrown exception returns it, and its toString becomes
            // the message.
            throw new IapException(
                    IapResult.DEVELOPER_ERROR, e.toString(), e);
        }
    }
}
