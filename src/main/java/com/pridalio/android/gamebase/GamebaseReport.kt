/*
 * Builds log reports and sends them through InternalReportManager using chains of curried function
 * values. Each reporter fixes some arguments, such as the exception, log level, stability-code
 * formatter, or provider and credential data, and returns the next function. Nothing is logged
 * until the final stabilityCodeBody argument is supplied. That last call reaches logReportBuilder,
 * which formats the stability code, merges device, app, user and exception fields into one string
 * map, and calls internalReport.log. Every field value passes through pairsToMap, which drops null
 * values and turns each remaining value into a string.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.logger.LogLevel
import org.json.JSONObject
import java.util.Locale

/**
 * Computed once on first access and then reused for every report, so later changes to these
 * GamebaseSystemInfo values never reach reports.
 */
private val fixedFields by lazy {
    pairsToMap(
        "GBPlatform" to GamebaseSystemInfo.getInstance().osCode.uppercase(Locale.US),
        "GBDeviceModel" to GamebaseSystemInfo.getInstance().deviceModel.toString(),
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion,
        "GBNativeSDKVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
        "GBCountryCodeUSIM" to GamebaseSystemInfo.getInstance().countryCodeOfUSIM
    )
}

/**
 * Unlike fixedFields, this map is rebuilt on every report, so zone, language, network, carrier and
 * the last logged-in user reflect the moment of the call.
 */
private fun systemInfoFields(stabilityCode: String): Map<String, Any> {
    val lastLoggedInUserId = PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)

    return pairsToMap(
        "GBStabilityCode" to stabilityCode,
        "GBLaunchingZone" to GamebaseSystemInfo.getInstance().zoneType.uppercase(Locale.US),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().uppercase(Locale.US),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to lastLoggedInUserId.toString()
    )
}


/**
 * Arguments are taken in a fixed order: exception, level, formatter, report manager, user fields,
 * category, subcategory, then body. The formatter receives the body first and the category second.
 */
private val logReportBuilder = fun(
    gbException: GamebaseException?
): (logLevel: LogLevel) -> (getStabilityCodeFunc: (String) -> (String) -> String) -> (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (category: String) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    return { logLevel ->
        { getStabilityCodeFunc ->
            { internalReport ->
                { userFields ->
                    { category ->
                        { subCategory1 ->
                            { stabilityCodeBody ->
                                val stabilityCode = getStabilityCodeFunc(stabilityCodeBody)(category)
                                // A null subcategory adds no GBSubCategory1 key at all, rather
                                // than an empty value.
                                val subCategory1Map = when (subCategory1) {
                                    null -> hashMapOf<String, String>()
                                    else -> pairsToMap("GBSubCategory1" to subCategory1)
                                }

                                val internalReportVersionMap = pairsToMap("GBInternalReportVersion" to internalReport.getAppKeyVersion())
                                // With map addition, later maps win on duplicate keys. User fields
                                // therefore override fixed and system fields, while the
                                // subcategory, exception and version fields override user fields.
                                val fields = fixedFields + systemInfoFields(stabilityCode) + userFields + subCategory1Map + exceptionFields(gbException) + internalReportVersionMap

                                internalReport.log(logLevel, category, stabilityCode, fields)
                            }
                        }
                    }
                }
            }
        }
    }
}

internal val defaultLogReporter = fun(
    logLevel: LogLevel
): (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (category: String) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    // Uses no exception, so codes carry no result suffix, for example category "Auth" and body
    // "Init" give "GB_AUTH_INIT".
    return logReportBuilder(null)(logLevel)(categoryCodeFormatter)
}

private val sdkLogReporter = fun(
    gbException: GamebaseException?
): (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (category: String) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    // The log level and the SUCCESS, CANCELED or FAILED suffix are both derived from the same
    // exception, so they always agree.
    return logReportBuilder(gbException)(logLevel(gbException))(resultCodeFormatter(gbException))
}

// Extra report fields describing the given exception; empty when there is none
private val exceptionFields = fun(gbException: GamebaseException?): Map<String, Any> {
    // A null exception is dropped by pairsToMap. A present one is stored under the key
    // txtGBException as its toString text.
    return pairsToMap("GBException" to gbException)
}

