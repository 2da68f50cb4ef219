/*
 * Holds a result code, message and optional cause with no purchase attached, for calls that only
 * report an outcome.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapResult(
    override val code: Int,
    override val message: String,
    override val cause: Throwable?
) : ValueObject(), IapResultBase
