package com.pridalio.android.gamebase.purchase.callback

/**
 * This carries no result data. The call itself is the only signal that the purchase update
 * listener was set before a user logged in.
 */
internal interface LoginRequiredListener : PurchaseCallback {
    fun onLoginRequired()
}
