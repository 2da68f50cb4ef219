package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ResultListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoader
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.purchase.callback.ConsumeListener
import com.pridalio.android.gamebase.purchase.callback.FinishListener
import com.pridalio.android.gamebase.purchase.callback.PurchaseErrorListener
import com.pridalio.android.gamebase.push.callback.PushConfigurationCallback
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.Logger
import com.pridalio.android.logger.LoggerConfiguration
import com.pridalio.android.logger.LoggerManager
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * Class to communicate with the logging server
 */
internal class InternalReportManager(context: Context,
                                     launchingStability: LaunchingStability?,
                                     zoneType: String) : AbstractLaunchingInfoListener(),
    TokenLoginCallback, PushConfigurationCallback, ResultListener, SystemInfoListener,
    ObserverListener, ServerPushListener, PurchaseErrorListener,
    ConsumeListener, FinishListener {
    /**
     * Every reassignment of this pair rebuilds gamebaseStringLoader from the new source type and
     * name.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String>
            by Delegates.observable(GamebaseStringSourceType.FILE to "defaultstability.json") { _, _, newValue ->
                gamebaseStringLoader = StringLoaderFactory.create(newValue)
            }

    /**
     * This stays null until the init thread creates it, and stays null if setup fails.
     */
    private var logger: Logger? = null
    private var launchingStability: LaunchingStability? = null

    private var waitedMillis = 0L
    /**
     * This is assigned only when no stability is passed to the constructor.
     */
    private lateinit var gamebaseStringLoader: StringLoader
    /**
     * This is written by the init thread and polled by other threads.
     */
    @Volatile
    private var initialized = false

    init {
        // All setup runs on a background thread, so the constructor returns before the logger
        // exists. log() and runWhenInitialized() wait on the initialized flag rather than on the
        // logger itself.
        thread {
            // Here the constructor parameter is meant. The property is written through
            // this@InternalReportManager because the parameter shadows it.
            if (launchingStability == null) {
                try {
                    // Assigning the initial pair does not fire the observable delegate, so the
                    // loader has to be created here explicitly.
                    gamebaseStringLoader = StringLoaderFactory.create(readStringSourceInfo())
                    // A null string from the loader throws at the not-null assertion and is caught
                    // below, which leaves launchingStability null.
                    this@InternalReportManager.launchingStability = gamebaseStringLoader.loadStringWithTimeout(context, gamebaseStringSourceInfoPair.second)!!.run {
                        val stability = JsonUtil.fromJson(this, InternalReportStability::class.java)

                        // Only "beta" and "alpha" select their own section. Any other zoneType
                        // uses real.
                        val configuration = when (zoneType) {
                            "beta" -> stability.beta
                            "alpha" -> stability.alpha
                            else -> stability.real
                        }
                        var updatedConfiguration: LaunchingStability? = null
                        try {
                            // A configuration saved earlier wins when its app key version is not older
                            updatedConfiguration = PreferencesUtil.getEncryptedString("internal_report_configuration", null)?.takeIf { it.isNotEmpty() }?.let {
                                val savedStability = JsonUtil.fromJson(it, InternalReportStability::class.java)

                                when (zoneType) {
                                    "beta" -> savedStability.beta
                                    "alpha" -> savedStability.alpha
                                    else -> savedStability.real
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure reading or parsing the saved value falls back to the
                            // bundled configuration.
                            com.pridalio.android.gamebase.base.log.Logger.v("GamebaseInternalReport", "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION")
                        }

                        // The saved configuration wins ties. For example, saved 3 against bundled
                        // 2 gives saved, saved 2 against bundled 2 gives saved, and saved 1
                        // against bundled 2 gives the bundled configuration.
                        if (updatedConfiguration != null && updatedConfiguration.appKeyVersion >= configuration.appKeyVersion) updatedConfiguration else configuration
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w("GamebaseInternalReport", "Failed to load defaultstability.json : ${e.message}")
                    this@InternalReportManager.launchingStability = null
                }
            } else {
                this@InternalReportManager.launchingStability = launchingStability
            }

            this@InternalReportManager.launchingStability?.run {
                try {
                    // Only the chosen zone is stored, under the zoneType key. A stability passed
                    // to the constructor is stored too, so a later start without one can reuse it
                    // when its appKeyVersion is not older than the bundled one.
                    PreferencesUtil.putEncryptedString("internal_report_configuration",
                        JSONObject()
                            .put(zoneType, JSONObject(this@run.toJsonString()))
                            .toString())

                    // Locale.US keeps the upper-casing independent of the device locale. An
                    // unknown zone falls back to REAL.
                    val serviceZone: ServiceZone = ServiceZone.toServiceZone(zoneType.uppercase(Locale.US), ServiceZone.REAL)

                    val loggerConfiguration = LoggerConfiguration.Builder()
                        .setAppKey(appKey)
                        .setServiceZone(serviceZone)
                        .build()

                    // When newLogger throws IllegalStateException, the logger already registered
                    // under the same appKey is reused instead.
                    try {
                        logger = LoggerManager.getInstance().newLogger(context, loggerConfiguration)
                    } catch (e: IllegalStateException) {
                        logger = LoggerManager.getInstance().getLogger(appKey)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    com.pridalio.android.gamebase.base.log.Logger.w("GamebaseInternalReport", "Failed to initialize GamebaseInternalReport logger : ${e.message}")
                }
            }
            // This is set even when loading or logger creation failed, so waiters stop waiting. In
            // that case logger stays null and log() sends nothing.
            initialized = true
        }
    }

    /**
     * This returns 0 while no stability is loaded or when loading failed.
     */
    fun getAppKeyVersion(): Long {
        return launchingStability?.appKeyVersion ?: 0L
    }

    /**
     * Observer on Login Event
     *
     * Records the last successful sign-in user.
     */
    override fun onTokenResult(authToken: AuthToken, provider: String?) {
        // Nothing is recorded when userId is null, and the provider is ignored.
        authToken.userId?.let {
            logger?.setUserField("GBLastLoggedInUserID", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", it)
        }
    }

    /**
     * Observer on Purchase Failure Event
     *
     * Reports the failed purchase with the store code, item sequence and product id.
     */
    override fun onPurchaseError(appKey: String?, storeCode: String?, itemSeq: Long?, productId: String?, exception: GamebaseException?) {
        // A null appKey becomes the text "null" here rather than being left out.
        this.reportPurchase(appKey.toString(), itemSeq, productId, exception)
    }

    override fun onConsume() {
        this.reportSetUpdateListenerBeforeLogin()
    }

    override fun onFinish() {
        this.reportUpdateListenerNotRegistered()
    }

    override fun onResult(appKey: String?, pushConfiguration: PushConfiguration, exception: GamebaseException?) {
        this.reportPushRegister(appKey.toString(), pushConfiguration, exception)
    }

    override fun <T> onResult(result: T) {
        when (result) {
            is GamebaseCoreDataInitializeResult -> handleCoreDataInitializeResult(result)
        }
    }

    override fun <T> onSystemInfoChanged(data: T) {
        when (data) {
            is GamebaseSystemInfoWrongChangedStoreCode -> this.reportWrongChangedStoreCode(data.currStoreCode, data.newStoreCode)
        }
    }

    override fun onObserverData(observerData: ObserverData) {
        // Only heartbeat data is handled. Code 7 is reported as banned and code 6 as invalid, and
        // every other code is ignored.
        if (observerData.type == "heartbeat") {
            if (observerData.code == GamebaseError.BANNED_MEMBER) {
                reportObserverBanned(observerData)
            }
            if (observerData.code == GamebaseError.INVALID_MEMBER) {
                reportObserverInvalid(observerData)
            }
        }
    }

    override fun onServerPushData(serverPushData: ServerPushData) {
        // Only transferKickout pushes are reported.
        if (serverPushData.type == "transferKickout") {
            reportTransferKickout(serverPushData)
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {

    }

    /**
     * Resets the count of failed initializations on success, and reports
     * once initialization has failed as many times as the stability settings allow.
     *
     * @param result Result of the core data initialization.
     */
    private fun handleCoreDataInitializeResult(result: GamebaseCoreDataInitializeResult) {
        // The failure count survives restarts in preferences. With initFailCount 3, the first two
        // failures store 1 and 2, and the third reaches 3, resets the count to 0 and reports.
        // Without a loaded stability the threshold is 1, so every failure is reported.
        val checkInitFailCount = fun(): Boolean {
            val count = PreferencesUtil.getEncryptedInt("init_failed_initialize_count", 0) + 1
            return if (count >= (launchingStability?.initFailCount ?: 1L)) {
                PreferencesUtil.putEncryptedInt("init_failed_initialize_count", 0)
                true
            } else {
                PreferencesUtil.putEncryptedInt("init_failed_initialize_count", count)
                false
            }
        }

        when {
            // A success resets the counter, so only failures since the last success add up toward
            // the threshold.
            Gamebase.isSuccess(result.gbException) -> {
                PreferencesUtil.putEncryptedInt("init_failed_initialize_count", 0)
            }
            checkInitFailCount() -> {
                reportInitFailedMultipleTimes(result.configuration, result.gbException)
            }
            else -> Unit
        }
    }

    /**
     * Log record
     *
     * Waits up to 5 seconds for the logger to be initialized before sending.
     *
     * @param logLevel Internal Report LogLevel
     * @param category Log category
     * @param stabilityCode Logging stability code
     * @param customFields Additional fields sent with the log
     */
    fun log(logLevel: LogLevel, category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        // waitedMillis is a field shared by every call and is never reset. The 5000 ms wait budget
        // is therefore spent once per instance, not once per call, and every waiting thread adds
        // its own 200 ms to it.
        val isBlocking = { limitTime: Long -> !initialized && waitedMillis < limitTime  }
        val runnable = Runnable {
            // A log is sent only when a stability and a logger exist, one of the use flags is set,
            // and the level is at least the configured logLevel.
            if (logger != null && launchingStability != null
                && (launchingStability!!.isUseFlag() || launchingStability!!.isUseFlagSpecificUser())
                && (logLevel.priority() >= LogLevel.valueOf(launchingStability!!.logLevel).priority())
            ) {
                when (logLevel) {
                    LogLevel.DEBUG -> logger?.debug(category, stabilityCode, customFields)
                    LogLevel.INFO -> logger?.info(category, stabilityCode, customFields)
                    LogLevel.WARN -> logger?.warn(category, stabilityCode, customFields)
                    LogLevel.ERROR -> logger?.error(category, stabilityCode, customFields)
                    LogLevel.FATAL -> logger?.fatal(category, stabilityCode, customFields)
                    LogLevel.NONE -> Unit
                }
            }
        }

        when {
            // While initialization is pending, the wait happens on a new thread so the caller is
            // never blocked. After the budget runs out the runnable runs anyway and sends nothing
            // if the logger is still null. Otherwise the runnable runs on the caller's thread.
            isBlocking(5000L) -> {
                thread {
                    val delayMillis = 200L
                    do {
                        Thread.sleep(delayMillis)
                        waitedMillis += delayMillis
                    } while (isBlocking(5000L))
                    runnable.run()
                }
            }
            else -> runnable.run()
        }
    }

    fun runWhenInitialized(func: InternalReportManager.() -> Unit) {
        thread {
            var limitTime = 2000L
            val waitIntervalTime = 150L
            // The flag is checked before each 150 ms sleep, and limitTime 2000 reaches -100 only
            // after 14 sleeps, so the wait is at most about 2100 ms. func then runs on this thread
            // whether or not initialization finished.
            while (!initialized && limitTime > 0) {
                Thread.sleep(waitIntervalTime)
                limitTime -= waitIntervalTime
            }
            func()
        }
    }

    /**
     * Reports that initialization has failed multiple times.
     *
     * @param gbConfiguration Gamebase configuration data used for initialization.
     * @param exception It contains information about the failure.
     */
    fun reportInitFailedMultipleTimes(gbConfiguration: GamebaseConfiguration, exception: GamebaseException?) {
        // The fields of the exception are merged in. On a duplicate key the right-hand map wins.
        val message = pairsToMap(
            "GBConfiguration" to gbConfiguration
        ) + getExceptionFields()(exception)

        // The reporter is curried, so the arguments are applied one at a time: level, manager,
        // fields, category, null, then code.
        (getDefaultLogReporter()(LogLevel.WARN)
            (this)
            (message)
            ("Init")
            (null)
            ("FAILED_MULTIPLE_TIMES"))
    }

    private fun reportObserverBanned(observerData: ObserverData) {
        val message = pairsToMap(
            "GBObserverData" to observerData
        )

        (getDefaultLogReporter()(LogLevel.INFO)
            (this)
            (message)
            ("Event")
            (null)
            ("OBSERVER_BANNED_MEMBER"))
    }

    private fun reportObserverInvalid(observerData: ObserverData) {
        val message = pairsToMap(
            "GBObserverData" to observerData
        )

        (getDefaultLogReporter()(LogLevel.INFO)
            (this)
            (message)
            ("Event")
            (null)
            ("OBSERVER_INVALID_MEMBER"))
    }

    private fun reportTransferKickout(data: ServerPushData) {
        val message = pairsToMap(
            "GBServerPushData" to data
        )

        (getDefaultLogReporter()(LogLevel.INFO)
            (this)
            (message)
            ("Event")
            (null)
            ("SERVERPUSH_TRANSFER_KICKOUT"))
    }

    /**
     * Reports a login with the last used provider.
     *
     * @param loginProvider Provider name.
     * @param exception It contains information about the failure.
     */
    fun reportLastProviderLogin(loginProvider: String?, exception: GamebaseException?) {
        (getProviderReporter()(exception)
            (loginProvider.toString())
            (null)
            ("GBLoginIDP")
            (this)
            ("Login")
            ("LAST_PROVIDER_LOGIN"))
    }

    /**
     * Reports a login with a provider.
     *
     * @param loginProvider Provider name.
     * @param extraData Extra data sent with the login.
     * @param exception It contains information about the failure.
     */
    fun reportLogin(loginProvider: String?, extraData: Map<String, Any?>?, exception: GamebaseException?) {
        (getProviderReporter()(exception)
            (loginProvider.toString())
            (extraData)
            ("GBLoginIDP")
            (this)
            ("Login")
            ("LOGIN"))
    }

    /**
     * Reports a login with a credential.
     *
     * @param credential Login credential
     * @param exception It contains information about the failure.
     */
    fun reportCredentialLogin(credential: Map<String, Any?>, exception: GamebaseException?) {
        (getCredentialReporter()(exception)
            (credential)
            ("GBLoginIDP")
            (this)
            ("Login")
            ("LOGIN"))
    }

    /**
     * Reports adding a mapping with a provider.
     *
     * @param mappingProvider Provider name.
     * @param extraData Extra data sent with the mapping.
     * @param exception It contains information about the failure.
     */
    fun reportMapping(mappingProvider: String?, extraData: Map<String, Any?>?, exception: GamebaseException?) {
        (getProviderReporter()(exception)
            (mappingProvider.toString())
            (extraData)
            ("GBMappingIDP")
            (this)
            ("AddMapping")
            ("MAPPING"))
    }

    /**
     * Reports adding a mapping with a credential.
     *
     * @param credential Login credential
     * @param exception It contains information about the failure.
     */
    fun reportCredentialMapping(credential: Map<String, Any?>, exception: GamebaseException?) {
        (getCredentialReporter()(exception)
            (credential)
            ("GBMappingIDP")
            (this)
            ("AddMapping")
            ("MAPPING"))
    }

    /**
     * Reports a forced mapping with a provider.
     *
     * @param mappingProvider Provider name.
     * @param authTokenData Extra data sent with the mapping.
     * @param exception It contains information about the failure.
     */
    fun reportForcedMapping(mappingProvider: String?, errorCode: String?, authTokenData: Map<String, Any?>?, exception: GamebaseException?) {
        (getAuthProviderReporter()(exception)
            (mappingProvider.toString())
            (errorCode.toString())
            (authTokenData)
            ("GBMappingIDP")
            (this)
            ("AddMapping")
            ("MAPPING_FORCIBLY"))
    }

    /**
     * Reports a forced mapping with a credential.
     *
     * @param mappingProvider Provider names.
     * @param credential Login credential
     * @param exception It contains information about the failure.
     */
    fun reportForcedCredentialMapping(mappingProvider: String?, credential: Map<String, Any?>, exception: GamebaseException?) {
        (getForcingMappingReporter()(exception)
            (mappingProvider.toString())
            (credential)
            ("GBMappingIDP")
            (this)
            ("AddMapping")
            ("MAPPING_FORCIBLY"))
    }

    /**
     * Reports a logout.
     *
     * @param exception It contains information about the failure.
     */
    fun reportLogout(exception: GamebaseException?) {
        (getSdkLogReporter()(exception)
            (this)
            (emptyMap<String, Any>())
            ("Auth")
            ("Logout")
            ("LOGOUT"))
    }

    /**
     * Reports a withdrawal.
     *
     * @param exception It contains information about the failure.
     */
    fun reportWithdraw(exception: GamebaseException?) {
        (getSdkLogReporter()(exception)
            (this)
            (emptyMap<String, Any>())
            ("Auth")
            ("Withdraw")
            ("WITHDRAW"))
    }

    /**
     * Reports issuing a transfer account.
     *
     * @param transferAccountInfo Transfer account information.
     * @param exception It contains information about the failure.
     */
    fun reportIssueTransfer(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        val message = pairsToMap(
            "GBTransferAccountInfo" to transferAccountInfo
        )

        (getTransferAccountReporter()(exception)
            (this)
            (message)
            ("ISSUE_TRANSFER"))
    }

    /**
     * Reports querying a transfer account.
     *
     * @param transferAccountInfo Transfer account information.
     * @param exception It contains information about the failure.
     */
    fun reportQueryTransfer(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
        val message = pairsToMap(
            "GBTransferAccountInfo" to transferAccountInfo
        )

        (getTransferAccountReporter()(exception)
            (this)
            (message)
            ("QUERY_TRANSFER"))
    }

    /**
     * Reports renewing a transfer account. The account password is left out.
     *
     * @param transferAccountRenewConfiguration Renewal settings
     * @param transferAccountInfo Transfer account information.
     * @param exception It contains information about the failure.
     */
    fun reportRenewTransfer(
        transferAccountRenewConfiguration: TransferAccountRenewConfiguration?,
        transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?
    ) {
        // A null or unparsable configuration becomes an empty JSON object, because the not-null
        // assertion's exception is caught. The password is removed before the configuration is
        // reported.
        val renewConfiguration : JSONObject by lazy {
            try {
                JSONObject(transferAccountRenewConfiguration!!.toJsonString()).apply {
                    remove("accountPassword")
                }
            } catch (exception: Exception) {
                JSONObject()
            }
        }
        val message = pairsToMap(
            "GBTransferAccountRenewConfiguration" to renewConfiguration,
            "GBTransferAccountInfo" to transferAccountInfo
        )

        (getTransferAccountReporter()(exception)
            (this)
            (message)
            ("RENEW_TRANSFER"))
    }

    /**
     * Reports a transfer of an account.
     *
     * @param gamebaseUserId The registered Gamebase user ID.
     * @param token The token information issued when logging in.
     * @param exception It contains information about the failure.
     */
    fun reportTransferAccount(gamebaseUserId: String?, token: AuthToken?, exception: GamebaseException?) {
        val message = pairsToMap(
            "GBAccountId" to gamebaseUserId.toString()
        ).apply {
            // The token field is included only when a token is present.
            if (token != null) {
                putAll(pairsToMap("GBAuthToken" to token.toString()))
            }
        }

        (this.getTransferAccountReporter()(exception)
            (this)
            (message)
            ("TRANSFER_ACCOUNT"))
    }

    /**
     * Reports a purchase.
     *
     * @param vendor Store code of the purchase
     * @param itemSeq The purchased item sequence
     * @param productId The purchased item productID
     * @param exception It contains information about the failure.
     */
    private fun reportPurchase(vendor: String?, itemSeq: Long?, productId: String?, exception: GamebaseException?) {
        // The store code goes under GBTCIapAppKey. itemSeq and productId are added only when they
        // are non-null.
        val message = pairsToMap(
            "GBTCIapAppKey" to vendor.toString()
        ).apply {
            if (itemSeq != null) {
                putAll(pairsToMap("GBItemSeq" to itemSeq.toString()))
            }
            if (productId != null) {
                putAll(pairsToMap("GBProductId" to productId))
            }
        }

        (getAuthReporter()(exception)
            (this)
            (message)
            ("Purchase")
            (null)
            ("PURCHASE"))
    }

    /**
     * Reports that the purchase update listener was set before login.
     */
    private fun reportSetUpdateListenerBeforeLogin() {
        (getLogLevelReporter()(LogLevel.WARN)
            (this)
            (hashMapOf<String, Any>())
            ("Purchase")
            (null)
            ("SET_UPDATE_LISTENER_BEFORE_LOGIN"))
    }

    /**
     * Reports that no purchase update listener is registered.
     */
    private fun reportUpdateListenerNotRegistered() {
        (getLogLevelReporter()(LogLevel.ERROR)
            (this)
            (hashMapOf<String, Any>())
            ("Purchase")
            (null)
            ("UPDATE_LISTENER_NOT_REGISTERED"))
    }

    /**
     * Sends a Wrong Change Store Code to server.
     *
     * @param currentStoreCode Stores currently in use
     * @param changedStoreCode The new store group being updated
     */
    private fun reportWrongChangedStoreCode(currentStoreCode: String?, changedStoreCode: String?) {
        val message = pairsToMap(
            "GBCurrentStoreCode" to currentStoreCode.toString(),
            "GBNewStoreCode" to changedStoreCode.toString()
        )

        (getLogLevelReporter()(LogLevel.ERROR)
            (this)
            (message)
            ("Purchase")
            (null)
            ("WRONG_CHANGED_STORECODE"))
    }

    /**
     * Reports a push registration.
     *
     * @param vendor Push app key.
     * @param pushConfiguration Push Configuration
     * @param exception It contains information about the failure.
     */
    private fun reportPushRegister(vendor: String?, pushConfiguration: PushConfiguration, exception: GamebaseException?) {
        val message = pairsToMap(
            "GBTCPushAppKey" to vendor.toString(),
            "GBPushConfiguration" to pushConfiguration
        )

        (getSdkLogReporter()(exception)
            (this)
            (message)
            ("Push")
            (null)
            ("REGISTER"))
    }

    /**
     * Sends a Wrong usage to server.
     *
     * @param functionName incorrectly called function name
     * @param errorLog Logs when calling a function incorrectly
     */
    fun reportWrongUsage(functionName: String?, errorLog: String?, exception: GamebaseException?) {
        val message = pairsToMap(
            "GBFunctionName" to functionName.toString(),
            "GBErrorLog" to errorLog.toString()
        )

        (getLogReportBuilder()(exception)
            (LogLevel.ERROR)
            (getCategoryCodeFormatter())
            (this)
            (message)
            ("Common")
            (null)
            ("WRONG_USAGE"))
    }

    /**
     * At init this returns the default pair, because nothing has reassigned it yet.
     */
    private fun readStringSourceInfo(): Pair<GamebaseStringSourceType, String> {
        return gamebaseStringSourceInfoPair
    }
}
