/*
 * Declares the purchase server client for one app and store: reserve a purchase, verify the store
 * receipt, list purchases, then consume or change the status of a purchase. The values pass from
 * call to call: a MobillReservation's payment sequence goes into ReservedVerificationParams, and a
 * verified MobillPurchase's payment sequence and access token go into ConsumptionParams. Each
 * blocking call throws MobillException, whose MobillResult carries the code and message. Each
 * async twin reports a MobillResult and a payload that may be null. Instances come from Builder,
 * which sets the app key, store code, package name and service zone.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;

import java.util.List;

/**
 * The purchase server client of one app and store. The blocking calls run on a worker thread; each
 * has an async twin whose listener is called on the client's own thread.
 */
public interface MobillClient {
    /**
     * The answer carries the server's payment sequence and access token; the reserved verification
     * of the same purchase must send back that payment sequence.
     */
    @WorkerThread
    @NonNull
    MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;

    void reservePurchaseAsync(@NonNull ReservationParams params, @NonNull OnReserveFinishedListener listener);

    /**
     * Lists the products the server holds for this client's store; the sync flag is passed on by
     * the caller.
     */
    @WorkerThread
    @NonNull
    List<MobillProductDetails> queryProductDetails(boolean sync) throws MobillException;

    void queryProductDetailsAsync(@NonNull ProductDetailsResponseListener listener, boolean sync);

    /**
     * Checks a store receipt against the reservation named by its payment sequence, and returns
     * the server's record of the purchase.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException;

    void verifyReservedPurchaseAsync(@NonNull ReservedVerificationParams params, @NonNull VerifyResponseListener listener);

    /**
     * Verifies a store purchase that had no reservation, so the price, currency, user and country
     * are sent together with the receipt.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyNonReservedPurchase(@NonNull NonReservedVerificationParams params) throws MobillException;

    void verifyNonReservedPurchaseAsync(@NonNull NonReservedVerificationParams params, @NonNull VerifyResponseListener listener);

    /**
     * @param userId the user whose verified consumables are not consumed yet
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException;

    void queryConsumablePurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener);

    @WorkerThread
    @NonNull
    List<MobillPurchase> queryActivatedPurchases(@NonNull String userId) throws MobillException;

    void queryActivatedPurchasesAsync(@NonNull String userId, @NonNull PurchasesResponseListener listener);

    /**
     * Takes the payment sequence and access token of a verified consumable; once it is consumed,
     * queryConsumablePurchases no longer lists it.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumptionParams params) throws MobillException;

    void consumePurchaseAsync(@NonNull ConsumptionParams params, @NonNull ConsumeResponseListener listener);

    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;

    void changePurchaseStatusAsync(@NonNull ChangeStatusParams params, @NonNull ChangeStatusFinishedListener listener);

    @NonNull
    String getAppKey();

    @NonNull
    String getStoreCode();

    @NonNull
    String getPackageName();

    @NonNull
    ServiceZone getServiceZone();

    void setEnabledAccelerationDomain(boolean enabled);

    boolean isEnabledAccelerationDomain();

    interface OnReserveFinishedListener {
        void onReserveFinished(@NonNull MobillResult result, @Nullable MobillReservation reservation);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull MobillResult result, @Nullable List<MobillProductDetails> productDetails);
    }

    interface VerifyResponseListener {
        void onVerifyResponse(@NonNull MobillResult result, @Nullable MobillPurchase purchase);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull MobillResult result, @Nullable List<MobillPurchase> purchases);
    }

    interface ConsumeResponseListener {
        void onConsumeResponse(@NonNull MobillResult result);
    }

    interface ChangeStatusFinishedListener {
        void onChangeStatusFinished(@NonNull MobillResult result);
    }

    /**
     * Collects the four settings and passes them to MobillClientImpl. build checks none of them,
     * so an app key, store code or package name that was never set is passed on as null.
     */
    class Builder {
        private String appKey;
        private String packageName;
        private String storeCode;
        /**
         * Defaults to the REAL zone, so setServiceZone is needed only for another zone.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public MobillClient build() {
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }
}
