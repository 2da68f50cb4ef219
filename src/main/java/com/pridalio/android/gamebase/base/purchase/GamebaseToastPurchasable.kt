package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.data.IapPurchaseUpdateListener

/**
 * Toast Store가 지켜야 하는 인터페이스
 */
@Keep
interface GamebaseToastPurchasable {
    /**
     * Toast Store Purchasable 사용시 반드시 거쳐야 하는 초기화 부분을 담당한다.
     *
     * @param gbIapConfiguration 초기화를 위한 설정값을 포함하는 Configuration
     */
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration)

    /**
     * [GamebaseToastIapConfiguration]을 통한 init()이 이미 호출되어 정상적으로 초기화 했는지 체크한다.
     *
     * @return 정상적으로 초기화 되어 있다면 true, 아니면 false
     */
    fun isInitialized(): Boolean

    /**
     * 인/앱 결제 상품 목록 조회를 요청한다.
     *
     * @param activity     결제용 Activity
     * @param storeCode    스토어 코드
     * @param callback     요청 결과를 전달 받을 callback
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (validResultList: List<PurchasableItem>?, invalidResultList: List<PurchasableItem>?, error: GamebaseException?) -> Unit
    )

    /**
     * 인/앱 결제를 요청한다.
     *
     * @param activity                결제용 Activity
     * @param storeCode               스토어 코드
     * @param itemSeq                 상품 아이템 시퀀스
     * @param productId               상품 ID
     * @param additionalInfo          추가 정보 Map
     * @param callback                결제 요청 결과를 전달 받을 callback
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long?,
        productId: String?,
        additionalInfo: Map<String, Any>?,
        callback: (result: PurchasableReceipt?, error: GamebaseException?) -> Unit
    )

    /**
     * 사용자의 미확인 인/앱 결제 소모성 상품 목록을 조회한다.
     *
     * @param activity     결제용 Activity
     * @param storeCode    스토어 코드
     * @param callback     요청 결과를 전달 받을 callback
     */
    fun requestConsumablePurchases(
        activity: Activity,
        storeCode: String,
        callback: (purchasedItems: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit
    )

    /**
     * 사용자의 미확인 인/앱 결제 구독 상품 목록을 조회한다.
     *
     * @param activity     결제용 Activity
     * @param storeCode    스토어 코드
     * @param callback     요청 결과를 전달 받을 callback
     */
    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (purchasedItems: List<PurchasableReceipt>?, error: GamebaseException?) -> Unit
    )

    /**
     * 관리를 위해 구매 정보와 관련한 캐시를 저장한다.
     *
     * @param storeCode    스토어 코드
     * @param extras       저장할 정보. 스토어별로 다른 형식이다.
     */
    fun saveExtraDataCache(storeCode: String, extras: Map<String, Any>)

    /**
     * 인/앱결제
     * 모든 Toast Store가 [IapPurchaseUpdateListener] 의 구현체를 등록 할 수 있도록 하기 위한 함수
     *
     * @param updatedListener IapPurchaseUpdateListener callback
     */
    fun setPurchaseUpdateListener(updatedListener: IapPurchaseUpdateListener?)
}
