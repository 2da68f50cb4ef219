package com.pridalio.android.gamebase.analytics.data

/**
 * 사용자 게임 데이타 정보.
 *
 * userLevel 기본 데이타는 제공하고 나머지는 프로젝트마다 다른것이므로,
 * 기본으로 제공하는 것만 프로젝트에 맞게 참고하여 데이타를 구성해 주면 된다.
 */
class GameUserData(
    @JvmField
    var userLevel: Int
) {
    /**
     * 채널링 정보
     */
    @JvmField
    var channelId: String? = null

    /**
     * 현재 플레이 하는 캐릭터 아이디
     */
    @JvmField
    var characterId: String? = null

    /**
     * 현재 플레이 하는 케릭터의 클래스  아이디
     */
    @JvmField
    var classId: String? = null

    /**
     * userLevel is always present. Each optional field is added only when it is neither null nor
     * empty. A new mutable map is returned on every call, so callers may add keys.
     */
    fun toMap(): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>(
            "userLevel" to userLevel
        )
        if (channelId.isNullOrEmpty() == false) {
            map["channelId"] = channelId!!
        }
        if (characterId.isNullOrEmpty() == false) {
            map["characterId"] = characterId!!
        }
        if (classId.isNullOrEmpty() == false) {
            map["classId"] = classId!!
        }
        return map
    }

    /**
     * GameUserData 기본정보값을 병합합니다.
     * @param userData GameUserData
     */
    fun mergeWith(userData: GameUserData) {
        // userLevel is always overwritten. An optional field is only replaced by a non-empty
        // incoming value, so a merge can never clear a field once it is set.
        userLevel = userData.userLevel
        if (userData.channelId.isNullOrEmpty() == false) {
            channelId = userData.channelId
        }
        if (userData.characterId.isNullOrEmpty() == false) {
            characterId = userData.characterId
        }
        if (userData.classId.isNullOrEmpty() == false) {
            classId = userData.classId
        }
    }
}
