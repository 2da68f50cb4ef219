/*
 * Launches a block in a new CoroutineScope built over the environment instance's coroutine
 * context, so the job takes that context's dispatcher and becomes a child of any Job it carries.
 */
package com.pridalio.android.gamebase.internal

import com.pridalio.android.gamebase.GamebaseEnvironment
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun launchInCoreScope(
    name: String?,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // A null or empty name adds nothing, so the coroutine keeps whatever name the environment
    // context already has.
    val context = if (name.isNullOrEmpty()) {
        EmptyCoroutineContext
    } else {
        CoroutineName(name)
    }

    return CoroutineScope(
        GamebaseEnvironment.getInstance().coroutineContext
    ).launch(
        context = context,
        block = block
    )
}
