/*
 * Reserves a purchase of one product and returns the IapReservation that
 * GoogleIapClient.reservePurchase gives back. The call carries the product's id, price in micros
 * and currency code, together with the user id, developer payload and extra parameters. A progress
 * event is logged before the call. If the client throws, the error is logged with the product
 * details attached and rethrown unchanged.
 */
package com.pridalio.android.iap.google;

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
 * Reserve purchase tasks class.
 * Reserves a product purchase.
 */
class ReservePurchaseTask implements IapTask {
    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final GoogleIapClient billingClient;
    /**
     * Supplies the product id, price and currency code sent with the reservation, and is attached
     * to any error log.
     */
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    /**
     * Passed through to the client as given, including when null.
     */
    @Nullable
    private final String developerPayload;
    /**
     * Passed to the client as is; null is not replaced with an empty map.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * Constructor.
     *
     * @param billingClient    Google IAP Client.
     * @param productDetails   Product detail to purchase.
     * @param userId           User id to reserve purchase.
     * @param developerPayload Developer payload.
     * @param extraParams      Extra parameters to purchase as a map.
     */
    ReservePurchaseTask(@NonNull GoogleIapClient billingClient,
                        @NonNull IapProductDetails productDetails,
                        @NonNull String userId,
                        @Nullable String developerPayload,
                        @Nullable Map<String, String> extraParams) {
        this.billingClient = billingClient;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    /**
     * Execute request for reserving purchase.
     *
     * @return Reservation data.
     * @throws IapException Throws when an error occurs.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return reservePurchase();
    }

    /**
     * Reserve purchase synchronously.
     *
     * @return Reservation data.
     * @throws IapException Throws when an error occurs.
     */
    @NonNull
    @WorkerThread
    public IapReservation reservePurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchase reservation task."
            + "\nproductDetails: " + this.productDetails
            + "\nuserId: " + this.userId);
        // Logged before the reservation, so the attempt is recorded even when the client call
        // fails.
        logEvent("Reserve purchase flow(" + this.productDetails.getProductId() + ").");
        return reserveWithClient(this.productDetails, this.userId,
                this.developerPayload, this.extraParams);
    }

    /**
     * Takes its inputs as arguments rather than reading the fields; reservePurchase passes the
     * fields in unchanged.
     */
    @NonNull
    @WorkerThread
    private IapReservation reserveWithClient(@NonNull IapProductDetails productDetails,
                                             @NonNull String userId,
                                             @Nullable String developerPayload,
                                             @Nullable Map<String, String> extraParams)
            throws IapException {
        try {
            return this.billingClient.reservePurchase(productDetails.getProductId(),
                    productDetails.getPriceAmountMicros(), productDetails.getPriceCurrencyCode(),
                    userId, developerPayload, extraParams);
        } catch (IapException e) {
            // The IapProductDetails is passed where an IapProduct is expected, so the error event
            // carries the product being reserved.
            logError(e, productDetails);
            throw e;
        }
    }

    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(this.billingClient,
                "RESERVE_PURCHASE", message, this.userId);
    }

    /**
     * Logs a product error event with the fixed type RESERVE_PURCHASE, not the purchase error
     * events the reprocess and update tasks use.
     */
    private void logError(@NonNull IapException error,
                          @Nullable IapProduct product) {
        EventLogger.logProductErrorEvent(this.billingClient,
                "RESERVE_PURCHASE", error.getMessage(), this.userId,
                error.getResult(), product);
    }
}
