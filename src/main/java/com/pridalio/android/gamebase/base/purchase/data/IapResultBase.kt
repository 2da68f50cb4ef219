/*
 * Declares the code, message and nullable cause that IapResult and IapPurchaseResult both
 * implement.
 */
package com.pridalio.android.gamebase.base.purchase.data

interface IapResultBase {
    val code: Int
    val message: String
    val cause: Throwable?
}
