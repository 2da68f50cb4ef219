/*
 * Builds the presence heartbeat request for a user from their id, access token and
 * identity-provider code. It adds app and device details read from the GamebaseSystemInfo
 * singleton: app version, OS code, device and USIM country codes, store code and device model.
 */
package com.pridalio.android.gamebase.presence;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.response.RetryableRequest;

public final class HeartbeatRequest extends RetryableRequest {
        public HeartbeatRequest(@NonNull String userId, @NonNull String accessToken, @NonNull String idpCode) {
            // Java requires the super call to come first, so the arguments are checked only after
            // it has run.
            super("presence", "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), accessToken, 10);

            // appId is read again from the singleton and sent both as a parameter and in the
            // payload.
            String appId = GamebaseSystemInfo.getInstance().getAppId();
            // Only userId and accessToken are checked, and both are checked before any parameter
            // or payload entry is added. idpCode goes into the payload as given.
            Validate.checkNotEmpty(userId, "userId");
            Validate.checkNotEmpty(accessToken, "accessToken");

            putParameter("appId", appId);

            putPayload("appId", appId);
            putPayload("userId", userId);
            putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
            putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
            putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
            putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
            putPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
            putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
            putPayload("idPCode", idpCode);
        }
    }
