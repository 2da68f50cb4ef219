/*
 * Connects the game base purchase interface to the ToastGbIap SDK. init builds an SDK
 * configuration from the game's settings, registers a shared purchase-update forwarder and starts
 * the SDK on the UI thread. The query and purchase methods then call ToastGbIap with listeners
 * that turn SDK results into PurchasableItem, PurchasableReceipt or GamebaseException. Before each
 * store call, any extra data saved for that store code through saveExtraDataCache is pushed to the
 * SDK. A purchase names its product by productId or by itemSeq; an itemSeq is resolved through a
 * cache filled by each successful product query, or else by a fresh query, and a flag allows only
 * one purchase at a time.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReleaseStage
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener
import com.pridalio.android.gamebase.base.purchase.data.toItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.convert.toGbIapPurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.convert.toPurchasableReceipt
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseUpdatedListener
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

@Keep
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    companion object {
        /**
         * Used as the error domain for every GamebaseError and GamebaseException built in this
         * class.
         */
        private val DOMAIN: String = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        private val TAG = "PurchaseIAPAdapter"

        // 구매 업데이트 통지 리스너
        internal val gbPurchaseUpdateListener = AtomicReference<IapPurchaseUpdateListener?>()

        // 구매 업데이트 중개자 [ToastGbIap] => [gbPurchaseUpdateListener]
        private object PurchaseUpdatedForwarder  : ToastGbIapPurchaseUpdatedListener {
            override fun onPurchaseUpdated(storeCode: String, purchaseResult: ToastGbIapPurchaseResult) {
                // An update is only forwarded while a listener is set, and one that arrives with
                // no listener is dropped. The listener lives in the companion, so every instance
                // shares it and the latest setPurchaseUpdateListener call on any instance decides
                // who receives updates.
                gbPurchaseUpdateListener.get()?.onPurchaseUpdated(storeCode, purchaseResult.toGbIapPurchaseResult())
            }
        }
        /**
         * Every init registers this one forwarder object with the SDK, so the SDK never holds a
         * listener that belongs to a particular instance.
         */
        private val toastPurchaseUpdateListener : ToastGbIapPurchaseUpdatedListener = PurchaseUpdatedForwarder
    }

    // (key: storeCode, value: extra map)
    private val cachedExtraData = hashMapOf<String, Map<String, Any>>()

    // 작업 중인 구매 request 결과가 오기전까지 중복 요청 방지용
    private val processingPurchase = AtomicBoolean(false)

    // product 조회시 서버로부터 받은 itemSeq와 productId 매핑하여 캐싱
    private val itemSeqMap = ConcurrentHashMap<Long, String?>()

    private fun isProcessingPurchase() = processingPurchase.get()
    private fun setProcessingPurchase(value: Boolean = true) = processingPurchase.set(value)

    // 어댑터 클래스가 존재하는 스토어만 사용 가능
    private fun isAvailableStore(storeName: String): Boolean {
        // The store list is rebuilt on every call, and init calls this once for each entry in
        // storeIdMap.
        val listedStore = Utility.getStringConstants(ToastGbStoreCode::class.java.name, true)
        val supportedStore = mutableListOf<String>()
        listedStore.forEach {
            try {
                // The adapter class name comes from the store code. For example, "ONGATE" becomes
                // "com.pridalio.android.gamebase.purchase.ongate.PurchaseOngate". Locale.US keeps the
                // lowercasing independent of the device locale.
                Class.forName("com.pridalio.android.gamebase.purchase.${it.lowercase(Locale.US)}.Purchase${it.lowercase(Locale.US).capitalize()}")
                supportedStore.add(it)
            } catch (e: ClassNotFoundException) {
                // A store code with no matching adapter class is skipped and so never counts as
                // supported.
                return@forEach
            }
        }

        // The match is exact and case-sensitive, so storeName must be spelled the same way as the
        // returned constant.
        return supportedStore.contains(storeName)
    }

    // 초기화
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration) {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // listener 등록
        ToastGbIap.setPurchaseUpdatedListener(toastPurchaseUpdateListener)

        // Application Context
        val context = gbIapConfiguration.activity.applicationContext

        // Configuration
        val zoneType = if (ReleaseStage.isAlpha(gbIapConfiguration.zoneType)) ToastGbServiceZone.ALPHA
        else if (ReleaseStage.isBeta(gbIapConfiguration.zoneType)) ToastGbServiceZone.BETA
        else ToastGbServiceZone.REAL

        // The builder is filled here on the calling thread and is only built inside the UI-thread
        // runnable below. The service zone is picked by testing alpha first and then beta, and any
        // other zoneType falls through to REAL.
        val configBuilder = ToastGbIapConfiguration.newBuilder(context)
                .setAppKey(gbIapConfiguration.appKey)
                .setServiceZone(zoneType)

        // configBuilder에 스토어 추가
        for ((key, value) in gbIapConfiguration.storeIdMap) {
            // storeIdMap entries for stores without an adapter class are skipped without any
            // message, so the SDK is never told about them.
            if (isAvailableStore(key)) {
                configBuilder.addStore(key)
                // Only ONGATE receives extra data: its storeIdMap value becomes the "AppID" entry.
                // Every other store is added by its code alone.
                when (key) {
                    // ONGATE는 AppID를 extra data로 전달
                    "ONGATE" -> configBuilder.setExtraData(key, hashMapOf<String, Any>("AppID" to value))
                }
            }
        }

        // UI 스레드에서 IAP 초기화
        gbIapConfiguration.activity.runOnUiThread(object : Runnable {
            override fun run() {
                Logger.v(TAG, "ToastGbIap.initialize()")

                // When init is called off the UI thread, it returns before this block runs, so
                // isInitialized can still be false right after init.
                try {
                    ToastGbIap.initialize(configBuilder.build())
                } catch (e: Exception) {
                    // Failures are only logged, and init reports nothing to its caller. An empty
                    // app key gets its own message because that cause is known, while any other
                    // exception is logged with its stack trace.
                    if (gbIapConfiguration.appKey.isEmpty()) {
                        Logger.e(TAG, "The app key of the IAP is empty. Activate '[Mobile Service] > [IAP]' from TOAST Console.")
                    } else {
                        e.printStackTrace()
                        Logger.e(TAG, "Exception from ToastGbIap.initialize() : ${e.message}")
                    }
                }
            }
        })

    }

    // Iap 초기화 여부를 반환한다.
    override fun isInitialized(): Boolean {
        return ToastGbIap.isInitialized()
    }
    
    // 구매 업데이트 리스너 등록
    override fun setPurchaseUpdateListener(updatedListener: IapPurchaseUpdateListener?) {
        Logger.d(TAG, "setPurchaseUpdateListener()")
        // A null argument detaches the current listener, after which purchase updates from the SDK
        // are dropped.
        gbPurchaseUpdateListener.set(updatedListener)
    }

    // 확장 데이터를 캐시한다.
    override fun saveExtraDataCache(storeCode: String, extras: Map<String, Any>) {
        // Extras are merged into what is already cached for the store, and new keys win. For
        // example, cached {a=1} plus extras {a=2, b=3} gives {a=2, b=3}. A store with no cached
        // entry just takes a copy of extras.
        Logger.d(TAG, "saveExtraDataCache($storeCode, $extras)")

        // add data
        cachedExtraData[storeCode] = if (cachedExtraData.containsKey(storeCode))
            ((cachedExtraData[storeCode]?.toMutableMap() ?: mutableMapOf())).apply {
                putAll(extras)
            } else extras.toMutableMap()
    }

    /**
     * Sends only when the store has cached data; a store with nothing cached sends nothing.
     */
    private fun setExtraData(storeCode: String, dataMap: Map<String, Map<String, Any>>) {
        if (dataMap.containsKey(storeCode)) {
            ToastGbIap.setExtraData(storeCode, dataMap[storeCode])
        }
    }

    /*
    * 구매가능한 상품 정보 조회(일반 상품, 구독 상품)
    */
    override fun requestProductDetails(activity: Activity,
                                       storeCode: String,
                                       callback: (productDetails: List<PurchasableItem>?,
                                                  subsProductDetails: List<PurchasableItem>?,
                                                  error: GamebaseException?) -> Unit) {
        // Extra data is pushed before the query. The result arrives later through the listener,
        // which also refreshes itemSeqMap on success.
        Logger.d(TAG, "requestProductDetails($storeCode)")

        // send extra data
        setExtraData(storeCode, cachedExtraData)

        // listener
        val listener = object : ToastGbIapProductDetailsResponseListener {
            override fun onProductDetailsResponse(status: String, iapResult: ToastGbIapResult, productDetails: MutableList<ToastGbIapProduct>?, subsProductDetails: MutableList<ToastGbIapProduct>?) {
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $status, $productDetails, $subsProductDetails")

                    // 아이템위치(itemSeq) 값으로 상품 정보를 조회할 수 있도록 캐싱한다.
                    itemSeqMap.clear()
                    // The map is cleared before it is refilled, so it holds only the latest
                    // successful result. Normal and subscription products are both mapped, and a
                    // later entry with the same itemSeq overwrites an earlier one.
                    productDetails?.forEach {
                        itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                    }
                    subsProductDetails?.forEach {
                        itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                    }

                    val itemDetails = productDetails?.map { it.toPurchasableItem() }
                    val subsItemDetails = subsProductDetails?.map { it.toPurchasableItem() }
                    // A null error means success even when the SDK returned null lists; the lists
                    // are passed on as null rather than empty.
                    callback(itemDetails, subsItemDetails, null)
                } else {
                    // On failure itemSeqMap is left as the previous successful query filled it.
                    val error = iapResult.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $error")
                    callback(null, null, error)
                }
            }
        }

        // call
        ToastGbIap.requestProductDetails(activity, storeCode, listener)
    }

    // 구매가능한 productid를 요청하는 private method
    private fun requestProductId(activity: Activity,
                                 storeCode: String,
                                 itemSeq: Long?,
                                 productId: String?,
                                 itemSeqMap: Map<Long, String?>,
                                 callback: (valProductId: String?, error: GamebaseException?) -> Unit) {
        // The product id is resolved in a fixed order: a given productId, then a check that
        // itemSeq is valid, then the itemSeq cache, then a fresh product query.
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq, $productId)")

        // productId가 존재하면 리턴
        if (productId.isNullOrBlank().not()) {
            // A non-blank productId wins even when itemSeq is also given, and it is not checked
            // against the store's product list.
            callback(productId, null)
            return
        }

        // productId가 존재하지 않는 경우(itemSeq가 0일경우도 포함) => product 가져오기 => callback
        if (itemSeq == null || itemSeq < 1L) {
            // For example, a null productId with itemSeq 0 fails here with INVALID_PARAMETER and
            // makes no SDK call.
            callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "productId == isNullOrBlank(), itemSeq < 1"))
            return
        }

        // cache 먼저 확인
        itemSeqMap[itemSeq]?.let {
            // A cache hit answers at once, so the callback runs before requestProductId returns.
            callback(it, null)
            return
        }

        // cache 없는 경우에는, product 리스트를 받아오며 갱신
        requestProductDetails(activity, storeCode) { productDetails, subsProductDetails, error ->
            if (error == null) {
                // The refreshed normal product list is searched by itemSeq. A match whose
                // marketItemId is null falls through to the subscription search below.
                productDetails?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId?.let {
                    callback(it, null)

                    return@requestProductDetails
                } ?: run {
                    // An itemSeq found only among subscription products is rejected with
                    // INVALID_PARAMETER, and the message carries that product's market id.
                    subsProductDetails?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId?.let {
                        val msg = "PurchaseIAPAdapter.requestProductId() failed invalidProduct : " + it
                        Logger.e(TAG, msg)
                        callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, msg))
                        return@requestProductDetails
                    } ?: run {
                        // The itemSeq matched no product in either list.
                        val msg = "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                        Logger.e(TAG, msg)
                        callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, msg))
                        return@requestProductDetails
                    }
                }
            } else {
                // The product query error is passed on unchanged.
                Logger.e(TAG, "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $error")
                callback(null, error)
                return@requestProductDetails
            }
        }
    }

    // 구매하기
    override fun purchase(activity: Activity,
                          storeCode: String,
                          itemSeq: Long?,
                          productId: String?,
                          additionalInfo: Map<String, Any>?,
                          callback: (receipt: PurchasableReceipt?, error: GamebaseException?) -> Unit) {
        Logger.d(TAG, "purchase($storeCode, ${itemSeq ?: productId})")

        // 중복 호출 종료
        if (isProcessingPurchase()) {
            // A second purchase started while one is pending is rejected with code 4003. The flag
            // is left set, because the first purchase still owns it.
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        } else {
            // The flag is set before the product lookup, so it also covers the asynchronous
            // product query that requestProductId may start.
            setProcessingPurchase()
        }

        // 구매할 productId 조회
        requestProductId(activity, storeCode, itemSeq, productId, itemSeqMap) { valProductId, error ->
            if (error == null) {
                // valProductId가 비어 있으면 실패 처리
                if (valProductId.isNullOrBlank()) {
                    // A lookup that reports no error but gives a blank id is also a failure. The
                    // flag is cleared before the callback so the next purchase can start.
                    setProcessingPurchase(false)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : valProductId.isNullOrBlank")
                    callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "purchase.onPurchaseResponse() is failed : valProductId.isNullOrBlank"))
                    return@requestProductId
                }

                // params 준비
                val params = ToastGbIapPurchaseFlowParams.newBuilder()
                    .setProductId(valProductId)
                    .build()

                // Extra data is sent just before the purchase. It is read from the cache as it
                // stands at this point, which may include entries saved after purchase was called.
                try {
                    // send extra data
                    setExtraData(storeCode, cachedExtraData)

                    // buy
                    ToastGbIap.purchase(activity, storeCode, params, object : ToastGbIapPurchaseResponseListener {
                        override fun onPurchaseResponse(status: String, iapResult: ToastGbIapResult, purchase: ToastGbIapPurchase?) {
                            // The flag is cleared before the callback runs, so the callback itself
                            // may start another purchase.
                            setProcessingPurchase(false)

                            if (iapResult.isSuccess) {
                                Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $status, $purchase")
                                // A success with a null purchase reports a null receipt together
                                // with a null error.
                                callback(purchase?.toPurchasableReceipt(), null)
                            } else {
                                val exception = iapResult.toGamebaseException(DOMAIN)
                                Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $exception")
                                callback(null, exception)
                            }
                        }
                    })
                } catch (e: ToastGbInProgressException) {
                    // A purchase already in progress inside the SDK is reported with the same code
                    // 4003 as the local duplicate check, with the SDK exception attached as the
                    // cause.
                    setProcessingPurchase(false)
                    callback(null, GamebaseError.newError(DOMAIN, 4003, e))
                } catch (e: Exception) {
                    // Any other failure to start the purchase ends it too, so the flag is freed.
                    setProcessingPurchase(false)
                    callback(null, GamebaseError.newError(DOMAIN, 4201, e))
                }
            } else {
                // A failed product lookup frees the flag and passes on the lookup's own error.
                setProcessingPurchase(false)
                callback(null, error)
            }
        }
    }

    /*
     소진형(consumable)상품 구매 목록 조회.
     */
    override fun requestConsumablePurchases(activity: Activity,
                                            storeCode: String,
                                            callback: (purchases: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit) {
        // Works like requestActivatedPurchases but asks the SDK for consumable purchases. Cached
        // extra data is pushed first, and each SDK purchase is converted to a PurchasableReceipt.
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        // send extra data
        setExtraData(storeCode, cachedExtraData)

        // listener
        val listener = object : ToastGbIapPurchasesResponseListener {
            override fun onPurchasesResponse(status: String, iapResult: ToastGbIapResult, purchases: MutableList<ToastGbIapPurchase>?) {
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $status, $purchases")
                    // A null list from the SDK gives null purchases with a null error, not an
                    // empty list.
                    callback(purchases?.map { it.toPurchasableReceipt() }, null)
                } else {
                    val error = iapResult.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        }

        // call
        ToastGbIap.requestConsumablePurchases(activity, storeCode, listener)
    }

    /*
    활성화 중인(소진되지 않는) 구매 목록 조회
     */
    override fun requestActivatedPurchases(activity: Activity,
                                           storeCode: String,
                                           callback: (purchases: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit) {
        // Follows the same steps as requestConsumablePurchases: push extra data, query, then
        // convert each purchase, or convert the failed result to a GamebaseException.
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        // send extra data
        setExtraData(storeCode, cachedExtraData)

        // listener
        val listener = object : ToastGbIapPurchasesResponseListener {
            override fun onPurchasesResponse(status: String, iapResult: ToastGbIapResult, purchases: MutableList<ToastGbIapPurchase>?) {
                if (iapResult.isSuccess) {
                    Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $status, $purchases")
                    callback(purchases?.map { it.toPurchasableReceipt() }, null)
                } else {
                    // A failed query returns only the error, with the purchase list set to null.
                    val error = iapResult.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $error")
                    callback(null, error)
                }
            }
        }

        // call
        ToastGbIap.requestActivatedPurchases(activity, storeCode, listener)
    }
}
