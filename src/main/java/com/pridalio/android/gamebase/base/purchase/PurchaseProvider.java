/*
 * Gives the store code strings, plus a static entry point that builds the Toast IAP adapter
 * through PurchasableFactory and passes on its GamebaseProviderException.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.GamebaseProviderException;

public class PurchaseProvider {

    /**
     * Defines a Market Store code string
     */
    public static class StoreCode {
        public static final String ONESTORE = "ONESTORE";
        public static final String REDBEANCC = "REDBEANCC";
        /**
         * Google's code is the short "GG", not the store's name.
         */
        public static final String GOOGLE = "GG";
    }

    public static GamebaseToastPurchasable newToastPurchasable() throws GamebaseProviderException {
        return PurchasableFactory.createToastPurchasable();
    }
}
