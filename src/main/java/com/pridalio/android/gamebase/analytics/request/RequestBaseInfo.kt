/*
 * Holds the app id and versions that every analytics request is built from, plus per-user ids that
 * are assigned after construction.
 */
package com.pridalio.android.gamebase.analytics.request

internal data class RequestBaseInfo(
    val appId: String,
    val clientVersion: String,
    val serverApiVersion: String
) {
    var extraId: String? = null
    var userId: String? = null
    var sessionId: String? = null

    /**
     * Equality and hashCode use only the three constructor values. Instances that differ only in
     * extraId, userId or sessionId compare equal, and toString leaves those ids out too.
     */
    override fun equals(other: Any?): Boolean = when {
        other === this -> true
        other is RequestBaseInfo -> {
            appId == other.appId &&
                clientVersion == other.clientVersion &&
                serverApiVersion == other.serverApiVersion
        }
        else -> false
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + clientVersion.hashCode()
        result = 31 * result + serverApiVersion.hashCode()
        return result
    }

    override fun toString(): String =
        "AnalyticsRequestBaseInfo(appId=$appId, clientVersion=$clientVersion, serverApiVersion=$serverApiVersion)"
}
