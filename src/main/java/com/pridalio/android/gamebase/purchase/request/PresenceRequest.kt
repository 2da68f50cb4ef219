/*
 * Base for every request to the "presence" API. It hands the API id, server API version, app id
 * and extra id to RetryableRequest, then fills in the common data in init. The user id goes into a
 * header and the session id into the "idPCode" parameter, each only when non-null. The app id,
 * client version, device model, OS code and the USIM and device country codes are sent as
 * parameters on every request, so subclasses only add their own fields.
 */
package com.pridalio.android.gamebase.purchase.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.analytics.request.RequestBaseInfo
import com.pridalio.android.gamebase.response.RetryableRequest

@Suppress("FunctionName")
internal open class PresenceRequest(apiId: String, baseInfo: RequestBaseInfo) : RetryableRequest(
    "presence", apiId, baseInfo.serverApiVersion, baseInfo.appId, baseInfo.extraId,
    5
) {
    init {
        baseInfo.userId?.let { putHeader("userId", it) }
        baseInfo.sessionId?.let { putParameter("idPCode", it) }
        putParameter("appId", baseInfo.appId)
        putParameter("clientVersion", baseInfo.clientVersion)

        putParameter("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        putParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
    }

    companion object
}
