package com.pridalio.android.gamebase.purchase.ongate;

/**
 * Marks the ONGATE store as available: the purchase adapter looks this class up by name.
 */
public final class PurchaseOngate {
}
