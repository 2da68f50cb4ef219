package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * The outcome of one initialize, told to the internal listeners.
 */
data class GamebaseCoreDataInitializeResult(
    val configuration: GamebaseConfiguration,
    val launchingInfo: LaunchingInfo?,
    val gbException: GamebaseException?
)
