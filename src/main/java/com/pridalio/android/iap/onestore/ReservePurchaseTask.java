package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * Requests a purchase reservation.
 */
class ReservePurchaseTask implements IapTask {
    private static final String TAG = "ReservePurchaseTask";

    /**
     * The API client.
     */
    @NonNull
    private final OneStoreAdapter apiClient;

    /**
     * The details of in-app product.
     */
    @NonNull
    private final IapProductDetails productDetails;

    /**
     * The user id.
     */
    @NonNull
    private final String userId;

    /**
     * Developer payload.
     */
    @Nullable
    private final String developerPayload;

    /**
     * Extra parameters for purchasing.
     */
    @Nullable
    private final Map<String, String> extraParams;

    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        // Returns the IapReservation. Failures propagate as IapException.
        return reservePurchase();
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient        the API client
     * @param productDetails   the details of in-app product
     * @param userId           the user id
     * @param developerPayload the developer payload
     * @param extraParams      the extra parameters for purchasing
     */
    ReservePurchaseTask(@NonNull OneStoreAdapter apiClient,
                        @NonNull IapProductDetails productDetails,
                        @NonNull String userId,
                        @Nullable String developerPayload,
                        @Nullable Map<String, String> extraParams) {
        // The references are stored as given. The extraParams map is not copied, so changes made
        // by the caller before execution are seen.
        this.apiClient = apiClient;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    /**
     * Requests a purchase reservation.
     *
     * @return the reservation
     */
    @NonNull
    @WorkerThread
    public IapReservation reservePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task."
                + "\nproductDetails: " + productDetails
                + "\nuserId: " + userId);

        // Logged before the request, so an event exists even when the reservation fails.
        logEvent("Reserve purchase flow(" + productDetails.getProductId() + ").");

        // Request Reserve Purchase to Server
        return requestReservation(
                productDetails,
                userId,
                developerPayload,
                extraParams
        );
    }

    /**
     * Requests a reservation to the server.
     *
     * @param productDetails the details of in-app product
     * @param userId         the user ID
     * @return an {@link IapReservation}
     * @throws IapException if a problem occurred in the request or response
     */
    @NonNull
    private IapReservation requestReservation(@NonNull IapProductDetails productDetails,
                                              @NonNull String userId,
                                              @Nullable String developerPayload,
                                              @Nullable Map<String, String> extraParams) throws IapException {
        try {
            // From the details, only the product ID and price are sent. developerPayload and
            // extraParams may be null and are passed on as they are.
            return apiClient.reserve(
                    productDetails.getProductId(),
                    productDetails.getPrice(),
                    userId,
                    developerPayload,
                    extraParams
            );
        } catch (IapException e) {
            // The failure is logged together with the product details and then rethrown unchanged.
            logError(e, productDetails);

            throw e;
        }
    }

    /**
     * Logs the specified string into Event Logger.
     *
     * @param message a message
     */
    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(apiClient, "RESERVE_PURCHASE", message, userId);
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     * @param product   an IAP product
     */
    private void logError(@NonNull IapException exception, @Nullable IapProduct product) {
        EventLogger.logEvent(apiClient, "RESERVE_PURCHASE", exception.getMessage(), userId,
                exception.getResult(), product);
    }
}
