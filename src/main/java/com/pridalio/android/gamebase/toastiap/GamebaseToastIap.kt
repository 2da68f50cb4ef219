/*
 * Wraps a store purchase provider in Gamebase-style asynchronous requests. Each public request
 * launches a coroutine in the core scope and calls checkPreconditions, which forces isReady to
 * prepare the PurchaseManager again; only after that does it forward to the purchasable with the
 * current storeCode. Token results update the logged-in flag, prepare again and cache a UserID per
 * mapped store. Purchase results go out to registered PurchaseCallback listeners, sorted by
 * sub-interface, before the caller's own callback runs. Promotion updates from the purchasable go
 * to an update listener set through the companion; when none is set, FinishListener listeners are
 * notified instead.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseProviderException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.internal.launchInCoreScope
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.purchase.PurchaseManager
import com.pridalio.android.gamebase.purchase.callback.ConsumeListener
import com.pridalio.android.gamebase.purchase.callback.FinishListener
import com.pridalio.android.gamebase.purchase.callback.PurchaseCallback
import com.pridalio.android.gamebase.purchase.callback.PurchaseErrorListener
import com.pridalio.android.gamebase.purchase.callback.PurchaseReceiptListener
import kotlinx.coroutines.cancel
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Acts as a launching-info, token-login and system-info listener, so outside events can change its
 * login state, cached user data and storeCode between requests.
 */
