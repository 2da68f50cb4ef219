package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.PurchasesUpdateListener;
import com.pridalio.android.ttba.EventReporter;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google IAP Service implementation.
 */
public class GoogleBillingIapService extends GoogleIapService implements PurchasesUpdateListener {
    private static final String TAG = "GoogleIapService";

    @NonNull
    private final Context context;

    @NonNull
    private final GoogleIapClient client;

    @Nullable
    private IapService.PurchasesUpdatedListener listener;

    @Nullable
    private ExecutorService executor;

    @Nullable
    private String userId;

    /**
     * Set once billing setup reports back, whether it succeeded or not. setUserId reprocesses
     * purchases only after this is true.
     */
    private boolean setupFinished;

    public GoogleBillingIapService(@NonNull final Context context, @NonNull final String appKey,
                            @NonNull final IapService.PurchasesUpdatedListener listener,
                            @NonNull final ServiceZone serviceZone) {
        this.context = context;
        // This service is the purchases-update listener for the client, so Google purchase updates
        // arrive at onPurchasesUpdated below.
        this.client = new GoogleIapClient(context, appKey, serviceZone, this);
        this.listener = listener;
    }

    /**
     * Starts the billing setup. Must be called on the UI thread.
     * When setup is done (successful or not), the listener will be notified.
     *
     * @param listener The listener to notify when setup is done.
     * @see IapService.SetupFinishedListener
     */
    @Override
    @UiThread
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the google billing service.\n- appKey: " + client.getAppKey() +
                "\n- serviceZone: " + client.getServiceZone());
        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");
        // The user ID is read once here. The setup callback uses this value, not one set after
        // startSetup was called.
        final String userId = this.userId;
        client.setup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException exception = new IapException(result);
                    EventLogger.logErrorEvent(client, "SETUP", exception.getMessage(), userId, exception.getResult());
                }

                // Marked finished even on failure, so later setUserId calls still trigger
                // reprocessing.
                setupFinished = true;
                // Purchases for a user set before setup finished are handled here, because
                // setUserId skips reprocessing until setup is done.
                if (!TextUtil.isEmpty(userId)) {
                    reprocessPurchases(userId);
                }
                listener.onSetupFinished(result);
            }
        });

        EventReporter.report(context, "iap-google");
    }

    /**
     * Tear down the service. Must be called on the UI thread.
     * The executor and the billing client are released.
     */
    @Override
    @UiThread
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");
        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");
        // With the listener cleared, purchase results arriving after dispose are dropped by the
        // null checks in the UI-thread callbacks.
        setupFinished = false;
        listener = null;

        if (executor != null) {
            // shutdownNow interrupts the running task. getExecutor builds a new executor if the
            // service is used again.
            executor.shutdownNow();
            executor = null;
        }

        client.dispose();
        userId = null;
    }

    /**
     * Set the platform user id to separate purchases from user.
     * If setup has finished and the user id is not empty, the unfinished purchases are reprocessed.
     *
     * @param userId the user id or {@code null} to be un-login state
     */
    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);
        // The same ID, including two nulls, returns early, so repeated calls do not queue repeated
        // reprocessing.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        this.userId = userId;
        // A null or empty ID only clears the stored user; nothing is reprocessed.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            reprocessPurchases(userId);
        }
    }

    private void reprocessPurchases(@NonNull final String userId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Both Google billing types are passed, in-app products first and then
                // subscriptions.
                String[] productTypes = new String[] {
                        "inapp",
                        "subs"
                };
                try {
                    ReprocessPurchasesTask task = new ReprocessPurchasesTask(client, productTypes, userId);
                    task.reprocessPurchases();
                } catch (IapException ignored) {
                }
            }
        };
        getExecutor().execute(task);
    }

    /**
     * Returns the user id or {@code null}.
     *
     * @return the user id
     * @see #setUserId(String)
     */
    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Query the product details asynchronously. The listener is called on the UI thread.
     *
     * @param activity the activity
     * @param listener the product details response listener
     * @see IapService.ProductDetailsResponseListener
     */
    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");
        // The ID is captured at call time, so the task uses it even if setUserId changes it before
        // the task runs.
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> detailsList = null;
                List<IapProduct> invalidProducts = null;
                try {
                    QueryProductsDetailsTask.ProductsResult productsResult =
                            new QueryProductsDetailsTask(client, userId).query();
                    detailsList = productsResult.getDetails();
                    invalidProducts = productsResult.getInvalidProducts();
                } catch (IapException exception) {
                    result = exception.getResult();
                }
                // On failure the lists stay null and only the result carries the error.
                final IapResult finalResult = result;
                final List<IapProductDetails> finalDetailsList = detailsList;
                final List<IapProduct> finalInvalidProducts = invalidProducts;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This listener is the method argument, not the service field, so dispose
                        // does not clear it.
                        listener.onProductDetailsResponse(finalResult, finalDetailsList, finalInvalidProducts);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    /**
     * Launches purchase flow. Errors are reported to the purchases updated listener on the UI thread.
     *
     * @param activity   the activity
     * @param flowParams The purchase flow parameters
     * @see IapPurchaseFlowParams
     */
    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams flowParams) {
        IapLog.d(TAG, "Launch the purchase flow: " + flowParams);
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    startPurchaseFlow(activity, flowParams, userId);
                } catch (final IapException exception) {
                    final IapPurchaseResult purchaseResult = new IapPurchaseResult(exception);
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field may have been cleared by dispose before this runs on the
                            // UI thread.
                            if (listener != null) {
                                listener.onPurchasesUpdated(Collections.singletonList(purchaseResult));
                            }
                        }
                    });
                }
            }
        };
        getExecutor().execute(task);
    }

    @WorkerThread
    private void startPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams flowParams,
                                   @Nullable String userId) throws IapException {
        LaunchPurchaseFlowTask task = new LaunchPurchaseFlowTask(activity, client, flowParams.getProductId(),
                userId, flowParams.getDeveloperPayload(), flowParams.getExtras());
        task.launch();
    }

    /**
     * Query the consumable products in possession asynchronously. The listener is called on the UI thread.
     *
     * @param activity the activity
     * @param listener the purchases response listener
     * @see IapService.PurchasesResponseListener
     */
    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    QueryConsumablePurchasesTask task = new QueryConsumablePurchasesTask(client, userId);
                    purchases = task.query();
                } catch (IapException exception) {
                    result = exception.getResult();
                }
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    /**
     * Query the activated products in possession asynchronously. The listener is called on the UI thread.
     *
     * @param activity the activity
     * @param listener the purchases response listener
     * @see IapService.PurchasesResponseListener
     */
    @Override
    public void queryActivatedPurchases(@NonNull final Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Activated purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    QueryActivatedPurchasesTask task = new QueryActivatedPurchasesTask(client, userId);
                    purchases = task.query();
                } catch (IapException exception) {
                    result = exception.getResult();
                }
                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    /**
     * Notification that there are updates to the purchases. The purchases are processed on the executor
     * and the results are passed to the purchases updated listener on the UI thread.
     *
     * @param responseCode the response code
     * @param purchases the purchase list
     */
    @Override
    public void onPurchasesUpdated(final int responseCode, @Nullable final List<BillingPurchase> purchases) {
        IapLog.d(TAG, "Purchases updated.\n- responseCode: " + responseCode + "\n- purchases: " + purchases);
        final String userId = this.userId;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The purchase list may be null. The response code and the list are handed over as
                // received.
                UpdatePurchasesTask updatePurchasesTask = new UpdatePurchasesTask(client, userId, responseCode, purchases);
                final List<IapPurchaseResult> purchaseResults = updatePurchasesTask.updatePurchases();
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPurchasesUpdated(purchaseResults);
                        }
                    }
                });
            }
        };
        getExecutor().execute(task);
    }

    @NonNull
    private ExecutorService getExecutor() {
        // Created lazily, and created again on the next use after dispose.
        if (executor == null) {
            // A single thread runs tasks in submission order, so reprocessing, queries and
            // purchase updates never run at the same time.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

}
