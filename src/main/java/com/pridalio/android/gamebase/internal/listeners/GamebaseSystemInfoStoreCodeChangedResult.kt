package com.pridalio.android.gamebase.internal.listeners

/**
 * The store code was changed.
 */
data class GamebaseSystemInfoStoreCodeChangedResult(val prevStoreCode: String?, val newStoreCode: String)
