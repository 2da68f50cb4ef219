/*
 * Sends a setUserMeta request after a level-up, carrying the game user fields merged with the
 * level-up values.
 */
package com.pridalio.android.gamebase.analytics.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData

/**
 * level up 완료시 보내는 요청 메시지.
 */
internal class LevelUpRequest(
    levelUpData: LevelUpData,
    gameUserData: GameUserData,
    baseInfo: RequestBaseInfo
) : BaseUserMetaRequest(baseInfo) {

    init {
        val levelUpMap = buildUserMetaData(levelUpData = levelUpData, gameUserData = gameUserData)
        putParameter("userMetaData", levelUpMap)
    }

    /**
     * The level-up value replaces the userLevel that toMap put in. For example, user level 3 with
     * LevelUpData(5, 1000) yields userLevel=5 plus levelUpTime=1000.
     */
    private fun buildUserMetaData(
        levelUpData: LevelUpData,
        gameUserData: GameUserData
    ) = gameUserData.toMap().apply {
        put("userLevel", levelUpData.userLevel)
        put("levelUpTime", levelUpData.levelUpTime)
    }
}
