/*
 * Public purchase callback that gets a non-null store code and receipt, the same shape as
 * PurchaseReceiptListener.
 */
package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface RestoreReceiptListener : PurchaseCallback {
    fun onReceipt(
        storeCode: String,
        receipt: PurchasableReceipt
    )
}
