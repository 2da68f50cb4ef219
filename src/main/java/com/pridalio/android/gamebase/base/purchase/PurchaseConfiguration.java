package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings given to a store adapter's initializePurchase.
 */
public class PurchaseConfiguration extends ValueObject {
}
