package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * What the purchase module is set up with: the IAP app key and the store ids from launching,
 * the store in use and the zone.
 */
data class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String
)
