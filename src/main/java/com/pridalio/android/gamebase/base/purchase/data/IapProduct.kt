package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

data class IapProduct(
    val productId: String, // Toast Store 마켓 아이템 ID
    val productName: String?, // Toast Store 상품 이름.
    val productType: String, // Toast Store 상품 타입
    val isActive: Boolean, // 상품의 활성화 여부
    val price: Float, // 상품의 결제금액
    val currency: String?, // 통화 코드
    val localizedPrice: String?, // 상점 내에 표시될 가격
    val productSeq: String // Toast 상품 시퀀스
) : ValueObject() {

    /**
     * itemSeq is -1 when productSeq is not a plain number; productId becomes marketItemId.
     */
    fun toPurchasableItem(): PurchasableItem {
        val item = PurchasableItem()
        item.itemSeq = productSeq.toItemSeq()
        item.price = price
        item.currency = currency
        item.itemName = productName
        item.marketItemId = productId
        item.productType = productType
        item.localizedPrice = localizedPrice
        item.isActive = isActive
        return item
    }

}
