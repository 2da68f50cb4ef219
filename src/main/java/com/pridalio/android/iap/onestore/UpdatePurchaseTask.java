package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.error.IapErrorMapper;
import com.pridalio.android.util.TextUtil;

/**
 * Processes a purchase delivered together with a ONE store response code.
 */
class UpdatePurchaseTask implements IapTask {
    /**
     * Tag for IapLog output only. The event logger uses the category "UPDATE_PURCHASES".
     */
    private static final String TAG = "UpdatePurchaseTask";

    /**
     * The API client.
     */
    @NonNull
    private final OneStoreAdapter apiClient;

    /**
     * The user ID.
     */
    @Nullable
    private final String userId;

    /**
     * The response code.
     */
    private final int responseCode;

    /**
     * The purchase to update.
     */
    @Nullable
    private final OneStorePurchase purchase;

    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        // Returns the processed IapPurchase. Every failure surfaces as IapException.
        return updatePurchase();
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient    the API client
     * @param userId       the user ID
     * @param responseCode the response code
     * @param purchase     the purchase to update
     */
    UpdatePurchaseTask(@NonNull OneStoreAdapter apiClient, @Nullable String userId,
                       int responseCode, @Nullable OneStorePurchase purchase) {
        this.apiClient = apiClient;
        this.userId = userId;
        this.responseCode = responseCode;
        this.purchase = purchase;
    }

    /**
     * Updates the purchase.
     *
     * @return the updated purchase
     * @throws IapException if a problem occurred during the purchase processing
     */
    @NonNull
    @WorkerThread
    public IapPurchase updatePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task."
                + "\nuserId: " + userId
                + "\nresponseCode: " + responseCode
                + "\npurchase: " + purchase);

        // Logged before any check, so every call leaves an event, failed ones included.
        logEvent("Update purchase (responseCode: " + responseCode + ").");

        // The response code is checked first. An error code fails with the mapped store result
        // even when purchase is null.
        checkResponseCode(responseCode);

        if (purchase == null) {
            // Code 5 for a missing purchase. The error event then has no purchase attached.
            final IapException e = new IapException(5, "Purchase cannot be null.");
            logError(e);
            throw e;
        }

        // TextUtil.isEmpty covers both null and an empty string, so userId is non-empty from here
        // on.
        if (TextUtil.isEmpty(userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            final IapException e = new IapException(5,
                    "User id is null or empty.");
            logError(e);
            throw e;
        }

        final IapPurchase result = resolvePurchase(purchase, userId);

        IapLog.d(TAG, "Purchases updating task finished: " + result);
        return result;
    }

    /**
     * Resolves the purchase.
     *
     * @param purchase the purchase
     * @param userId   the user ID
     * @return the resolved purchase
     * @throws IapException if a problem occurred during the purchase resolution
     */
    @NonNull
    private IapPurchase resolvePurchase(@NonNull OneStorePurchase purchase,
                                        @NonNull String userId) throws IapException {
        final IapPurchase result;

        // A reserved payload takes precedence. This task does not look up a stored PurchaseInfo or
        // a user token.
        final ReservedPurchasePayload payload = PurchaseLookup.findReservedPayload(purchase);
        if (payload != null) {
            // Processes purchases for product purchased with the reserved purchase method
            result = purchaseReserved(purchase, userId, payload);
        } else {
            // Processes purchases without reserved purchase
            IapLog.i(TAG, "DeveloperPayload of purchase is null.");

            if (TextUtil.isEmpty(this.userId)) {
                IapLog.i(TAG, "User id is null or empty.");
                IapResult err = new IapResult(9);
                logError(err);
                throw new IapException(err);
            }

            // The product type returned here selects the store product details for
            // createPurchaseInfo.
            final IapProduct product = queryProduct(purchase.getProductId());
            final PurchaseInfo purchaseInfo = PurchaseLookup.createPurchaseInfo(
                    product, queryProductDetails(product.getProductType(), purchase.getProductId()), this.userId);

            result = purchase(purchase, userId, purchaseInfo);
        }

        return result;
    }

    /**
     * Checks the result code.
     *
     * @param responseCode the response code to be checked
     * @throws IapException if the response code is not successful
     */
    private void checkResponseCode(int responseCode) throws IapException {
        // The raw code is first mapped to a OneStoreResult, then to an IapResult for the
        // exception.
        final OneStoreResult result = OneStoreResult.fromResponseCode(responseCode);
        if (result.isError()) {
            IapResult err = IapErrorMapper.fromOneStoreResult(result);
            logError(err);
            throw new IapException(err);
        }
    }

    /**
     * Queries the product queried in the app.
     *
     * @param productId the product ID
     * @return an {@link IapProduct}
     * @throws IapException if a problem occurs in the request
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productId)
            throws IapException {
        try {
            return apiClient.getProduct(productId, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e);
            throw e;
        }
    }

    /**
     * Queries the ONE store details of the product.
     *
     * @param productType the product type
     * @param productId   the product ID
     * @return an {@link OneStoreProductDetails}
     * @throws IapException if a problem occurs in the request
     */
    @NonNull
    private OneStoreProductDetails queryProductDetails(@NonNull String productType,
                                                       @NonNull String productId)
            throws IapException {
        try {
            return apiClient.getOneStoreProduct(
                    OneStoreAdapter.toOneStoreProductType(productType), productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logError(e);
            throw e;
        }
    }

    /**
     * Processes the purchases made by reserved purchase.
     *
     * @param purchase the purchase
     * @param userId   the user ID
     * @param payload  the reserved purchase payload
     * @return an {@link IapPurchase}
     * @throws IapException if a problem occurred during the purchase processing
     */
    @NonNull
    private IapPurchase purchaseReserved(@NonNull OneStorePurchase purchase,
                                         @NonNull String userId,
                                         @NonNull ReservedPurchasePayload payload)
            throws IapException {
        // These failures go to IapLog only. No extra event is sent here.
        try {
            return new ReservedPurchaseProcessor(apiClient, purchase, userId, payload).process();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);

            throw e;
        }
    }

    /**
     * Processes purchases without reserved purchase.
     *
     * @param purchase     the purchase
     * @param userId       the user ID of the purchase
     * @param purchaseInfo the purchase information
     * @return an {@link IapPurchase}
     * @throws IapException if a problem occurred during the purchase processing
     */
    @NonNull
    private IapPurchase purchase(@NonNull OneStorePurchase purchase,
                                 @NonNull String userId,
                                 @NonNull PurchaseInfo purchaseInfo) throws IapException {
        // These failures go to IapLog only. No extra event is sent here.
        try {
            return new PurchaseInfoProcessor(apiClient, purchase, userId, purchaseInfo).process();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    /**
     * Logs the specified string into Event Logger.
     *
     * @param message a message
     */
    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(apiClient, "UPDATE_PURCHASES", message, userId);
    }

    /**
     * Logs the specified result into Event Logger.
     *
     * @param err a result
     */
    private void logError(@NonNull IapResult err) {
        // Wraps the result, so every error is sent through the same event path.
        logError(new IapException(err));
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     */
    private void logError(@NonNull IapException exception) {
        // Always attaches the task's purchase, which may be null.
        logError(exception, purchase);
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     * @param purchase  a ONE store purchase
     */
    private void logError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        EventLogger.logEvent(apiClient, "UPDATE_PURCHASES", exception.getMessage(), userId,
                exception.getResult(), purchase);
    }
}
