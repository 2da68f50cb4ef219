/*
 * Sealed base for the loaders that turn a target into localized string text. It adds wrappers that
 * run loadString on a one-shot background thread with a three-second limit, or wrap its text in a
 * LocalizedStringsResult. Only subclasses in this module and package can extend it.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

sealed class StringLoader : StringSource {
    abstract override fun loadString(context: Context, target: String): String?

    fun loadStringWithTimeout(context: Context, target: String): String? {
        // A new executor per call, shut down in finally; shutdown stops no running task, and
        // cancel(true) only interrupts it.
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(
            Callable {
                loadString(context, target)
            }
        )

        return try {
            // Waits at most 3000 ms. A timeout, an interruption or an exception from loadString
            // each give null.
            future.get(
                network_timeout,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            future.cancel(true)
            null
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Runs on the calling thread. Null text gives FAIL with an empty container; other text is
     * parsed as JSON into SUCCESS.
     */
    fun loadResult(context: Context, target: String): LocalizedStringsResult {
        return loadString(context, target)?.let {
            LocalizedStringsResult
                .success(it)
        } ?: LocalizedStringsResult
            .failure(raw = null)
    }

    fun loadResultWithTimeout(
        context: Context,
        target: String
    ): LocalizedStringsResult {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(
            Callable {
                loadResult(context, target)
            }
        )

        // Each catch returns FAIL carrying the caught exception. ExecutionException wraps whatever
        // loadResult threw.
        return try {
            future.get(
                network_timeout,
                TimeUnit.MILLISECONDS
            )
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failure(raw = null, exception = e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failure(raw = null, exception = e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failure(raw = null, exception = e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failure(raw = null, exception = e)
        } finally {
            executor.shutdown()
        }
    }

    companion object {
        /**
         * 1000 × 3 = 3000 ms, used by both timeout wrappers.
         */
        private const val network_timeout = 1000L * 3
    }
}
