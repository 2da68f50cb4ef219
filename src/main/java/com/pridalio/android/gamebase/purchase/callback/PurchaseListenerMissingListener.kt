package com.pridalio.android.gamebase.purchase.callback

/**
 * This takes no arguments. The call itself is the only signal that a purchase update arrived while
 * no purchase update listener was registered.
 */
internal interface PurchaseListenerMissingListener : PurchaseCallback {
    fun onPurchaseListenerMissing()
}
