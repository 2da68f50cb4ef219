/*
 * Wraps one Toast push adapter, picked once at construction: the configured type if its adapter
 * class loads, else the first loadable type, else none. registerPush and queryPushConfiguration
 * first check that Gamebase is initialized, that an adapter exists and that a user is logged in.
 * On failure they report the error without calling the adapter; on success they forward the
 * adapter's asynchronous result. Register outcomes, success or failure, also go to each registered
 * listener that implements PushConfigurationCallback. Listeners live in a CopyOnWriteArraySet, so
 * adding or removing one while listeners are being notified does not disturb the pass.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseProviderException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.push.callback.PushConfigurationCallback
import com.pridalio.android.gamebase.push.callback.PushListener
import java.util.concurrent.CopyOnWriteArraySet

internal class ToastPushManager(activity: Activity, pushTypeByConfiguration: String, private val initSettings: GamebaseToastPushInitSettings) : AbstractLaunchingInfoListener() {

    private val TAG = "GamebaseToastPush"
    private val CLASS_NAME = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"

    private val listeners = CopyOnWriteArraySet<PushListener>()

    private var pushable: GamebaseToastPushable? = null

    /**
     * Recomputed by reflection on every read. A type constant "XYZ" counts as available when class
     * com.pridalio.android.gamebase.push.xyz.PushXyz can be loaded.
     */
    private val availablePushTypes: List<String>
        get() {
            val allTypes = Utility.getStringConstants(PushProvider.Type::class.java.name, true)
            val availableTypes = mutableListOf<String>()
            for (type in allTypes) {
                try {
                    val packagePostfix = type.lowercase()
                    val classPrefix = packagePostfix.capitalize()
                    Class.forName("com.pridalio.android.gamebase.push.$packagePostfix.Push$classPrefix")
                    availableTypes.add(type)
                } catch (ignored: ClassNotFoundException) {
                    // skip
                }

            }
            return availableTypes
        }

    init {
        Logger.d(TAG, "GamebaseToastPush.init($initSettings)")

        var pushType: String? = pushTypeByConfiguration

        // Each read of availablePushTypes repeats the reflective scan, so this fallback can scan
        // up to three times.
        if (!isAvailablePushType(pushType)) {
            pushType = if (availablePushTypes.isEmpty()) null else availablePushTypes[0]
        }

        // With no loadable type, pushType is null and !! throws a NullPointerException, which
        // lands in the RuntimeException branch and leaves pushable null. If creation succeeds but
        // initialize throws, pushable stays assigned.
        try {
            pushable = PushProvider.newToastPushable(pushType!!)
            pushable?.initialize(activity, initSettings)
        } catch (e: RuntimeException) {
            Logger.v(TAG, "This is not error : " + e.message)
        } catch (e: GamebaseProviderException) {
            Logger.v(TAG, "This is not error : " + e.message)
        } catch (e: Exception) {
            Logger.v(TAG, "This is not error : " + e.message)
        }

    }

    private fun isAvailablePushType(type: String?): Boolean {
        return availablePushTypes.contains(type)
    }

    private fun hasUserId(): Boolean {
        return !Gamebase.getUserID().isNullOrBlank()
    }

    /**
     * Checks run in a fixed order and the first failure is returned; null means every check
     * passed.
     */
    private fun validate(): GamebaseException? {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError(CLASS_NAME, GamebaseError.NOT_INITIALIZED)
        }

        if (pushable == null) {
            return GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 10, "Push adapter is not exist")
        }

        return if (!hasUserId()) {
            GamebaseError.newError(CLASS_NAME, GamebaseError.NOT_LOGGED_IN)
        } else null

    }

    fun registerPush(activity: Activity, pushConfiguration: PushConfiguration, callback: GamebaseCallback?) {
        Logger.d(TAG, "registerPush($pushConfiguration)")
        val error = validate()
        // The caller's callback and the listeners both receive the validation error, so listeners
        // also learn of failed attempts.
        if (!Gamebase.isSuccess(error)) {
            callback?.onCallback(error)
            notifyListeners(initSettings.appKey, pushConfiguration, error)
            return
        }

        // The adapter's result is passed unchanged to both the callback and the listeners.
        pushable?.registerToken(activity, pushConfiguration) { error ->
            callback?.onCallback(error)
            notifyListeners(initSettings.appKey, pushConfiguration, error)
        }
    }

    /**
     * Unlike registerPush, neither a failed check nor the query result is passed to listeners.
     */
    fun queryPushConfiguration(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        Logger.d(TAG, "queryPush()")
        val error = validate()
        if (!Gamebase.isSuccess(error)) {
            callback.onCallback(null, error)
            return
        }

        pushable?.queryTokenInfo(activity) { pushConfiguration, error -> callback.onCallback(pushConfiguration, error) }
    }

    fun addListener(l: PushListener) {
        listeners.add(l)
    }

    fun removeListener(l: PushListener) {
        listeners.remove(l)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * filterIsInstance builds a snapshot list, and a plain PushListener without
     * PushConfigurationCallback receives nothing from here.
     */
    private fun notifyListeners(appKey: String?, pushConfiguration: PushConfiguration, error: GamebaseException?) {
        val listeners = this.listeners.filterIsInstance<PushConfigurationCallback>()
        for (l in listeners) {
            l.onResult(appKey, pushConfiguration, error)
        }
    }

    /**
     * Launching info updates are ignored, so the adapter chosen at construction is never changed.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}
}