/**
 * Example: body "Login" with category "Auth" gives "GB_AUTH_LOGIN", since the whole string is
 * upper-cased with Locale.US.
 */
private val categoryCodeFormatter = fun(stabilityBody: String): (category: String) -> String {
    return { category ->
        "GB_${category}_${stabilityBody}".uppercase(Locale.US)
    }
}

private val resultCodeFormatter = fun(
    gbException: GamebaseException?
): (stabilityBody: String) -> (category: String) -> String {
    return { stabilityBody ->
        val appendCodeBody = stabilityBody +
            "_" +
            when {
                // Success is checked before cancellation, so an exception that Gamebase.isSuccess
                // accepts is never labelled CANCELED.
                Gamebase.isSuccess(gbException) -> "SUCCESS"
                GamebaseError.isCanceled(gbException) -> "CANCELED"
                else -> "FAILED"
            }
        categoryCodeFormatter(appendCodeBody)
    }
}

private val iapCodeFormatter = fun(stabilityBody: String): (category: String) -> String {
    // The category argument is ignored, so every code starts with GB_IAP whatever category the
    // caller passes.
    return { _ ->
        "GB_IAP_${stabilityBody}".uppercase(Locale.US)
    }
}

private val statusCodeFormatter = fun(
    gbException: GamebaseException?
): (stabilityBody: String) -> (category: String) -> String {
    // Only SUCCESS or FAILED is appended here; cancellation counts as FAILED.
    return { stabilityBody ->
        val appendCodeBody = stabilityBody +
            "_" + when {
                Gamebase.isSuccess(gbException) -> "SUCCESS"
                else -> "FAILED"
            }
        iapCodeFormatter(appendCodeBody)
    }
}

private val logLevel = fun(gbException: GamebaseException?): LogLevel {
    // Any result that Gamebase.isSuccess rejects, including cancellation, is logged at ERROR.
    return when (Gamebase.isSuccess(gbException)) {
        true -> LogLevel.INFO
        false -> LogLevel.ERROR
    }
}

private val providerReporter = fun(
    gbException: GamebaseException?
): (authProvider: String) -> (pairs: Map<String, Any?>?) -> (providerKey: String) -> (internalReport: InternalReportManager) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    return { authProvider ->
        { pairs ->
            val providerMap = pairsToMap(
                "provider_name" to authProvider
            )

            pairs?.let {
                // Values from pairs overwrite provider_name if they contain that key. Each value
                // is stringified, and a null becomes "null".
                providerMap.putAll(it.mapValues { value -> value.value.toString() })
            }

            credentialReporter(gbException)(providerMap)
        }
    }
}

private val credentialReporter = fun(
    gbException: GamebaseException?
): (credential: Map<String, Any?>?) -> (providerKey: String) -> (internalReport: InternalReportManager) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    return { credential ->
        { providerKey ->
            { internalReport ->
                val providerName = credential?.let { it["provider_name"].toString() } ?: ""
                val providerMap = pairsToMap(providerKey to providerName)

                // The whole credential map matches the Map branch of pairsToMap, so it is stored
                // as JSON text under txtGBCredential.
                credential?.let { providerMap.putAll(pairsToMap("GBCredential" to credential)) }
                // The category is fixed to "Auth". The caller still supplies the subcategory and
                // then the body.
                sdkLogReporter(gbException)(internalReport)(providerMap)("Auth")
            }
        }
    }
}

internal val authProviderReporter = fun(
    gbException: GamebaseException?
): (forcingMappingKey: String?) -> (authProvider: String) -> (pairs: Map<String, Any?>?) -> (providerKey: String) -> (internalReport: InternalReportManager) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    return { forcingMappingKey ->
        { authProvider ->
            { pairs ->
                val forcingMappingKeyMap = pairsToMap(
                    "GBForcingMappingKey" to forcingMappingKey.toString()
                )
                pairs?.let {
                    forcingMappingKeyMap.putAll(it.mapValues { value -> value.value.toString() })
                }

                // Example: key "k", provider "google" and no pairs give a credential map
                // {GBForcingMappingKey: "k", provider_name: "google"}. The providerKey field
                // becomes "google", and on success with body "Login" the code is
                // "GB_AUTH_LOGIN_SUCCESS".
                providerReporter(gbException)(authProvider)(forcingMappingKeyMap)
            }
        }
    }
}

