package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.util.UiThreadHelper;

import java.util.Collections;

/**
 * The module of a store code that has no module here: every request answers, on the UI thread,
 * with the not-supported-module error. A purchase ends with that error through the purchases
 * updated listener.
 */
class NotSupportIapModule implements IapModule {
    @NonNull
    private final String mStoreCode;

    /**
     * Null until setPurchasesUpdatedListener runs; read inside the UI-thread runnable when a
     * purchase flow answers.
     */
    @Nullable
    private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

    NotSupportIapModule(@NonNull String storeCode) {
        mStoreCode = storeCode;
    }

    @Override
    public boolean isInitialized() {
        // Always true, since there is nothing to set up; initialize and dispose leave no state
        // behind.
        return true;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void dispose() {
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return mStoreCode;
    }

    @Override
    public void setUserId(@Nullable String userId) {
    }

    @Override
    public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    @Override
    public void requestProductDetails(@NonNull Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        // runOnUiThread runs the runnable inline when already on the UI thread, so the listener
        // may be called before this method returns.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null, null);
            }
        });
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams params) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPurchasesUpdatedListener != null) {
                    // The batch always holds exactly one result, with a null purchase. A fresh
                    // error object is made per call, so listeners never share one instance.
                    mPurchasesUpdatedListener.onPurchasesUpdated(mStoreCode, Collections.singletonList(
                            new ToastGbIapPurchaseResult(ToastGbIapResult.newNotSupportedModuleError(), null)));
                }
            }
        });
    }

    @Override
    public void requestConsumablePurchases(@NonNull Activity activity, @NonNull ToastGbIapPurchasesResponseListener listener) {
        respond(listener);
    }

    @Override
    public void requestActivatedPurchases(@NonNull Activity activity, @NonNull ToastGbIapPurchasesResponseListener listener) {
        respond(listener);
    }

    /**
     * Shared answer for both purchase queries: an error result and a null list, posted to or run
     * on the UI thread.
     */
    private void respond(@NonNull final ToastGbIapPurchasesResponseListener listener) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null);
            }
        });
    }
}
