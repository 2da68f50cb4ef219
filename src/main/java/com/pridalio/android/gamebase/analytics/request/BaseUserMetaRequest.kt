/*
 * Fixes the presence request's API id to setUserMeta, so each user-metadata request subclass only
 * adds its own userMetaData payload.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.purchase.request.PresenceRequest

/**
 * type=setUserMeta 기본정보
 */
internal open class BaseUserMetaRequest(
    baseInfo: RequestBaseInfo
) : PresenceRequest(
        apiId = SetUserMeta,
        baseInfo = baseInfo
    ) {
    companion object {
        private const val SetUserMeta = "setUserMeta"
    }
}
