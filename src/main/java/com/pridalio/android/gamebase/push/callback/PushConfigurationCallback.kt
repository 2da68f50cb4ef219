package com.pridalio.android.gamebase.push.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration

/**
 * Delivers a push configuration result; pushConfiguration is never null, so check error to detect
 * failure.
 */
interface PushConfigurationCallback : PushListener {

    /**
     * Delivers a push configuration result.
     *
     * @param appKey Push app key
     * @param pushConfiguration [PushConfiguration]
     * @param error [GamebaseException] (if error occurred)
     */
    fun onResult(appKey: String?, pushConfiguration: PushConfiguration, error: GamebaseException?)
}
