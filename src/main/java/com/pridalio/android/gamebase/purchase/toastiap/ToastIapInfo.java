/*
 * Holds one fixed version string, inlined into callers as a compile-time constant.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

public class ToastIapInfo {
    public static final String VERSION = "2.8.0";
}
