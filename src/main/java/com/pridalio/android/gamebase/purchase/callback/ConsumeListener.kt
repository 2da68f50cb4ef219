/*
 * Internal purchase callback with a single no-argument hook, onConsume, and nothing else.
 */
package com.pridalio.android.gamebase.purchase.callback

internal interface ConsumeListener : PurchaseCallback {
    fun onConsume()
}
