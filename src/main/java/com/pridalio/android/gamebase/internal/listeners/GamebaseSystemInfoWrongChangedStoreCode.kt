package com.pridalio.android.gamebase.internal.listeners

/**
 * A store code was refused: the current code stays.
 */
data class GamebaseSystemInfoWrongChangedStoreCode(val currStoreCode: String?, val newStoreCode: String)
