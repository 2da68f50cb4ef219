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
     * @param requestId Request id
     * @param pushConfiguration [PushConfiguration]
     * @param error [GamebaseException] (if error occurred)
     */
    fun onResult(requestId: String?, pushConfiguration: PushConfiguration, error: GamebaseException?)
}
