/*
 * Defines what a store purchase adapter must offer: setup with an activity and a store code,
 * purchase configuration, item and receipt queries, a purchase by item sequence, and a retry of
 * pending transactions. Every request answers asynchronously through a callback that receives
 * either a result or a GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public interface Purchasable {

    /**
     * Carries no value, so initializePurchase reports only success or a GamebaseException; its
     * callback parameter is marked nullable there.
     */
    interface PurchaseCallback {
        void onSuccess();
        void onFailure(GamebaseException exception);
    }

    interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailure(GamebaseException error);
    }

    void init(@NonNull Activity activity, @NonNull String storeCode);

    void initializePurchase(@NonNull Activity activity, @NonNull PurchaseConfiguration cfg, @Nullable PurchaseCallback callback);

    void requestItemListPurchasable(@NonNull Activity activity, @NonNull ResultCallback<List<PurchasableItem>> callback);

    void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull ResultCallback<List<PurchasableReceipt>> callback);

    void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull ResultCallback<PurchasableReceipt> callback);

    void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull ResultCallback<List<PurchasableItem>> callback);

    void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull ResultCallback<List<PurchasableItem>> callback);

    void requestRetryTransaction(@NonNull Activity activity, @NonNull ResultCallback<PurchasableRetryTransactionResult> callback);

    String getProviderName();
}
