/*
 * Pairs a store code with a single purchase, which may be null.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

data class IapPurchaseResponse(
    val storeCode: String,
    val purchase: IapPurchase?
) : ValueObject()
