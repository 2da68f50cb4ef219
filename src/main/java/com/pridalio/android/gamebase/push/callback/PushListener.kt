package com.pridalio.android.gamebase.push.callback

/**
 * Anything that listens to the push module's results.
 */
interface PushListener
