package com.pridalio.android.gamebase.base.push

/**
 * What the push adapter is set up with: the push app key from launching and the zone.
 */
data class GamebaseToastPushInitSettings(val appKey: String, val zoneType: String)
