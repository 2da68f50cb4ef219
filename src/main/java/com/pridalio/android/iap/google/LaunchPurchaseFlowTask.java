/*
 * Launches a purchase for one product in three steps that must run in this order.
 * PreparePurchaseTask validates the product and user and returns the product details.
 * ReservePurchaseTask reserves a payment for that product and user. The store client then starts
 * the billing flow on the given activity, using the reservation's payment sequence. All three
 * steps share one GoogleIapClient, status and error events go through EventLogger under the
 * LAUNCH_PURCHASE tag, and an exception from any step reaches the caller; only a failure at the
 * final flow launch is logged here before being rethrown.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.TextUtil;

import java.util.Map;

class LaunchPurchaseFlowTask implements IapTask {
    private static final String LOG_TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final GoogleIapClient store;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    @Override
    @WorkerThread
    @NonNull
    public Object execute() throws IapException {
        // Delegates to launch, so running this through the IapTask interface gives the same null
        // result and the same exceptions.
        return launch();
    }

    LaunchPurchaseFlowTask(@NonNull Activity activity,
                           @NonNull GoogleIapClient store,
                           @NonNull String productId,
                           @Nullable String userId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.activity = activity;
        this.store = store;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * With a Void return type, success is signalled only by returning without an exception.
     */
    @WorkerThread
    @NonNull
    public Void launch() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase flow launching task.\n" +
                "productId: " + productId + "\n" +
                "userId: " + userId + "\n" +
                "developerPayload: " + developerPayload);
        logStatus("Launch purchase flow(" + productId + ").");

        // Runs before the user check below; the preparation task itself rejects an empty userId
        // with an IapException, so that error comes out first.
        IapProductDetails productDetails = fetchProductDetails(productId, userId);
        // Narrows userId to a non-empty value for the reservation and flow steps, whose parameters
        // are declared non-null.
        if (TextUtil.isEmpty(userId)) {
            throw new IllegalArgumentException("User ID cannot be null or empty.");
        }

        IapReservation reservation = reservePurchase(productDetails, userId, developerPayload, extras);
        // The fetched details object is passed as the IapProduct argument, together with the
        // reservation's payment sequence and the same user ID.
        startPurchaseFlow(activity, productDetails, reservation.getPaymentSeq(), userId);

        IapLog.i(LOG_TAG, "Purchase flow launching was successful.");
        return null;
    }

    @NonNull
    private IapProductDetails fetchProductDetails(
            @NonNull String productId,
            @Nullable String userId) throws IapException {
        return new PreparePurchaseTask(store, productId, userId).prepare();
    }

    @NonNull
    private IapReservation reservePurchase(
            @NonNull IapProductDetails productDetails,
            @NonNull String userId,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(store, productDetails, userId, developerPayload, extras).reservePurchase();
    }

    private void startPurchaseFlow(
            @NonNull Activity activity,
            @NonNull IapProduct product,
            @NonNull String paymentSeq,
            @NonNull String userId) throws IapException {
        // The error is logged with the product attached and then rethrown unchanged, so the caller
        // sees the store's own exception.
        try {
            store.launchPurchaseFlow(activity, product, userId, paymentSeq);
        } catch (IapException e) {
            logError(e, product);
            throw e;
        }
    }

    private void logStatus(@NonNull String message) {
        EventLogger.logEvent(store, "LAUNCH_PURCHASE", message, userId);
    }

    private void logError(@NonNull IapException e, @Nullable IapProduct product) {
        EventLogger.logProductErrorEvent(store, "LAUNCH_PURCHASE", e.getMessage(), userId, e.getResult(), product);
    }
}
