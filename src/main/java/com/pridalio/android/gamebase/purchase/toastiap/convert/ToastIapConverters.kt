/*
 * Extension functions that turn the TOAST Gamebase IAP SDK's product, purchase and result objects
 * into Gamebase's own types. Products and purchases are copied field by field into IapProduct and
 * IapPurchase. The PurchasableItem and PurchasableReceipt forms are built from those copies rather
 * than directly, so a new field needs adding in one place only. Purchase results convert their
 * nested purchase the same way, and SDK error results become GamebaseException values under a
 * domain chosen by the caller.
 */
package com.pridalio.android.gamebase.purchase.toastiap.convert

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.IapProduct
import com.pridalio.android.gamebase.base.purchase.data.IapPurchase
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult

/**
 * Every field keeps its name.
 */
internal fun ToastGbIapProduct.toIapProduct(): IapProduct {
    return IapProduct(
        productId = productId,
        productName = productName,
        productType = productType,
        isActive = isActive,
        price = price,
        currency = currency,
        localizedPrice = localizedPrice,
        productSeq = productSeq
    )
}

/**
 * Two-step conversion: the PurchasableItem comes from IapProduct's own converter, so it reflects
 * whatever that mapping keeps or drops.
 */
internal fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem = toIapProduct().toPurchasableItem()

internal fun ToastGbIapPurchase.toIapPurchase(): IapPurchase {
    return IapPurchase(
        paymentId = paymentId,
        paymentSequence = paymentSequence,
        originalPaymentId = originalPaymentId,
        productId = productId,
        productType = productType,
        userId = userId,
        price = price,
        priceCurrencyCode = priceCurrencyCode,
        accessToken = accessToken,
        purchaseTime = purchaseTime,
        expiryTime = expiryTime,
        developerPayload = developerPayload,
        gamebasePayload = gamebasePayload,
        productSequence = productSequence,
        purchaseType = purchaseType
    )
}

/**
 * Two-step conversion through IapPurchase, so the receipt depends on that class's own receipt
 * mapping.
 */
internal fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt = toIapPurchase().toPurchasableReceipt()

/**
 * A result without a purchase yields an IapPurchaseResult whose purchase is null.
 */
internal fun ToastGbIapPurchaseResult.toGbIapPurchaseResult(): IapPurchaseResult {
    return IapPurchaseResult(
        code = code,
        message = message,
        cause = cause,
        purchase = purchase?.toIapPurchase()
    )
}

// TOAST Gamebase In-App Purchase SDK의 결제 결과를 Gamebase 오류로 변환합니다.
internal fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException = GamebaseError.newError(
    domain, when (code) {
        // SDK code 1 becomes Gamebase code 4002, 60001 becomes 4004, and every other code becomes
        // 4201. The SDK's code, message and cause are kept in the wrapped exception under the
        // domain "ToastGbIap".
        1           -> 4002
        60001       -> 4004
        else        -> 4201
    }, GamebaseException("ToastGbIap", code, message, cause)
)
