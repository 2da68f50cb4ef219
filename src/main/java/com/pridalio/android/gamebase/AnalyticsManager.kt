/*
 * Sends analytics events (user metadata, level-ups and purchase completions) as requests over a
 * GamebaseWebSocket, each carrying a shared RequestBaseInfo. initialize builds that base info, and
 * onTokenResult later writes the user id, access token and provider into it. setGameUserData and
 * setLevelUpData build up one cached GameUserData, guarded by userDataSet, which later requests
 * carry with them. Calls must run in order: initialize, then a token result, then sends; before
 * that, senders report NOT_INITIALIZED or NOT_LOGGED_IN to their callback. Responses pass through
 * ForwardingCallback to ResultCallback subclasses that only log failures.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analytics.request.LevelUpRequest
import com.pridalio.android.gamebase.analytics.request.RequestBaseInfo
import com.pridalio.android.gamebase.analytics.request.UserMetaRequest
import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.init.InitStep
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.callback.PurchaseReceiptListener
import com.pridalio.android.gamebase.purchase.callback.RestoreReceiptListener
import com.pridalio.android.gamebase.purchase.request.CompletePurchaseRequest
import com.pridalio.android.gamebase.response.ApiResponse
import com.pridalio.android.gamebase.response.HeartbeatCallback
import com.pridalio.android.gamebase.response.RetryableRequest

import java.util.concurrent.atomic.AtomicBoolean

class AnalyticsManager(
    gamebaseWebSocket: GamebaseWebSocket
) : AbstractLaunchingInfoListener(),
        TokenLoginCallback,
        PurchaseReceiptListener,
        RestoreReceiptListener {
    /**
     * 서버 공통 정보
     */
    private lateinit var baseInfo:RequestBaseInfo
    /**
     * 유저정보.
     */
    private var gameUserData: GameUserData? = null
    /**
     * GamebaseWebSocket
     */
    private val webSocket: GamebaseWebSocket = gamebaseWebSocket
    /**
     * Manager initialized?
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Manager has user data?
     */
    private val userDataSet = AtomicBoolean(false)
    /**
     * Result Callback for Analytics Features
     */
    @JvmField val userDataCallback: ResultCallback = UserDataResultCallback()
    @JvmField val levelUpCallback: ResultCallback = LevelUpResultCallback()
    /**
     * Receives results both for direct completePurchase calls and for receipts delivered through
     * onReceipt.
     */
    @JvmField val purchaseCallback: ResultCallback = PurchaseResultCallback()
    
    /**
     * 초기화가 된 후, 요청에 필요한 정보를 저장한다.
     * @param configuration SDK 초기화에 필요한 정보를 보관하는 객체
     */
    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion

        // A repeat call only logs; baseInfo is still rebuilt below, replacing the object that
        // login fields were written into.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d("GamebaseAnalytics", "GamebaseAnalytics was already initialized. Initialize again.")
        }

        baseInfo = RequestBaseInfo(appId, appVersion, serverApiVersion)
    }

    fun setGameUserData(userData: GameUserData) {
        Logger.d("GamebaseAnalytics", "setGameUserData called.")

        // This check must come before any baseInfo read, because reading the lateinit baseInfo
        // before initialize throws UninitializedPropertyAccessException.
        if (!initialized.get()) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            userDataCallback.onResult(null, error)
            return
        }
        // Only null counts as logged out here; an empty user id passes this check.
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            userDataCallback.onResult(null, error)
            return
        }

        // Merging first makes the request carry everything set so far, and it leaves gameUserData
        // non-null, which the !! on the next line relies on.
        mergeGameUserData(userData)

        val data = UserMetaRequest(gameUserData!!, baseInfo)
        sendRequest(data, userDataCallback)
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d("GamebaseAnalytics", "setLevelUpData called.")

        if (!initialized.get()) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            levelUpCallback.onResult(null, error)
            return
        }
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            levelUpCallback.onResult(null, error)
            return
        }

        // As with setGameUserData, this leaves gameUserData set before the !! below.
        applyLevelUpData(levelUpData)

        val data = LevelUpRequest(levelUpData, gameUserData!!, baseInfo)
        sendRequest(data, levelUpCallback)
    }

    fun completePurchase(storeCode: String, paymentSeq: String) {
        Logger.d("GamebaseAnalytics", "completePurchase called.($storeCode)")

        if (!initialized.get()) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            purchaseCallback.onResult(null, error)
            return
        }
        if (baseInfo.userId == null) {
            val error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            purchaseCallback.onResult(null, error)
            return
        }

        // gameUserData is passed as it is and may be null if no user or level data has been set
        // since login.
        val data = CompletePurchaseRequest(paymentSeq, gameUserData, baseInfo)
        sendRequest(data, purchaseCallback)
    }

    private fun sendRequest(
        request: RetryableRequest,
        callback: HeartbeatCallback
    ) {
        // The wrapper forwards each response unchanged to the given callback.
        webSocket.request(request, ForwardingCallback(callback))
    }

    private fun mergeGameUserData(userData: GameUserData) {
        // getAndSet both tests and marks the flag. With a first call passing A, A itself becomes
        // the cache; a second call passing B then runs A.mergeWith(B).
        if (!userDataSet.getAndSet(true)) {
            gameUserData = userData
            return
        }

        gameUserData!!.mergeWith(userData)
    }

    private fun applyLevelUpData(data: LevelUpData) {
        if (!userDataSet.getAndSet(true)) {
            // A first level-up with no earlier user data seeds the cache with only the level.
            gameUserData = GameUserData(data.userLevel)
            return
        }

        // Later level-ups overwrite just the level and keep the other merged fields.
        gameUserData!!.userLevel = data.userLevel
    }

    override fun onTokenResult(authToken: AuthToken, provider: String?) {
        // A token that arrives before initialize is dropped and is not applied later.
        if (!initialized.get()) {
            return
        }

        // A different user logged in: drop the previous user's data
        if (!baseInfo.userId.isNullOrEmpty() &&
                authToken.userId != baseInfo.userId) {
            // Only a change from one non-empty id to another clears the cache. For example, "a"
            // then "b" clears it, but null then "b" keeps data set before login.
            gameUserData = null
            userDataSet.set(false)
        }

        baseInfo.userId = authToken.userId
        // The access token is stored as extraId, and the provider, possibly null, as sessionId.
        baseInfo.extraId = authToken.accessToken
        baseInfo.sessionId = provider
    }

    override fun onReceipt(storeCode: String, purchaseReceipt: PurchasableReceipt) {
        // storeCode is used only in the log line; the request is keyed by paymentSeq.
        completePurchase(storeCode, purchaseReceipt.paymentSeq)
    }

    /**
     * Launching info does not affect analytics requests.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Do nothing
    }

    /**
     * Drops the step argument, so local precondition errors, which have no step, share the same
     * handler.
     */
    abstract class ResultCallback: HeartbeatCallback {
        override fun onResponse(step: InitStep, response: ApiResponse?, exception: GamebaseException?) {
            onResult(response, exception)
        }

        /**
         * Local precondition failures call this with a null response and an error; server replies
         * may carry a response, an exception, or both.
         */
        abstract fun onResult(response: ApiResponse?, exception: GamebaseException?)
    }

    companion object {
        /**
         * Analytics Result Callback
         */
        class UserDataResultCallback: ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                // The two checks are independent, so a call with both an exception and an
                // unsuccessful response logs both.
                if (exception != null) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
                    Logger.w("GamebaseAnalytics", exception.toString())
                }

                if (response != null && !response.isSuccessful) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSetGameUserData is failed.")
                    Logger.w("GamebaseAnalytics", response.resultMessage)
                }
            }
        }

        class LevelUpResultCallback: ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                logLevelUpResult(response, exception)
            }

            /**
             * Public, so it can be called directly with a result, not only through onResult.
             */
            fun logLevelUpResult(response: ApiResponse?, exception: GamebaseException?) {
                if (exception != null) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
                    Logger.w("GamebaseAnalytics", exception.toString())
                }

                if (response != null && !response.isSuccessful) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSetLevelUpData is failed.")
                    Logger.w("GamebaseAnalytics", response.resultMessage)
                }
            }
        }

        class PurchaseResultCallback: ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                logPurchaseResult(response, exception)
            }

            /**
             * Same pattern as the other result callbacks, with purchase-specific messages.
             */
            fun logPurchaseResult(response: ApiResponse?, exception: GamebaseException?) {
                if (exception != null) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
                    Logger.w("GamebaseAnalytics", exception.toString())
                }

                if (response != null && !response.isSuccessful) {
                    Logger.w("GamebaseAnalytics", "RequestCompleteSendPurchaseComplete is failed.")
                    Logger.w("GamebaseAnalytics", response.resultMessage)
                }
            }
        }

        /**
         * Because callback is nullable, a null target silently drops the response; the manager
         * passes its non-null result callbacks here.
         */
        private class ForwardingCallback(
            private val callback: HeartbeatCallback?
        ): HeartbeatCallback {
            override fun onResponse(step: InitStep, response: ApiResponse?, exception: GamebaseException?) {
                callback?.onResponse(step, response, exception)
            }
        }
    }
}
