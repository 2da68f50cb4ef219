package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Both lists are nullable, so callers must handle null as well as empty.
 */
data class IapProductDetailsResponse(
    val storeCode: String, // 스토어 코드
    val products: List<IapProduct>?, // Product 리스트
    val invalidProducts: List<IapProduct>? // 실패한 Product 리스트
) : ValueObject()
