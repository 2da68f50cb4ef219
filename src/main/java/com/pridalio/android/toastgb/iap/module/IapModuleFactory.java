/*
 * Creates IAP modules only when the backing SDK class can be loaded at runtime. If the class can't
 * be loaded, it returns a NotSupportIapModule that carries the same store code.
 */
package com.pridalio.android.toastgb.iap.module;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

/**
 * IAP 모듈을 동적 로딩하여 생성
 */
class IapModuleFactory {
    @NonNull
    static IapModule createForToast(@NonNull Context context, @NonNull String appKey, @NonNull String storeCode, @NonNull ToastGbServiceZone serviceZone) {
        try {
            // This probe only checks that the class is on the classpath. A ClassNotFoundException
            // selects the fallback module instead of failing later.
            Class.forName("com.pridalio.android.iap.IapServices");
        } catch (ClassNotFoundException e) {
            return new NotSupportIapModule(storeCode);
        }
        return new ToastIapModule(context, appKey, storeCode, serviceZone);
    }

    @NonNull
    static IapModule createForOngate(@NonNull Context context, @NonNull String appId, @NonNull ToastGbServiceZone serviceZone, @Nullable String userId) {
        try {
            // If the Ongate SDK is missing, the fallback is labelled with the fixed ONGATE code.
            Class.forName("com.nhn.android.ongate.Ongate");
        } catch (ClassNotFoundException e) {
            return new NotSupportIapModule("ONGATE");
        }
        return new OngateIapModule(context, appId, serviceZone, userId);
    }
}
