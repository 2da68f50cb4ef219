/*
 * Implements the SDK's purchase service on top of OneStoreAdapter, and the store client sends its
 * purchase answers back to onPurchaseUpdated. All store and server work runs one task at a time on
 * a single-thread executor that is created when first needed, and every result is posted back to
 * the UI thread. The user ID is the shared state. Each request captures it when it is made, and
 * purchase reprocessing starts when setup finishes with an ID already set, or when a new ID is set
 * after setup. dispose() drops queued work, clears the listener and releases the adapter; the
 * service can then be set up again.
 */
package com.pridalio.android.iap.onestore;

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
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.onestore.client.OneStoreClient;
import com.pridalio.android.iap.onestore.client.api.OneStoreProduct;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.ttba.EventReporter;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ONE store IAP Service implementation. The store work goes through {@link OneStoreAdapter} on a
 * single worker thread; the listeners are called on the UI thread.
 */
public class OneStoreIapService implements IapService, OneStoreClient.PurchasesUpdatedListener {
    private static final String TAG = "OneStoreIapService";

    /**
     * The store product types whose unfinished purchases are reprocessed.
     */
    private static final String[] STORE_TYPES = { "inapp", "auto" };

    @NonNull
    private final Context context;

    @NonNull
    private final OneStoreAdapter adapter;

    /**
     * dispose() clears this, and notifyPurchaseResult checks it on the UI thread, so purchase
     * results that arrive after disposal are dropped.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener listener;

    /**
     * getExecutor() creates this on first use, and dispose() shuts it down and clears it; the next
     * request after that creates a fresh one.
     */
    @Nullable
    private ExecutorService executor;

    /**
     * When this is null or empty, purchase flows and consumable queries fail with code 9 and no
     * reprocessing starts.
     */
    @Nullable
    private String userId;

    /**
     * Set as soon as the adapter's setup answers, even when setup fails, so that setUserId knows
     * it can start reprocessing itself; dispose() clears it.
     */
    private boolean setupFinished;

