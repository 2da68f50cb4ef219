/*
 * Internal purchase callback with a single no-argument hook, onFinish, carrying no result.
 */
package com.pridalio.android.gamebase.purchase.callback

internal interface FinishListener : PurchaseCallback {
    fun onFinish()
}