class GamebaseToastIap(
    activity: Activity,
    private val configuration: GamebaseToastIapConfiguration
) : AbstractLaunchingInfoListener(), TokenLoginCallback, SystemInfoListener {
    /**
     * Holds the initialized, logged-in and update-listener-registered flags that isReady and
     * checkPreconditions read; every request in this class shares this one instance.
     */
    private val purchaseManager = PurchaseManager()
    /**
     * Being a set, it ignores a listener that is added twice. Dispatch loops walk a snapshot, so a
     * listener may add or remove listeners while being notified.
     */
    private val listeners = CopyOnWriteArraySet<PurchaseCallback>()

    /**
     * Starts from the configuration and is replaced by onSystemInfoChanged. Each request reads it
     * when it runs, not when the instance was built.
     */
    var storeCode: String = configuration.storeCode

    private var updateListener: IapPurchaseUpdateListener? = null

    /**
     * Registered with the purchasable at construction. It forwards each update first and then, if
     * no update listener is set, logs a warning and notifies FinishListener listeners.
     */
    private val internalUpdateListener = IapPurchaseUpdateListener { storeCode, result ->
        Logger.d(TAG, "onPurchaseUpdated($storeCode, $result)")
        updateListener?.onPurchaseUpdated(storeCode, result)

        if (updateListener == null) {
            Logger.w(
                TAG,
                "You did not register 'PurchaseUpdatedListener' even though promotion payment was proceeded! StoreCode: $storeCode Result: $result"
            )
            firePurchaseListenerMissing()
        }
    }

    /**
     * Stays null when provider creation throws; every later use goes through a safe call, so those
     * calls then do nothing.
     */
    private var purchasable: GamebaseToastPurchasable? = null

    init {
        Logger.d(TAG, "GamebaseToastIap.init($configuration)")

        try {
            purchasable = PurchaseProvider.newToastPurchasable()
            purchasable?.setPurchaseUpdateListener(internalUpdateListener)
            // Reached only if creating the provider and registering the update listener both
            // succeed; a GamebaseProviderException skips this and is swallowed.
            purchaseManager.setInitialized(true)
        } catch (ignore: GamebaseProviderException) {
        }
    }

    /**
     * Maps an identity provider code to a store code, e.g. "ONGATE" gives "ongame"; any other code
     * gives null.
     */
    private fun toStoreCode(idPCode: String) = when (idPCode) {
        "ONGATE" -> "ongame"
        "REDBEANCC" -> "redbean_cc"
        else -> null
    }

    override fun onTokenResult(
        authToken: AuthToken,
        idPCode: String?
    ) {
        // Runs asynchronously: it sets the logged-in flag from the current user ID, prepares
        // without forcing, then caches user data.
        launchInCoreScope("onAuthTokenUpdate") {
            purchaseManager.setLoggedIn(hasUserId())

            isReady()

            // Only keys with a mapped store code are cached. For example, key "REDBEANCC" gives
            // "redbean_cc", and when idPCode is null or "redbean_cc" the map {"UserID" to the
            // provider user ID for "redbean_cc"} is saved under "REDBEANCC". A null idPCode
            // refreshes every mapped key.
            configuration.storeIdMap.forEach { (key, _) ->
                val storeCode = toStoreCode(key)
                if (storeCode != null) {
                    if (idPCode == null || idPCode == storeCode) {
                        purchasable?.saveExtraDataCache(
                            key,
                            hashMapOf(
                                "UserID" to Gamebase.getAuthProviderUserID(storeCode)
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Of all the data types that can arrive here, only a store code change result is acted on.
     */
    override fun <T> onSystemInfoChanged(data: T) {
        if (data is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = data.newStoreCode
        }
    }

    /**
     * 결제모듈 초기화를 합니다.
     */
    internal suspend fun isReady(force: Boolean = false): Boolean {
        // Forwards the force flag to prepare and reports readiness only through the manager's
        // initialized flag afterwards.
        purchaseManager.prepare(purchasable, configuration, force)
        return purchaseManager.isInitialized()
    }

    /**
     * 결제 진행 전 로그인/초기화 상태를 검증합니다.
     */
    internal suspend fun checkPreconditions(purchaseManager: PurchaseManager): GamebaseException? {
        // Always forces a fresh prepare. If the manager is still not ready, a missing login is
        // reported before a missing initialization. Null is returned when ready. The parameter
        // shadows the field of the same name, and every caller here passes that field.
        if (!isReady(true)) {
            return if (!purchaseManager.isLoggedIn()) {
                Logger.w(TAG, "Not logged in.")
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", GamebaseError.NOT_LOGGED_IN)
            } else {
                Logger.w(TAG, "not initialized!")
                GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", GamebaseError.NOT_INITIALIZED)
            }
        }

        return null
    }

    /**
     * [PurchaseCallback] 을 등록합니다.
     */
    fun addListener(listener: PurchaseCallback) {
        listeners.add(listener)
    }

    /**
     * [PurchaseCallback] 을 해제합니다.
     */
    fun removeListener(listener: PurchaseCallback) {
        listeners.remove(listener)
    }

    /**
     * 모든 [PurchaseCallback] 을 깨끗하게 치워줍니다.
     */
    fun clearListeners() {
        listeners.clear()
    }

    /**
     * Receipt listeners hear only of a successful result that has a receipt. Error listeners are
     * called for every result, successes included, with the result code as given.
     */
    private fun dispatchPurchaseResult(
        appKey: String?,
        storeCode: String,
        itemSeq: Long?,
        productId: String?,
        receipt: PurchasableReceipt?,
        resultCode: GamebaseException?
    ) {
        if (Gamebase.isSuccess(resultCode)) {
            for (listener in listeners.filterIsInstance<PurchaseReceiptListener>()) {
                receipt?.let { listener.onReceipt(storeCode, it) }
            }
        }

        for (listener in listeners.filterIsInstance<PurchaseErrorListener>()) {
            listener.onPurchaseError(
                appKey,
                storeCode,
                itemSeq,
                productId,
                resultCode
            )
        }
    }

    /**
     * Notifies every registered listener that implements ConsumeListener.
     */
    private fun fireLoginRequired() {
        for (listener in listeners.filterIsInstance<ConsumeListener>()) {
            listener.onConsume()
        }
    }

    /**
     * Notifies every registered listener that implements FinishListener; called only from the
     * internal update listener.
     */
    private fun firePurchaseListenerMissing() {
        for (listener in listeners.filterIsInstance<FinishListener>()) {
            listener.onFinish()
        }
    }

    /**
     * 결제 가능한 항목들을 요청합니다.
     */
    fun requestPurchasableItems(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ) = launchInCoreScope("requestItemListPurchasable") {
        // When the check fails, the caller gets null data with the error, and the coroutine is
        // cancelled and returned from.
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            callback.onCallback(null, resultCode)
            // cancel only marks the job cancelled; without the return, the non-suspending code
            // below would still run and forward the request.
            cancel()
            return@launchInCoreScope
        }

        purchasable?.requestProductDetails(activity, storeCode) { products, _, exception ->
            callback.onCallback(products, exception)
        }
    }

    /**
     * 외부 결제 콘솔을 통해 항목을 요청합니다.
     */
    fun requestConsoleItems(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ) = launchInCoreScope("requestItemListAtIAPConsole") {
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            callback.onCallback(null, resultCode)
            cancel()
            return@launchInCoreScope
        }

        // Products and subscriptions are merged into a set, so items that compare equal appear
        // once, and a null list is skipped. The caller therefore always gets a list, possibly
        // empty, along with the exception.
        purchasable?.requestProductDetails(
            activity,
            storeCode
        ) { products, subscriptions, exception ->
            val list: MutableSet<PurchasableItem> = mutableSetOf()

            products?.let {
                list.addAll(it)
            }

            subscriptions?.let {
                list.addAll(it)
            }

            callback.onCallback(list.toList(), exception)
        }
    }

    /**
     * 항목에 대한 결제를 요청합니다.
     */
    fun requestPurchase(
        activity: Activity,
        itemSeq: Long?,
        productId: String?,
        additionalInfo: Map<String, Any>?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ) = launchInCoreScope("requestPurchase") {
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            // 결제 요청이 실패한 경우에는 callback 만 동작합니다
            callback.onCallback(null, resultCode)
            cancel()
            return@launchInCoreScope
        }

        // In this callback, storeCode is read when the result arrives, so a store code change
        // during the purchase shows in both the listeners and the callback. Listeners are notified
        // before the caller's callback.
        purchasable?.purchase(
            activity,
            storeCode,
            itemSeq,
            productId,
            additionalInfo
        ) { purchase, exception ->
            dispatchPurchaseResult(
                configuration.appKey,
                storeCode,
                itemSeq,
                productId,
                purchase,
                exception
            )
            callback.onCallback(purchase, exception)
        }
    }

    /**
     * 결제이력 중 소비되지 않은 결제들을 요청합니다.
     */
    fun requestNotConsumedPurchases(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) = launchInCoreScope("requestItemListOfNotConsumed") {
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            callback.onCallback(null, resultCode)
            cancel()
            return@launchInCoreScope
        }

        purchasable?.requestConsumablePurchases(activity, storeCode) { receipts, exception ->
            callback.onCallback(receipts, exception)
        }
    }

    /**
     * 활성화된 결제이력들을 요청합니다.
     */
    fun requestActivatedPurchases(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) = launchInCoreScope("requestActivatedPurchases") {
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            callback.onCallback(null, resultCode)
            cancel()
            return@launchInCoreScope
        }

        purchasable?.requestActivatedPurchases(activity, storeCode) { products, exception ->
            callback.onCallback(products, exception)
        }
    }

    /**
     * 아직 결제되지 않은 항목 재처리 요청입니다.
     */
    fun requestRetryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) = launchInCoreScope("requestRetryTransaction") {
        val resultCode = checkPreconditions(purchaseManager)
        if (!Gamebase.isSuccess(resultCode)) {
            callback.onCallback(null, resultCode)
            cancel()
            return@launchInCoreScope
        }

        // No transaction is retried here; an empty result is reported.
        val result = PurchasableRetryTransactionResult().also {
            it.successList = emptyList()
            it.failList = emptyList()
        }

        callback.onCallback(result, null)
    }

    companion object {
        private const val TAG = "GamebaseToastIap"

        /**
         * 결제 업데이트 리스너를 등록합니다.
         */
        @JvmStatic
        fun setPurchaseUpdateListener(
            gamebaseToastIap: GamebaseToastIap?,
            updateListener: IapPurchaseUpdateListener
        ) {
            // A null instance makes this a no-op. Otherwise the listener and the registered flag
            // are set, and preparation is started without waiting for it.
            gamebaseToastIap?.also {
                it.updateListener = updateListener
                it.purchaseManager.setPurchaseUpdateListenerRegistered(true)

                launchInCoreScope("setPurchaseUpdateListener") {
                    it.isReady()
                }

                // This check runs at once, not after the launched preparation; with no user ID,
                // ConsumeListener listeners are notified.
                if (!hasUserId()) {
                    Logger.w(TAG, "It is recommended that the 'setPurchaseUpdateListener' function be called after login.")
                    it.fireLoginRequired()
                }
            }
        }

        private fun hasUserId(): Boolean {
            // A user ID that is null, empty or only whitespace counts as not logged in.
            return !Gamebase.getUserID().isNullOrBlank()
        }
    }
}
