package com.pridalio.android.gamebase.purchase.gg;

/**
 * Marks the GG store as available: the purchase adapter looks this class up by name.
 */
public final class PurchaseGg {
}
