package com.pridalio.android.gamebase.purchase.onestore;

/**
 * Marks the ONESTORE store as available: the purchase adapter looks this class up by name.
 */
public final class PurchaseOnestore {
}
