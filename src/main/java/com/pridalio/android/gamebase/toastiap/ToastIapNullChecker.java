/*
 * Forwards each in-app purchase request to a GamebaseToastIap instance only after its arguments
 * pass checks, so bad input comes back as an error on the caller's own callback and never reaches
 * iap. Every error uses the same domain string and a GamebaseError code. The methods share no
 * state, and each one either reports a single error or makes exactly one call into iap.
 */
package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener;

import java.util.List;
import java.util.Map;

/**
 * Static guards in front of GamebaseToastIap. Each method checks the callback, then the activity,
 * then the other arguments, then iap. It reports the first failure through the callback with null
 * data and returns without calling iap.
 */
public class ToastIapNullChecker {
    /**
     * Only the listener is checked here. iap is passed on unchanged, whether null or not.
     */
    public static void setPurchaseUpdateListener(GamebaseToastIap iap,
                                                  IapPurchaseUpdateListener listener) {
        // A null listener is only logged: nothing is registered and no error object is built.
        if (listener == null) {
            Logger.w("GamebaseToastIapNullChecker", "setPurchaseUpdateListener() failed : listener is null.");
            return;
        }

        // This is a static call on GamebaseToastIap that takes iap as its first argument, not a
        // call on the iap instance.
        GamebaseToastIap.setPurchaseUpdateListener(iap, listener);
    }

    public static void requestItemListPurchasable(GamebaseToastIap iap, Activity activity,
                                                  final GamebaseDataCallback<List<PurchasableItem>> callback) {
        // With no callback there is no channel for an error, so the request ends after a warning
        // log and the caller hears nothing.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListPurchasable() failed : callback is null");
            return;
        }

        // Argument failures use code 3 with an appended message. A null iap uses code 1 with no
        // message.
        if (activity == null) {
            // The appended text names the method and the failing argument, so callers can tell
            // checks apart even though several share INVALID_PARAMETER.
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestItemListPurchasable() failed : activity is null"));
            return;
        }

        // iap is checked last, so a null activity is reported as INVALID_PARAMETER even when iap
        // is also null.
        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        // Reached only when callback, activity and iap are all non-null. The remaining methods
        // follow the same order.
        iap.requestPurchasableItems(activity, callback);
    }

    public static void requestItemListAtIapConsole(GamebaseToastIap iap, Activity activity,
                                                   GamebaseDataCallback<List<PurchasableItem>> callback) {
        // Same checks and error codes as requestItemListPurchasable, but success forwards to
        // requestConsoleItems.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListAtIAPConsole() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestItemListAtIAPConsole() failed : activity is null"));
            return;
        }

        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        iap.requestConsoleItems(activity, callback);
    }

    /**
     * paymentOption is not checked and reaches iap as given, possibly null.
     */
    public static void requestPurchaseByProductId(GamebaseToastIap iap, Activity activity, String productId,
                                                  Map<String, Object> paymentOption,
                                                  GamebaseDataCallback<PurchasableReceipt> callback) {
        // Both purchase variants log and report under the name requestPurchase, so their messages
        // do not tell the two entry points apart.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestPurchase() failed : activity is null"));
            return;
        }

        // productId is checked for null before emptiness so equals() is never called on null. Only
        // the exact empty string is rejected, so a value like " " passes through.
        if (productId == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestPurchase() failed : productId is null"));
            return;
        }

        if (productId.equals("")) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestPurchase() failed : productId is empty"));
            return;
        }

        // The full order here is callback, activity, null id, empty id, then iap. For example, an
        // empty id with a null iap reports the empty-id error, not NOT_INITIALIZED.
        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        // The item sequence slot gets null and the product id slot gets productId.
        // requestPurchaseByItemSeq does the reverse, so each purchase names its item by exactly
        // one identifier.
        iap.requestPurchase(activity, null, productId, paymentOption, callback);
    }

    public static void requestPurchaseByItemSeq(GamebaseToastIap iap, Activity activity, long itemSeq,
                                                Map<String, Object> paymentOption,
                                                GamebaseDataCallback<PurchasableReceipt> callback) {
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestPurchase() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestPurchase() failed : activity is null"));
            return;
        }

        // itemSeq must be at least 1, so 0 and negatives are rejected before iap is checked.
        if (itemSeq < 1) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestPurchase() failed : itemSeq < 1"));
            return;
        }

        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        // itemSeq is boxed into the item sequence slot, and null goes in the product id slot.
        iap.requestPurchase(activity, itemSeq, null, paymentOption, callback);
    }

    public static void requestItemListOfNotConsumed(GamebaseToastIap iap, Activity activity,
                                                     final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // Same three checks as the listing methods above; success forwards to
        // requestNotConsumedPurchases.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestItemListOfNotConsumed() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestItemListOfNotConsumed() failed : activity is null"));
            return;
        }

        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        iap.requestNotConsumedPurchases(activity, callback);
    }

    public static void requestActivatedPurchases(GamebaseToastIap iap, Activity activity,
                                                  final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // Same three checks again; a null activity error here names requestActivatedPurchases in
        // its message.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestActivatedPurchases() failed : callback is null");
            return;
        }

        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.INVALID_PARAMETER, "requestActivatedPurchases() failed : activity is null"));
            return;
        }

        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        iap.requestActivatedPurchases(activity, callback);
    }

    public static void requestRetryTransaction(GamebaseToastIap iap, Activity activity,
                                                final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        // Retry takes no item identifier, so only callback, activity and iap are checked before
        // requestRetryTransaction runs.
        if (callback == null) {
            Logger.w("GamebaseToastIapNullChecker", "requestRetryTransaction() failed : callback is null");
            return;
        } 
        
        if (activity == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 
                    GamebaseError.INVALID_PARAMETER, "requestRetryTransaction() failed : activity is null"));
            return;
        }

        if (iap == null) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker",
                    GamebaseError.NOT_INITIALIZED));
            return;
        }

        iap.requestRetryTransaction(activity, callback);
    }
}
