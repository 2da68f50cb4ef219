package com.pridalio.android.gamebase.internal.listeners

/**
 * Registers with the heartbeat; the kinds of events it hears come from its subtypes.
 */
interface HeartbeatListener
