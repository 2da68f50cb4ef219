/*
 * Builds the presence-server "completePurchase" request. On top of PresenceRequest's common
 * headers and parameters, it adds the payment sequence as "paySeq" and adds the user metadata map
 * only when one is given.
 */
package com.pridalio.android.gamebase.purchase.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.request.RequestBaseInfo

@Suppress("FunctionName")
internal class CompletePurchaseRequest(paymentSequence: String, userMetaData: GameUserData?, baseInfo: RequestBaseInfo) :
    PresenceRequest("completePurchase", baseInfo) {
    init {
        if (userMetaData != null) {
            putParameter("userMetaData", userMetaData.toMap())
        }
        putParameter("paySeq", paymentSequence)
    }

    companion object
}
