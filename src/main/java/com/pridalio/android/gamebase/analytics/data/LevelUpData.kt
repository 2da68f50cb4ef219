package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.log.Logger

/**
 * 레벨업 데이타 정보.
 * userLevel 기본 데이타는 제공하고 나머지는 프로젝트마다 다른것이므로, 기본으로 제공하는 것만 프로젝트에 맞게 참고하여 데이타를 구성해 주면 된다.
 */
class LevelUpData(
    var userLevel: Int,
    var levelUpTime: Long
) {
    init {
        // A negative time is only logged, and the object is still built and used as given.
        if (levelUpTime < 0) {
            Logger.w(TAG, "levelUpTime should be positive value.")
        }
    }

    fun toMap(): Map<String, Any> = mapOf(
        "userLevel" to userLevel,
        "levelUp" to levelUpTime
    )

    override fun toString() = "${toMap()}"

    companion object {
        private const val TAG = "LevelUpData"
    }
}
