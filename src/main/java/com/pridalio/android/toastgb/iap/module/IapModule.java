package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;

/**
 * IAP 개별 모듈
 */
public interface IapModule {
    /**
     * IAP 모듈이 초기화되었는지 여부 확인
     *
     * @return isInitialized IAP 모듈 초기화 여부
     */
    boolean isInitialized();

    /**
     * 콘솔 로그 레벨 설정
     *
     * @param debugMode 디버그 로그 활성화 여부
     */
    void setDebugMode(boolean debugMode);

    /**
     * 인앱결제 설정 정보 초기화
     * 개별 모듈의 IAP 서비스 설정에서 사용할 필수 정보를 초기화하는 API
     *
     * <pre>
     * <span style="color: red">주의사항</span>
     *  - UI Thread에서 실행해야 함
     * </pre>
     */
    @UiThread
    void initialize();

    /**
     * IAP 모듈 접근 종료 및 사용 중인 자원 반환 API
     *
     * <pre>
     * <span style="color: red">주의사항</span>
     *  - UI Thread에서 실행해야 함
     * </pre>
     */
    @UiThread
    void dispose();

    /**
     * 모듈의 스토어 코드
     *
     * @return 모듈의 스토어 코드
     */
    @NonNull
    String getStoreCode();

    /**
     * IAP 구매 상태를 클라이언트가 사용자별로 구분하기 위해 사용할 유저 ID를 설정
     *
     * @param userId 유저 ID
     */
    void setUserId(@Nullable String userId);

    /**
     * 구매 발생 시 처리하기 위해 {@link ToastGbIapPurchasesUpdatedListener}를 등록
     *
     * @param listener 결제 성공 후 처리할 구매 정보 업데이트 리스너
     */
    void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener);

    /**
     * 사용 가능한 상품 정보 조회
     *
     * @param activity 현재 {@link Activity}
     * @param listener {@link ToastGbIapProductDetailsResponseListener}
     */
    void requestProductDetails(@NonNull Activity activity, @NonNull ToastGbIapProductDetailsResponseListener listener);

    /**
     * 구매 흐름을 시작하기 위해 결제 모듈의 기능 호출
     *
     * @param activity 현재 {@link Activity}
     * @param params   {@link ToastGbIapPurchaseFlowParams}
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull ToastGbIapPurchaseFlowParams params);

    /**
     * 소모성 항목의 구매 내역 반환
     *
     * @param activity 현재 {@link Activity}
     * @param listener {@link ToastGbIapPurchasesResponseListener}
     */
    void requestConsumablePurchases(@NonNull Activity activity, @NonNull ToastGbIapPurchasesResponseListener listener);

    /**
     * 활성화된 항목의 구매 내역 반환
     *
     * @param activity 현재 {@link Activity}
     * @param listener {@link ToastGbIapPurchasesResponseListener}
     */
    void requestActivatedPurchases(@NonNull Activity activity, @NonNull ToastGbIapPurchasesResponseListener listener);
}
