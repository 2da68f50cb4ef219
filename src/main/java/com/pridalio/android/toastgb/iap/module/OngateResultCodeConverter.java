package com.pridalio.android.toastgb.iap.module;

/**
 * Ongate 결과 코드를 IAP 결과 코드로 변환
 */
public class OngateResultCodeConverter {
    public static int convert(int ongateResultCode) {
        switch (ongateResultCode) {

            // Zero passes through unchanged. Codes 50001 through 50003 all collapse to 6, and
            // 60001 keeps its own value.
            case 0:
                return 0;

            case 40001:
                return 5;

            case 40002:
                return 102;

            case 40003:
                return 4;

            case 40004:
                return 9;

            case 50001:
            case 50002:
            case 50003:
                return 6;

            case 60001:
                return 60001;

            default:
                // Any code not listed here becomes 9999.
                return 9999;
        }
    }
}
