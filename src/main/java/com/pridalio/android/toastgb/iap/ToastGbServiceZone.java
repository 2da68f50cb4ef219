package com.pridalio.android.toastgb.iap;

/**
 * Project Service zone
 */
public enum ToastGbServiceZone {
    /**
     * Sandbox Server
     */
    ALPHA,
    /**
     * QA Server
     */
    BETA,
    /**
     * Real Server
     */
    REAL,
}
