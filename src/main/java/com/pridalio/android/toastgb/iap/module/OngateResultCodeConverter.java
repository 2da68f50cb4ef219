package com.pridalio.android.toastgb.iap.module;

import com.pridalio.android.toastgb.iap.ToastGbIapResult;

/**
 * Ongate 결과 코드를 IAP 결과 코드로 변환
 */
public class OngateResultCodeConverter {
    public static int convert(int ongateResultCode) {
        switch (ongateResultCode) {

            // Zero passes through unchanged. Codes 50001 through 50003 all collapse to ERROR, and
            // 60001 keeps its own value.
            case 0:
                return ToastGbIapResult.OK;

            case 40001:
                return ToastGbIapResult.DEVELOPER_ERROR;

            case 40002:
                return ToastGbIapResult.NETWORK_NOT_CONNECTED;

            case 40003:
                return ToastGbIapResult.PRODUCT_UNAVAILABLE;

            case 40004:
                return ToastGbIapResult.USER_ID_NOT_REGISTERED;

            case 50001:
            case 50002:
            case 50003:
                return ToastGbIapResult.ERROR;

            case 60001:
                return ToastGbIapResult.ONGATE_INSUFFICIENT_CASH;

            default:
                // Any code not listed here becomes UNDEFINED_ERROR.
                return ToastGbIapResult.UNDEFINED_ERROR;
        }
    }
}
