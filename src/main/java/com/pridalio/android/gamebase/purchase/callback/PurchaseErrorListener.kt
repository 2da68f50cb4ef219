/*
 * Public purchase callback that receives an error along with a nullable app key, store code, item
 * sequence and product id.
 */
package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException

interface PurchaseErrorListener : PurchaseCallback {
    fun onPurchaseError(appKey: String?, storeCode: String?, itemSeq: Long?, productId: String?, error: GamebaseException?)
}
