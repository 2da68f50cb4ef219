/*
 * Holds a result code, message and optional cause together with the purchase they concern, and
 * exposes the first three through IapResultBase.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapPurchaseResult(
    override val code: Int,
    override val message: String,
    override val cause: Throwable?,
    val purchase: IapPurchase?
) : ValueObject(), IapResultBase {
    /**
     * Copies code, message and cause from an IapResult, so a plain result can be attached to a
     * non-null purchase.
     */
    constructor(iapResult: IapResult, purchase: IapPurchase) : this(
        code = iapResult.code,
        message = iapResult.message,
        cause = iapResult.cause,
        purchase = purchase)
}
