/*
 * An internal callback that receives each server push as a ServerPushData object.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * Hears every server push, before the game's receivers.
 */
interface ServerPushListener {
    fun onServerPushData(serverPushData: ServerPushData)
}
