/*
 * Creates purchase adapters by reflection from fixed class names, so the adapter class is looked
 * up at run time rather than linked at compile time. Both methods turn every failure into a
 * GamebaseProviderException: an exception from ReflectionUtil, a failed cast, or a null instance.
 * A returned value is therefore never null.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ReflectionUtil;
import com.pridalio.android.gamebase.base.GamebaseProviderException;

class PurchasableFactory {

    public static GamebaseToastPurchasable createToastPurchasable() throws GamebaseProviderException {
        GamebaseToastPurchasable purchasable = null;
        String className = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter";
        try {
            // The cast sits inside the try, so a class that exists but does not implement
            // GamebaseToastPurchasable also ends in the provider exception.
            purchasable = (GamebaseToastPurchasable) ReflectionUtil.createInstance(className);
        } catch (Exception e) {
            throw new GamebaseProviderException("Not supported ToastIap : ", e);
        }
        if (null == purchasable) {
            throw new GamebaseProviderException("Not supported ToastIap");
        }
        return purchasable;
    }

    @NonNull
    public static Purchasable createPurchasable(@NonNull String store) throws GamebaseProviderException {
        Purchasable purchasable = null;
        // The store code becomes part of the package name. For example, "GG" gives
        // com.pridalio.android.gamebase.purchase.GG.PurchaseIAPAdapter, so it must be a valid package
        // segment.
        String className = "com.pridalio.android.gamebase.purchase." + store + ".PurchaseIAPAdapter";
        try {
            purchasable = (Purchasable) ReflectionUtil.createInstance(className);
        } catch (Exception e) {
            throw new GamebaseProviderException("Not supported provider(" + store + ")", e);
        }
        if (null == purchasable) {
            throw new GamebaseProviderException("Not supported provider(" + store + ")");
        }
        return purchasable;
    }
}
