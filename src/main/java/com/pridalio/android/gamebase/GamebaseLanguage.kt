/*
 * Loads localized Gamebase strings into a shared container on a background thread and decides
 * which language code to display. initialize keeps the context, builds a loader from the source
 * pair, and empties the container. It then starts the load and applies the requested display
 * language only after loading ends, because the setter checks the languages held in the container.
 * Launching info updates the device language code, which is the first fallback both in the setter
 * and in per-key lookups.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.settings.LocalizedStrings
import com.pridalio.android.gamebase.base.settings.SettingsTree
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringContainer
import com.pridalio.android.gamebase.language.StringLoader
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.Locale
import kotlin.concurrent.thread

internal class GamebaseLanguage : AbstractLaunchingInfoListener() {
    companion object {
        private const val TAG = "GamebaseLanguage"

        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        const val DEFAULT_DISPLAY_LANGUAGE_CODE = "en"

        /**
         * Returned by getLocalizedStringValue when the key has no value in the display, device or
         * default language.
         */
        const val DEFAULT_GAMEBASE_STRING = "-"
    }

    private lateinit var gamebaseStringLoader: StringLoader
    private var applicationContext: Context? = null

    private val defaultSourceInfoPair = Pair(GamebaseStringSourceType.FILE, DEFAULT_LOCALIZED_JSON_FILE_NAME)
    /**
     * Read in initialize to choose the loader and again on the loading thread for the resource
     * name, so change it before calling initialize.
     */
    var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String>
            by SourceInfoPairDelegate(defaultSourceInfoPair, defaultSourceInfoPair, this)

    private val gamebaseLocalizedStringContainer = LocalizedStringContainer()

    var displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE
        set(value) {
            // Example: setting "fr" when the container lacks "fr" but has the device code "ko"
            // stores "ko". If "ko" is also missing, "en" is stored, whether or not "en" exists.
            if (gamebaseLocalizedStringContainer.hasLanguage(value)) {
                field = value
            } else {
                Logger.w(TAG, "Gamebase doesn't have languageCode($value)")

                val languageCode: String
                if (gamebaseLocalizedStringContainer.hasLanguage(deviceLanguageCodeFromLaunching)) {
                    Logger.w(TAG, "Set it to deviceLanguageCode($deviceLanguageCodeFromLaunching) by default.")
                    languageCode = deviceLanguageCodeFromLaunching
                } else {
                    Logger.w(TAG, "Set it to $DEFAULT_DISPLAY_LANGUAGE_CODE by default.")
                    languageCode = DEFAULT_DISPLAY_LANGUAGE_CODE
                }

                field = languageCode
            }
        }

    /**
     * Computed at most once, and the next property reads it during construction, so it is
     * evaluated when this object is created.
     */
    val deviceLanguageCodeFromLocaleUtil: String by lazy(DeviceLanguageCodeProvider)
    var deviceLanguageCodeFromLaunching: String = deviceLanguageCodeFromLocaleUtil

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        Logger.v(TAG, "DeviceLanguageCode is updated to ${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")

        // A null or blank code from launching never replaces the current code; the locale-derived
        // code is used instead.
        deviceLanguageCodeFromLaunching =
                if (launchingInfo.deviceLanguageCodeFromLaunching.isNullOrBlank()) {
                    Logger.v(TAG, "Device language code from launching is invalid(empty).DeviceLanguageCode is updated to $deviceLanguageCodeFromLocaleUtil.")
                    deviceLanguageCodeFromLocaleUtil
                } else {
                    Logger.v(TAG, "DeviceLanguageCode is updated to ${launchingInfo.deviceLanguageCodeFromLaunching} by launchingInfo.")
                    // The non-null assertion holds because isNullOrBlank returned false just
                    // above.
                    launchingInfo.deviceLanguageCodeFromLaunching!!
                }
    }

    fun getLocalizedStringContainer(): SettingsTree {
        return gamebaseLocalizedStringContainer
    }

    /**
     * The default argument is read at call time, so it follows the current display language.
     */
    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    fun getLocalizedStringValue(localizedStringKey: String): String {
        // Both codes are lowercased with the default locale, so a display code of "KO" matches the
        // "ko" entry. The "en" constant is already lowercase.
        val languageStrings = gamebaseLocalizedStringContainer.getAttributes(localizedStringKey)
        // Falls back from the display language to the device language, then to the default language.
        return languageStrings[displayLanguageCode.lowercase(Locale.getDefault())]
            ?: languageStrings[deviceLanguageCodeFromLaunching.lowercase(Locale.getDefault())]
            ?: languageStrings[DEFAULT_DISPLAY_LANGUAGE_CODE]
            ?: DEFAULT_GAMEBASE_STRING
    }

    /**
     * Java callers also get an overload taking only the context.
     */
    @JvmOverloads
    fun initialize(context: Context, displayLanguageCode: String = DEFAULT_DISPLAY_LANGUAGE_CODE) {
        this.applicationContext = context
        gamebaseStringLoader = StringLoaderFactory.create(gamebaseStringSourceInfoPair)
        // Loading adds to the container rather than replacing it, so clearing stops strings from
        // an earlier initialize from mixing in.
        clearPreviousData()
        loadResource(context) {
            this.displayLanguageCode = displayLanguageCode
        }
    }

    fun clearPreviousData() {
        gamebaseLocalizedStringContainer.let {
            it.clear()
        }
    }

    private fun loadResource(context: Context, callback: () -> Unit) {
        // initialize returns before loading ends, and displayLanguageCode keeps its old value
        // until the callback runs.
        thread {
            val result = gamebaseStringLoader.loadResultWithTimeout(context, gamebaseStringSourceInfoPair.second)

            if (result.isSuccess) {
                Logger.d(TAG, "Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first} Success.")
                gamebaseLocalizedStringContainer.addContainer(result.container)
            } else {
                Logger.w(TAG, """
                    Loading GamebaseStrings via ${gamebaseStringSourceInfoPair.first}
                    Failed: ${result.exception?.toString()}
                    """)
            }

            // Runs after both success and failure, on the loading thread. After a failure the
            // container stays empty, so the setter falls back to "en".
            callback()
        }
    }
}
