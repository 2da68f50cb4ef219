/*
 * Adapter that plugs the TOAST Push SDK into Gamebase's push interface for the one push type given
 * at construction. initialize only picks the service zone, keeps a configuration builder and
 * enables the FCM listener component. The SDK itself is initialized at the start of every
 * registerToken, unregisterToken and queryTokenInfo call from that builder, so initialize must run
 * first, or each of those calls reports error 5999. The token operations answer through their
 * callbacks, and they turn SDK PushResult failures into GamebaseException code 5101, wrapping the
 * SDK's own code and message.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReleaseStage
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.push.fcm.PushFCMListener
import com.pridalio.android.push.PushResult
import com.pridalio.android.push.ToastPushConfiguration

@Keep
@Suppress("ObjectLiteralToLambda")
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {
    /**
     * Log tag and also the suffix of DOMAIN, so renaming it changes the error domain that callers
     * see.
     */
    val TAG = "PushAdapter"

    /**
     * Domain of every GamebaseException this adapter creates itself, here
     * "com.pridalio.android.gamebase.toastpush.PushAdapter".
     */
    private val DOMAIN = "com.pridalio.android.gamebase.toastpush." + TAG
    /**
     * Domain of the inner exception that carries the raw PushResult code from the SDK.
     */
    private val DOMAIN_TOASTPUSH = "TOAST Push SDK"

    /**
     * Set only by initialize and read by every token operation. While it is null, build() is
     * skipped and those operations fail with "configuration is null".
     */
    private var toastConfigBuilder: ToastPushConfiguration.Builder? = null

    // -------------------------------------------------------------------------------------------------------------
    // GamebaseToastPushable
    // -------------------------------------------------------------------------------------------------------------
    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings) {
        Logger.d(TAG, "initialize(${gamebasePushInitSettings.appKey})")

        // The zone type is checked for alpha, then beta; any other value, unknown ones included,
        // selects the REAL zone.
        val serviceZone = if (ReleaseStage.isAlpha(gamebasePushInitSettings.zoneType)) {
            ServiceZone.ALPHA
        } else if (ReleaseStage.isBeta(gamebasePushInitSettings.zoneType)) {
            ServiceZone.BETA
        } else {
            ServiceZone.REAL
        }
        // Only the builder is kept, with the app key and zone fixed now. The configuration is
        // built later, at each token operation, so registerToken can still add a language.
        toastConfigBuilder = ToastPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)
            .setServiceZone(serviceZone)

        // The game layer's receiver, off in the manifest, takes the push messages from now on.
        activity.packageManager.setComponentEnabledSetting(
            ComponentName(activity, PushFCMListener::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Returns null when the SDK was initialized, or a 5999 error naming the missing input, so
     * callers can stop before calling into the SDK.
     */
    private fun initializeToastPush(pushType: String?, configuration: ToastPushConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")

        if (pushType == null || configuration == null) {
            // A non-null pushType means the configuration was the missing one. Because every
            // caller passes the non-null constructor value, only "configuration is null" can come
            // out here.
            var reason = pushType?.let { "configuration is null" } ?: "pushType is null"
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 5999, reason)
        }
        // Runs again before each token operation, each time with a freshly built configuration.
        com.pridalio.android.push.ToastPush.initialize(pushType, configuration)
        return null
    }

    /**
     * Turns a failed PushResult into code 5101 under DOMAIN, wrapping an inner exception that
     * holds the SDK code, a readable name and the SDK message.
     */
    private fun PushResult.toGamebaseException(): GamebaseException {
        val errorCode = code
        // Known codes get a name, and unknown ones get an empty prefix. For example, code 104 with
        // message "timeout" gives "API_SERVER_ERROR(104) : timeout", while code 200 gives "(200) :
        // timeout".
        val errorMessage = when (errorCode) {
            0                                                                   -> "OK"
            100                                                                 -> "NOT_INITIALIZE"
            101                                                                 -> "PROVIDER_SDK_ERROR"
            102                                                                 -> "USER_ID_NOT_REGISTERED"
            103                                                                 -> "UNSUPPORTED_PUSH_TYPE"
            104                                                                 -> "API_SERVER_ERROR"
            105                                                                 -> "TOKEN_NOT_REGISTERED"
            else                                                                -> ""
        } + "($errorCode) : $message"

        // The SDK's cause, when present, becomes the inner exception's cause; otherwise the inner
        // exception is built without one.
        return cause?.let {
            GamebaseError.newError(
                DOMAIN, 5101,
                GamebaseException(DOMAIN_TOASTPUSH, errorCode, errorMessage, it)
            )
        } ?: GamebaseError.newError(
            DOMAIN, 5101,
            GamebaseException(DOMAIN_TOASTPUSH, errorCode, errorMessage)
        )
    }

    /**
     * Applies the display language, initializes the SDK, then registers the token with the consent
     * flags. The callback gets null on success, or an error from initialization, from the SDK
     * result, or from an exception thrown while starting registration.
     */
    override fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, callback: (GamebaseException?) -> Unit) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        // A null language leaves the builder's language setting untouched.
        pushConfiguration.displayLanguageCode?.let {
            toastConfigBuilder?.setLanguage(it)
        }

        // 0. ToastPush.initialize()
        var e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        // An initialization error is reported before the SDK's registerToken is ever called.
        if(e != null) {
            Logger.w(TAG, "registerToken failed : $e")
            callback(e)
            return
        }

        // 1. ToastPush.registerToken()
        val pushEnabled = pushConfiguration.pushEnabled
        val adAgree = pushConfiguration.adAgreement
        val adAgreeAtNight = pushConfiguration.adAgreementNight

        Logger.v(TAG, "ToastPush.registerToken($pushEnabled, $adAgree, $adAgreeAtNight)")
        // Notification consent and daytime and night-time advertising consent travel to the SDK as
        // one agreement object.
        val agreement = com.pridalio.android.push.ToastPushAgreement
            .newBuilder(pushEnabled)
            .setAllowAdvertisements(adAgree)
            .setAllowNightAdvertisements(adAgreeAtNight)
            .build()

        // Only exceptions thrown synchronously by this call are caught here; failures reported
        // later arrive through onRegister instead.
        try{
            com.pridalio.android.push.ToastPush.registerToken(activity, agreement, object : com.pridalio.android.push.RegisterTokenCallback {
                override fun onRegister(pushResult: PushResult, registrationId: String?) {
                    // The registration id is only logged and not passed on; success is signalled
                    // by a null error.
                    if (pushResult.isSuccess) {
                        Logger.d(TAG, "registerToken.onRegister() is succeeded : $registrationId")
                        callback(null)
                    } else {
                        // PushResult ->    GamebaseException
                        val e: GamebaseException = pushResult.toGamebaseException()
                        Logger.w(TAG, "registerToken.onRegister() is failed : $e")
                        callback(e)
                    }
                }
            })
        } catch(ex: Exception) {
            // Wrapped as 5101 with "Unexpected Exception" appended and the thrown exception
            // attached.
            val e: GamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, 5101, "Unexpected Exception", ex)
            Logger.w(TAG, "registerToken.onRegister() is failed : $e")
            callback(e)
        }

    }

    /**
     * Same initialize-then-call order as registerToken. On success the callback receives the
     * registration id and no error; on any failure it receives a null id and the error.
     */
    override fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        // 0. ToastPush.initialize()
        var e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if(e != null) {
            Logger.w(TAG, "unregisterToken failed : $e")
            callback(null, e)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")
        com.pridalio.android.push.ToastPush.unregisterToken(activity, object : com.pridalio.android.push.UnregisterTokenCallback {
            override fun onUnregister(pushResult: PushResult, registrationId: String?) {
                // The registration id is passed exactly as the SDK reports it, so it may still be
                // null on success.
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $registrationId")
                    callback(registrationId, null)
                } else {
                    // PushResult ->    GamebaseException
                    val e: GamebaseException = pushResult.toGamebaseException()
                    Logger.w(TAG, "unregisterToken.onUnregister() is failed : $e")
                    callback(null, e)
                }
            }
        })
    }

    /**
     * Reads the SDK's current token settings back as a PushConfiguration made of notification
     * consent, advertising consent, night advertising consent and language, in that constructor
     * order.
     */
    override fun queryTokenInfo(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryTokenInfo()")

        // 0. ToastPush.initialize()
        var e = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if(e != null) {
            Logger.w(TAG, "queryTokenInfo failed : $e")
            callback(null, e)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        com.pridalio.android.push.ToastPush.queryTokenInfo(activity, object : com.pridalio.android.push.QueryTokenInfoCallback {
            override fun onQuery(pushResult: PushResult, tokenInfo: com.pridalio.android.push.TokenInfo?) {
                // Success alone is not enough; a success without tokenInfo is treated as a failure
                // below.
                if (pushResult.isSuccess && tokenInfo != null) {
                    Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                    // com.pridalio.android.push.TokenInfo   ->    PushConfiguration
                    val pushConfiguration = PushConfiguration(
                        tokenInfo.agreement.allowNotifications(),
                        tokenInfo.agreement.allowAdvertisements(),
                        tokenInfo.agreement.allowNightAdvertisements(),
                        tokenInfo.language
                    )
                    callback(pushConfiguration, null)
                } else {
                    // Separates an SDK success that carried no data, reported as 5101 with an
                    // appended message, from an SDK failure, which is converted from the
                    // PushResult.
                    if(pushResult.isSuccess) {
                        val e: GamebaseException = GamebaseError.newErrorWithAppendMessage(
                            DOMAIN, 5101,
                            "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                        )
                        Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                        callback(null, e)
                        return
                    } else {
                        // PushResult ->    GamebaseException
                        val e: GamebaseException = pushResult.toGamebaseException()
                        Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $e")
                        callback(null, e)
                    }
                }
            }
        })
    }
}
