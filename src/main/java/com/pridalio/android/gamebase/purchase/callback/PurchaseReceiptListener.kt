package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * The store code and receipt are both non-null, so an implementation needs no null checks before
 * using them.
 */
interface PurchaseReceiptListener : PurchaseCallback {
    fun onReceipt(
        storeCode: String,
        receipt: PurchasableReceipt
    )
}