internal val forcingMappingReporter = fun(
    gbException: GamebaseException?
): (forcingMappingKey: String?) -> (pairs: Map<String, Any?>?) -> (providerKey: String) -> (internalReport: InternalReportManager) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    return { forcingMappingKey ->
        { pairs ->
            val forcingMappingKeyMap = pairsToMap(
                "GBForcingMappingKey" to forcingMappingKey.toString()
            )
            pairs?.let {
                forcingMappingKeyMap.putAll(it.mapValues { value -> value.value.toString() })
            }

            // This path skips providerReporter, so provider_name comes only from pairs; without it
            // the providerKey field becomes the text "null".
            credentialReporter(gbException)(forcingMappingKeyMap)
        }
    }
}

internal val transferAccountReporter = fun(
    gbException: GamebaseException?
): (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (stabilityCodeBody: String) -> Unit {
    return { internalReport ->
        { userFields ->
            sdkLogReporter(gbException)(internalReport)(userFields)("Auth")("TransferAccount")
        }
    }
}


internal val logLevelReporter = fun(
    logLevel: LogLevel
): (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (category: String) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    // The caller chooses the level, and codes are always "GB_IAP_<BODY>" with no result suffix.
    return logReportBuilder(null)(logLevel)(iapCodeFormatter)
}

internal val authReporter = fun(
    gbException: GamebaseException?
): (internalReport: InternalReportManager) -> (userFields: Map<String, Any>) -> (category: String) -> (subCategory1: String?) -> (stabilityCodeBody: String) -> Unit {
    // Because statusCodeFormatter wraps iapCodeFormatter, these codes start with GB_IAP regardless
    // of category and end with SUCCESS or FAILED only.
    return logReportBuilder(gbException)(logLevel(gbException))(statusCodeFormatter(gbException))
}

/**
 * @exclude
 */
internal fun pairsToMap(vararg pair: Pair<String, Any?>): HashMap<String, String> {
    // Entries with null values are skipped. ValueObject, JSONObject, GamebaseException and Map
    // values get their key prefixed with "txt", and maps are serialized to JSON. On duplicate
    // keys, toMap keeps the last pair.
    val map = HashMap<String, String>()
    map.putAll(
        pair.filter { it.second != null }.map { (key, value) ->
            when (value) {
                is ValueObject, is JSONObject, is GamebaseException -> "txt" + key to value.toString()
                is Map<*, *> -> "txt" + key to JsonUtil.toJSONString(value as Map<String, Any?>)
                else -> key to value.toString()
            }
        }.toMap()
    )
    return map
}

/**
 * These accessors expose the private function values to InternalReportManager receivers, so
 * callers there can compose the same curried chains.
 */
internal fun InternalReportManager.getExceptionFields() = exceptionFields
internal fun InternalReportManager.getLogReportBuilder() = logReportBuilder
internal fun InternalReportManager.getCategoryCodeFormatter() = categoryCodeFormatter
internal fun InternalReportManager.getDefaultLogReporter() = defaultLogReporter
internal fun InternalReportManager.getSdkLogReporter() = sdkLogReporter
internal fun InternalReportManager.getProviderReporter() = providerReporter
internal fun InternalReportManager.getCredentialReporter() = credentialReporter
internal fun InternalReportManager.getAuthProviderReporter() = authProviderReporter
internal fun InternalReportManager.getForcingMappingReporter() = forcingMappingReporter
internal fun InternalReportManager.getTransferAccountReporter() = transferAccountReporter
internal fun InternalReportManager.getLogLevelReporter() = logLevelReporter
internal fun InternalReportManager.getAuthReporter() = authReporter
