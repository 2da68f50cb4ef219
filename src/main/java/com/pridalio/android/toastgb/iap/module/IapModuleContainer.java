/*
 * Builds and holds the per-store IAP modules, keyed by store code, from one configuration object.
 * `create` turns each configured store code except ONGATE into a module. The ONGATE module is
 * added separately, and only when the extra data holds ONGATE credentials. Lookups fall back to a
 * not-supported module instead of returning null.
 */
package com.pridalio.android.toastgb.iap.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IAP 개별 모듈의 collection
 */
public class IapModuleContainer {
    /**
     * Keys are the store codes exactly as configured. The one exception is the ONGATE module,
     * which is always stored under the upper-case key.
     */
    @NonNull
    private final Map<String, IapModule> mIapModules;

    private IapModuleContainer(@NonNull Map<String, IapModule> iapModules) {
        mIapModules = iapModules;
    }

    /**
     * 스토어 코드로 IAP 모듈을 반환
     *
     * @param storeCode Store 코드
     * @return 해당 스토어를 담당할 {@link IapModule}
     */
    @NonNull
    public IapModule get(@NonNull String storeCode) {
        // For an unknown code, a fresh NotSupportIapModule is built on each call and is never
        // stored. A later `getAll` therefore won't include it.
        if (!mIapModules.containsKey(storeCode)) {
            return new NotSupportIapModule(storeCode);
        }
        return mIapModules.get(storeCode);
    }

    /**
     * IAP 모듈 반환
     *
     * @return 저장되어 있는 모든 {@link IapModule}
     */
    @NonNull
    public Collection<IapModule> getAll() {
        // This is the HashMap's live values view, not a copy, so iteration order is unspecified.
        return mIapModules.values();
    }

    /**
     * IAP 모듈을 생성하여 컨테이너에 추가
     *
     * @return 결제 모듈 컨테이너
     */
    @NonNull
    public static IapModuleContainer create(@NonNull ToastGbIapConfiguration configuration) {
        Context context = configuration.getContext();
        String gamebaseAppKey = configuration.getAppKey();
        List<String> iapModuleNames = configuration.getStoreCodes();
        ToastGbServiceZone serviceZone = configuration.getServiceZone();
        Map<String, Map<String, Object>> credentialsMap = configuration.getExtraData();

        Map<String, IapModule> iapModules = new HashMap<>();
        for (String storeCode : iapModuleNames) {
            // ONGATE is skipped in any letter case, because its module needs the credentials read
            // below rather than the Gamebase app key.
            if ("ONGATE".equalsIgnoreCase(storeCode)) {
                continue;
            }
            iapModules.put(storeCode, IapModuleFactory.createForToast(context, gamebaseAppKey, storeCode, serviceZone));
        }
        // The ONGATE credentials map is expected to hold String values under AppID and UserID.
        // UserID may be absent, which passes null through as the user id.
        if (credentialsMap != null && credentialsMap.get("ONGATE") != null) {
            Map<String, Object> ongateCredentials = credentialsMap.get("ONGATE");
            iapModules.put("ONGATE", IapModuleFactory.createForOngate(context, (String) ongateCredentials.get("AppID"), serviceZone, (String) ongateCredentials.get("UserID")));
        }
        return new IapModuleContainer(iapModules);
    }
}
