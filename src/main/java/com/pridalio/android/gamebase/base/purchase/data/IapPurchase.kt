package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * 인/앱 결제 Purchase 객체
 */
data class IapPurchase(
    val paymentId: String?,/* 결제 영수증 고유 번호*/
    val paymentSequence: String,/* 결제 영수증 순번*/
    val originalPaymentId: String?,/* 최초 결제 영수증 고유 번호 Nullable*/
    val productId: String,/* 상품 아이디*/
    val productType: String,/* 상품 유형*/
    val userId: String,/* 사용자 아이디*/
    val price: Float,/* 가격*/
    val priceCurrencyCode: String,/* 통화코드*/
    val accessToken: String?,/* 결제 토큰 Nullable*/
    val purchaseTime: Long,/* 결제 시각*/
    val expiryTime: Long,/* 만료 시각*/
    val productSequence: String,/* Toast 상품 시퀀스*/
    val developerPayload: String?,/* 개발사 페이로드 Nullable*/
    val gamebasePayload: String?,/* 게임베이스 페이로드 Nullable*/
    val purchaseType: String? /* 구매 유형 Nullable*/
) : ValueObject() {

    /**
     * Produces a new receipt on every call; itemSeq falls back to -1 when productSequence is not
     * numeric.
     */
    fun toPurchasableReceipt(): PurchasableReceipt {
        val receipt = PurchasableReceipt()
        receipt.itemSeq = productSequence.toItemSeq()
        receipt.price = price
        receipt.currency = priceCurrencyCode
        receipt.paymentSeq = paymentSequence
        receipt.purchaseToken = accessToken
        receipt.marketItemId = productId
        receipt.productType = productType
        receipt.paymentId = paymentId
        receipt.originalPaymentId = originalPaymentId
        // The receipt payload is the developer payload; gamebasePayload and purchaseType are not
        // carried over.
        receipt.payload = developerPayload
        receipt.purchaseTime = purchaseTime
        receipt.expiryTime = expiryTime
        receipt.userId = userId
        return receipt
    }

}
