package com.pridalio.android.gamebase.base.purchase.data

/**
 * Reports purchase updates. Each result is tagged with the store it belongs to.
 */
fun interface IapPurchaseUpdateListener {
    /**
     * @param storeCode The store code for which this purchase result is valid.
     * @param purchaseResult contains the result of the query
     */
    fun onPurchaseUpdated(storeCode: String, purchaseResult: IapPurchaseResult)
}
