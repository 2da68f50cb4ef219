/*
 * Static front for in-app purchases across several stores. initialize must come first: it builds
 * one module per configured store and gives every module the same updates listener, and every
 * later call looks up its module by store code. purchase records one pending listener under the
 * class lock. The shared updates listener then sends each result either to that pending listener,
 * clearing it, or to the app-wide updated listener.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;

import java.util.List;
import java.util.Map;

/**
 * The game layer's entry to the store modules, one module per store code. One purchase request
 * may be in progress at a time: its result goes to its listener, and every other purchase update
 * to the {@link ToastGbIapPurchaseUpdatedListener}.
 */
public final class ToastGbIap {

    /**
     * Null until the first initialize; module throws while it is null.
     */
    @Nullable
    private static IapModuleContainer sModules;

    @Nullable
    private static ToastGbIapPurchaseUpdatedListener sPurchaseUpdatedListener;

    /**
     * Set and cleared together with sPendingListener, always under the ToastGbIap.class lock that
     * the synchronized static methods also use.
     */
    @Nullable
    private static String sPendingStoreCode;

    @Nullable
    private static ToastGbIapPurchaseResponseListener sPendingListener;

    private static final ToastGbIapPurchasesUpdatedListener sPurchasesUpdatedListener =
            new ToastGbIapPurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull String storeCode,
                                               @NonNull List<ToastGbIapPurchaseResult> results) {
                    for (ToastGbIapPurchaseResult result : results) {
                        // The pending listener is taken per result, so in a batch for the pending
                        // store only the first result reaches it and the rest go to the updated
                        // listener; a result is dropped when neither listener exists.
                        ToastGbIapPurchaseResponseListener pending = takePendingListener(storeCode);
                        if (pending != null) {
                            pending.onPurchaseResponse(storeCode,
                                    ToastGbIapResult.newGamebaseIapResult(result), result.getPurchase());
                        } else if (sPurchaseUpdatedListener != null) {
                            sPurchaseUpdatedListener.onPurchaseUpdated(storeCode, result);
                        }
                    }
                }
            };

    private ToastGbIap() {
    }

    /**
     * With null, results that no pending purchase takes go nowhere.
     */
    public static void setPurchaseUpdatedListener(@Nullable ToastGbIapPurchaseUpdatedListener listener) {
        sPurchaseUpdatedListener = listener;
    }

    /**
     * The first call creates the modules of the configuration's stores; a later call only
     * initializes those that are not initialized yet.
     */
    @UiThread
    public static synchronized void initialize(@NonNull ToastGbIapConfiguration configuration) {
        if (sModules == null) {
            // A later call with another configuration keeps the first container, so stores added
            // only there are not created.
            sModules = IapModuleContainer.create(configuration);
        }
        for (IapModule module : sModules.getAll()) {
            module.setPurchasesUpdatedListener(sPurchasesUpdatedListener);
            if (!module.isInitialized()) {
                module.initialize();
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return sModules != null;
    }

    /**
     * Hands the store's "UserID" to its module.
     */
    public static void setExtraData(@NonNull String storeCode, @Nullable Map<String, Object> extraData) {
        if (extraData != null && extraData.containsKey("UserID")) {
            // Only the UserID entry is used, and its value must be a String for the cast.
            module(storeCode).setUserId((String) extraData.get("UserID"));
        }
    }

    public static void requestProductDetails(@NonNull Activity activity, @NonNull String storeCode,
                                             @NonNull ToastGbIapProductDetailsResponseListener listener) {
        module(storeCode).requestProductDetails(activity, listener);
    }

    public static void purchase(@NonNull Activity activity, @NonNull String storeCode,
                                @NonNull ToastGbIapPurchaseFlowParams params,
                                @NonNull ToastGbIapPurchaseResponseListener listener)
            throws ToastGbInProgressException {
        // Looked up before the pending state is recorded, so a call before initialize throws
        // without blocking later purchases.
        IapModule module = module(storeCode);
        synchronized (ToastGbIap.class) {
            // A second purchase is refused while the first is unanswered, whichever store it
            // targets.
            if (sPendingListener != null) {
                throw new ToastGbInProgressException("Another purchase is in progress.");
            }
            sPendingStoreCode = storeCode;
            sPendingListener = listener;
        }
        try {
            // Called outside the lock, so a result reported during this call can still take the
            // pending listener.
            module.launchPurchaseFlow(activity, params);
        } catch (RuntimeException e) {
            // Clears the pending state so that a failed launch does not make every later purchase
            // be refused.
            takePendingListener(storeCode);
            throw e;
        }
    }

    public static void requestConsumablePurchases(@NonNull Activity activity, @NonNull String storeCode,
                                                  @NonNull ToastGbIapPurchasesResponseListener listener) {
        module(storeCode).requestConsumablePurchases(activity, listener);
    }

    public static void requestActivatedPurchases(@NonNull Activity activity, @NonNull String storeCode,
                                                 @NonNull ToastGbIapPurchasesResponseListener listener) {
        module(storeCode).requestActivatedPurchases(activity, listener);
    }

    @NonNull
    private static synchronized IapModule module(@NonNull String storeCode) {
        if (sModules == null) {
            throw new IllegalStateException("ToastGbIap is not initialized.");
        }
        IapModule module = sModules.get(storeCode);
        // An unknown store code gets a new module each time, which reports through this listener.
        module.setPurchasesUpdatedListener(sPurchasesUpdatedListener);
        return module;
    }

    @Nullable
    private static synchronized ToastGbIapPurchaseResponseListener takePendingListener(@NonNull String storeCode) {
        // A result from another store leaves the pending purchase in place.
        if (!storeCode.equals(sPendingStoreCode)) {
            return null;
        }
        ToastGbIapPurchaseResponseListener listener = sPendingListener;
        sPendingStoreCode = null;
        sPendingListener = null;
        return listener;
    }
}
