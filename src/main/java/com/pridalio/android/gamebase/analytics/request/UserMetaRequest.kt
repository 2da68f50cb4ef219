/*
 * Sends GameUserData.toMap as the setUserMeta userMetaData parameter. Empty optional fields are
 * omitted, and userLevel is always sent.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * 사용자 메타데이터를 보내는 요청메시지.
 */
internal class UserMetaRequest(
    gameUserData: GameUserData,
    baseInfo: RequestBaseInfo
) : BaseUserMetaRequest(baseInfo) {

    init {
        putParameter("userMetaData", gameUserData.toMap())
    }
}
