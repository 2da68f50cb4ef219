/*
 * Main-thread coroutine scope with a replaceable Job, so every coroutine it launched can be
 * cancelled at once.
 */
package com.pridalio.android.gamebase.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class GamebaseCoroutineScope : CoroutineScope {
    private var job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Cancels first, then swaps the Job; the getter re-reads job, so later launches attach to the
     * new one.
     */
    fun resetJob() {
        job.cancel()
        job = Job()
    }
}
