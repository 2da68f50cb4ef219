/*
 * Base for presence API requests. It passes the API id and RequestBaseInfo values to
 * RetryableRequest, then adds the userId and appId parameters that every subclass sends.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.response.RetryableRequest

/**
 * presence API 요청의 기본 클래스.
 */
internal open class PresenceRequest(
    apiId: String,
    baseInfo: RequestBaseInfo
) : RetryableRequest(
        "presence",
        apiId,
        baseInfo.serverApiVersion,
        baseInfo.appId,
        baseInfo.extraId,
        5
    ) {

    init {
        val userId: String? = baseInfo.userId
        val appId = baseInfo.appId
        // userId is sent only when it is set and non-empty, while appId is always sent.
        if (userId.isNullOrEmpty() == false) {
        	putParameter("userId", userId)
        }
        putParameter("appId", appId)
    }

    companion object
}
