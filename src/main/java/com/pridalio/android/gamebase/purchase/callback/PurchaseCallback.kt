package com.pridalio.android.gamebase.purchase.callback

/**
 * Common parent of the purchase callbacks.
 */
interface PurchaseCallback