    public OneStoreIapService(@NonNull Context context, @NonNull String appKey,
                              @NonNull IapService.PurchasesUpdatedListener listener,
                              @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Passing this as the client's listener is what routes the store's purchase answers to
        // onPurchaseUpdated.
        this.adapter = new OneStoreAdapter(context, appKey, serviceZone, new OneStoreClient.Config(this));
        this.listener = listener;
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the ONE store service.");
        Validate.runningOnUiThread("OneStoreIapService#startSetup() method should be called from the UI thread");
        // Captured before setup starts, so the callback reprocesses purchases for this value and
        // not for an ID set while setup is still running.
        final String userId = this.userId;
        adapter.setup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isFailure()) {
                    IapLog.e(TAG, "Failed to setup the ONE store service: " + result);
                    EventLogger.logEvent(adapter, "SETUP", result.getMessage(), userId, result, (OneStorePurchase) null);
                }
                // Set before the listener is called, and set on failure as well, so reprocessing
                // goes ahead whatever the setup result.
                setupFinished = true;
                if (!TextUtil.isEmpty(userId)) {
                    reprocessPurchases(userId);
                }
                listener.onSetupFinished(result);
            }
        });

        EventReporter.report(context, "iap-onestore");
    }

    @Override
    @UiThread
    public void dispose() {
        IapLog.i(TAG, "Dispose the ONE store service.");
        Validate.runningOnUiThread("OneStoreIapService#dispose() method should be called from the UI thread");
        // The listener is cleared, so purchase results still waiting for the UI thread are dropped
        // by notifyPurchaseResult.
        setupFinished = false;
        listener = null;
        if (executor != null) {
            // shutdownNow discards tasks still in the queue, so their listeners are never called.
            executor.shutdownNow();
            executor = null;
        }
        adapter.release();
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // An unchanged ID, including null followed by null, returns here without starting another
        // reprocessing pass.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        this.userId = userId;
        // Before setup finishes, only the setup callback can start reprocessing, using the ID it
        // captured.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            reprocessPurchases(userId);
        }
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Unfinished store purchases, then the legacy ones; each failure stays in the store for the
     * next run.
     */
    private void reprocessPurchases(@NonNull final String userId) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IapException only ends this pass and is reported to no listener.
                    new ReprocessPurchasesTask(adapter, STORE_TYPES, userId).reprocessPurchases();
                } catch (IapException ignored) {
                }
            }
        });
    }

    /**
     * Valid products are the activated ones of a supported type that the store sells at a price;
     * the others are invalid.
     */
    @Override
    public void queryProductDetails(@NonNull Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // On failure both lists become null, so the listener gets either a success with
                // two lists or an error with none.
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> details = null;
                List<IapProduct> invalidProducts = null;
                try {
                    details = new ArrayList<>();
                    invalidProducts = new ArrayList<>();
                    queryProductDetails(details, invalidProducts);
                } catch (IapException e) {
                    result = e.getResult();
                    details = null;
                    invalidProducts = null;
                }
                final IapResult finalResult = result;
                final List<IapProductDetails> finalDetails = details;
                final List<IapProduct> finalInvalidProducts = invalidProducts;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalResult, finalDetails, finalInvalidProducts);
                    }
                });
            }
        });
    }

    @WorkerThread
    private void queryProductDetails(@NonNull List<IapProductDetails> details,
                                     @NonNull List<IapProduct> invalidProducts) throws IapException {
        // The store is asked once per store type, with only the IDs of that type's products; a
        // type with no products is skipped.
        List<IapProduct> products = adapter.queryProducts(false, false);
        List<OneStoreProduct> storeProducts = new ArrayList<>();
        for (String storeType : STORE_TYPES) {
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                // A product whose type maps to no store type gets null here and is never queried,
                // so it always ends up invalid.
                if (storeType.equals(storeTypeOf(product))) {
                    productIds.add(product.getProductId());
                }
            }
            if (!productIds.isEmpty()) {
                storeProducts.addAll(adapter.queryOneStoreProducts(storeType, productIds));
            }
        }
        for (IapProduct product : products) {
            IapProductDetails productDetails = null;
            for (OneStoreProduct storeProduct : storeProducts) {
                // A product that is not activated never matches. IDs are compared without case, so
                // product "Gem10" matches store product "gem10".
                if (product.isActivated()
                        && product.getProductId().equalsIgnoreCase(storeProduct.getProductId())) {
                    try {
                        // When several store products match, the last one that converts wins. A
                        // failed conversion leaves any earlier match in place.
                        productDetails = OneStoreAdapter.toProductDetails(product, storeProduct);
                    } catch (IapException e) {
                        IapLog.i(TAG, "Invalid product " + product.getProductId() + ": " + e);
                    }
                }
            }
            if (productDetails != null) {
                details.add(productDetails);
            } else {
                invalidProducts.add(product);
            }
        }
    }

    @Nullable
    private static String storeTypeOf(@NonNull IapProduct product) {
        try {
            return OneStoreAdapter.toOneStoreProductType(product.getProductType());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reserves the purchase, then opens the store's purchase flow with the payment sequence in
     * its payload. The store's answer arrives at {@link #onPurchaseUpdated}; an error before it is
     * reported to the purchases updated listener.
     */
    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams flowParams) {
        IapLog.d(TAG, "Launch the purchase flow: " + flowParams);
        // Captured on the calling thread, so a later setUserId does not change the user that this
        // purchase is reserved for.
        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtil.isEmpty(userId)) {
                        throw new IapException(9, "User ID is not registered.");
                    }
                    // The lookup, the type check, the availability check and the store product
                    // query all run before the reservation, so a failure in any of them reserves
                    // nothing.
                    IapProduct product = adapter.getProduct(flowParams.getProductId(), true);
                    String storeType = storeTypeOf(product);
                    if (storeType == null) {
                        throw new IapException(4, "Product type(\"" + product.getProductType() + "\") is not supported.");
                    }
                    adapter.checkAvailability();
                    final IapProductDetails details = OneStoreAdapter.toProductDetails(product,
                            adapter.getOneStoreProduct(storeType, product.getProductId()));
                    // The reservation supplies the payment sequence that launchStorePurchase later
                    // hands to the store.
                    final IapReservation reservation = new ReservePurchaseTask(adapter, details, userId,
                            flowParams.getDeveloperPayload(), flowParams.getExtras()).reservePurchase();
                    // The store's purchase screens are started on the UI thread; the worker thread
                    // only prepares them.
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launchStorePurchase(activity, details, userId, reservation);
                        }
                    });
                } catch (IapException e) {
                    // Every failure before the store takes over goes out as a one-element list,
                    // along the same path the store's answer later takes.
                    notifyPurchaseResult(new IapPurchaseResult(e));
                }
            }
        });
    }

    @UiThread
    private void launchStorePurchase(@NonNull final Activity activity,
                                     @NonNull final IapProductDetails details,
                                     @NonNull final String userId,
                                     @NonNull final IapReservation reservation) {
        // launchPurchase is called only when the adapter reports success, and its answer later
        // arrives at onPurchaseUpdated. A failure result is reported at once instead.
        adapter.launchPurchaseFlow(activity, new OneStoreAdapter.PurchaseListener() {
            @Override
            public void onResult(@NonNull IapResult result) {
                try {
                    if (result.isFailure()) {
                        throw new IapException(result);
                    }
                    adapter.launchPurchase(activity, details, userId, reservation.getPaymentSeq());
                } catch (IapException e) {
                    notifyPurchaseResult(new IapPurchaseResult(e));
                }
            }
        });
    }

    /**
     * The store's answer to a purchase flow: the purchase is verified and, when consumable,
     * consumed.
     */
    @Override
    public void onPurchaseUpdated(final int responseCode, @Nullable final OneStorePurchase purchase) {
        // This is the user at the moment the store answers, not the one captured when the flow
        // began.
        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult result;
                try {
                    IapPurchase iapPurchase =
                            new UpdatePurchaseTask(adapter, userId, responseCode, purchase).updatePurchase();
                    // Any IapException from the update task becomes a failed result; either way,
                    // exactly one result is sent to the listener.
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    result = new IapPurchaseResult(e);
                }
                notifyPurchaseResult(result);
            }
        });
    }

    private void notifyPurchaseResult(@NonNull final IapPurchaseResult result) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null after dispose(), in which case the result is dropped.
                if (listener != null) {
                    listener.onPurchasesUpdated(Collections.singletonList(result));
                }
            }
        });
    }

    /**
     * Unfinished consumable purchases are reprocessed first, then the server's list is queried.
     */
    @Override
    public void queryConsumablePurchases(@NonNull Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        final String userId = this.userId;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    if (TextUtil.isEmpty(userId)) {
                        // With no user ID, the query fails with code 9 before any store call, and
                        // the listener gets null purchases.
                        throw new IapException(9);
                    }
                    // Only the inapp type is reprocessed here. A reprocessing failure ends the
                    // query, and its error becomes the result.
                    new ReprocessPurchasesTask(adapter, "inapp", userId).reprocessPurchases();
                    purchases = adapter.queryConsumablePurchases(userId);
                } catch (IapException e) {
                    result = e.getResult();
                }
                respond(listener, result, purchases);
            }
        });
    }

    /**
     * Activated purchases are not supported by the ONE store service.
     */
    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        // Answers without using the executor and makes no store call.
        respond(listener, new IapResult(IapResult.FEATURE_NOT_SUPPORTED), null);
    }

    /**
     * Shared by both purchase queries so that their listeners always run on the UI thread.
     */
    private static void respond(@NonNull final IapService.PurchasesResponseListener listener,
                                @NonNull final IapResult result,
                                @Nullable final List<IapPurchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    @NonNull
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
