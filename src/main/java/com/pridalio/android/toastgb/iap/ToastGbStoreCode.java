package com.pridalio.android.toastgb.iap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * IAP store code
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ToastGbStoreCode {
    /**
     * Google Play Store.
     * The value is "GG".
     */
    String GOOGLE_PLAY_STORE = "GG";
    /**
     * One Store.
     * The value is "ONESTORE".
     */
    String ONE_STORE = "ONESTORE";
    /**
     * Ongate Store.
     * The value is "ONGATE".
     */
    String ONGATE = "ONGATE";
    /**
     * RedBean IAP Store.
     * The value is "REDBEANCC".
     */
    String REDBEAN_CC = "REDBEANCC";
}
