package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.List;
import java.util.Map;

/**
 * Gamebase interface.
 * It initializes Gamebase SDK and manages the entire SDK life cycle.
 */
public final class Gamebase {

    /**
     * Initializes the Gamebase SDK with GamebaseConfiguration setting.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        // All work happens in the GamebaseCore instance. The callback is @Nullable, so a caller
        // may skip the launching result.
        GamebaseEnvironment.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * Determines whether SDK is initialized or not.
     */
    public static boolean isInitialized() {
        return GamebaseEnvironment.getInstance().isInitialized();
    }

    /**
     * Determines whether GamebaseException is success type or not.
     */
    public static boolean isSuccess(@Nullable GamebaseException exception) {
        // Accepts null; the verdict comes entirely from GamebaseError.isSuccess, which receives
        // the null as well.
        return GamebaseError.isSuccess(exception);
    }

    /**
     * Determines whether to show the debugging log or not.
     */
    public static boolean isDebugMode() {
        return GamebaseEnvironment.PrivacyApi.isDebugMode();
    }

    /**
     * Determines whether to show the debugging log or not.
     * Note: DO NOT make the debugging log appear on release.
     */
    public static void setDebugMode(boolean debugMode) {
        GamebaseEnvironment.PrivacyApi.setDebugMode(debugMode);
        ToastSdk.setDebugMode(debugMode);
    }

    /**
     * Return the SDK version.
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Determines the service zone of sandbox or not.
     */
    public static boolean isSandbox() {
        return LaunchingManager.getInstance().isSandbox();
    }

    /**
     * Login with the block type and token type of InternalAuthProvider without login parameter.
     */
    public static void login(@NonNull Activity activity, String idpName, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Passes null loginParams, so the four-argument login must accept a null map, which its
        // @Nullable annotation allows.
        login(activity, idpName, null, callback);
    }

    /**
     * Login with the block and token types of InternalAuthProvider using login parameter.
     */
    public static void login(@NonNull Activity activity, String idpName, @Nullable Map<String, Object> loginParams, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseEnvironment.AuthApi.loginWithProvider(activity, idpName, loginParams, callback);
    }

    /**
     * Login with the credential type of InternalAuthProvider.
     */
    public static void login(@NonNull Activity activity, @NonNull Map<String, Object> credentialParams, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Chosen over the idpName overload by the static type of the second argument. A bare null
        // there matches both String and Map, so the call does not compile without a cast.
        GamebaseEnvironment.AuthApi.loginWithCredentials(activity, credentialParams, callback);
    }

    /**
     * Login for the previously logged-in player with auto login.
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseEnvironment.AuthApi.loginForLastLoggedInProvider(activity, callback);
    }

    /**
     * Mapping with the block type and token type of InternalAuthProvider without addMapping parameter.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String idpName, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Forwards with null loginParams, like the short login overload.
        addMapping(activity, idpName, null, callback);
    }

    /**
     * Mapping with the block type and token type of InternalAuthProvider using addMapping parameter.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String idpName, @Nullable Map<String, Object> loginParams, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseEnvironment.AuthApi.addMappingWithProvider(activity, idpName, loginParams, callback);
    }

    /**
     * Mapping with the credential type of InternalAuthProvider.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull Map<String, Object> credentialParams, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Chosen when the second argument is a Map. A bare null second argument is ambiguous
        // against the idpName overloads and needs a cast.
        GamebaseEnvironment.AuthApi.addMappingWithCredentials(activity, credentialParams, callback);
    }

    /**
     * Forcibly mapping with the block type and token type of InternalAuthProvider without addMapping parameter.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String idpName, @NonNull String token, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Forwards with null loginParams; only the five-argument provider overload takes them.
        addMappingForcibly(activity, idpName, token, null, callback);
    }

    /**
     * Forcibly mapping with the block type and token type of InternalAuthProvider using addMapping parameter.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String idpName, @NonNull String token, @Nullable Map<String, Object> loginParams, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseEnvironment.AuthApi.addMappingForciblyWithProvider(activity, idpName, token, loginParams, callback);
    }

    /**
     * Forcibly mapping with the credential type of InternalAuthProvider.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull Map<String, Object> credentialParams, @NonNull String token, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The same overload rule applies here: with a bare null second argument, this method and
        // the idpName form are ambiguous, so the caller must cast to String or Map.
        GamebaseEnvironment.AuthApi.addMappingForciblyWithCredentials(activity, credentialParams, token, callback);
    }

    /**
     * Remove mapping of selected idp.
     */
    public static void removeMapping(@NonNull Activity activity, String idpName, @Nullable GamebaseCallback callback) {
        GamebaseEnvironment.AuthApi.removeMapping(activity, idpName, callback);
    }

    /**
     * Logs out of current InternalAuthProvider.
     */
    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseEnvironment.AuthApi.logout(activity, callback);
    }

    /**
     * Withdraws the current player.
     */
    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseEnvironment.AuthApi.withdraw(activity, callback);
    }

    /**
     * Query whether account transfer code is issued for current player in Gamebase ID system.
     */
    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseEnvironment.AuthApi.queryTransferAccount(callback);
    }

    /**
     * Issue transfer code for server transfer in Gamebase ID system.
     */
    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseEnvironment.AuthApi.issueTransferAccount(callback);
    }

    /**
     * Requests renewal of the transfer account in Gamebase ID system.
     */
    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseEnvironment.AuthApi.renewTransferAccount(configuration, callback);
    }

    /**
     * Login with the transfer code for server transfer in Gamebase ID system.
     */
    public static void transferAccountWithIdPLogin(String transferCode, String transferPassword, GamebaseDataCallback<AuthToken> callback) {
        // The code and password are forwarded as given; no checks happen at this level.
        GamebaseEnvironment.AuthApi.transferAccountWithIdPLogin(transferCode, transferPassword, callback);
    }

    /**
     * Return the current Gamebase user ID.
     */
    public static String getUserID() {
        // Returns the value synchronously, unlike the callback-based auth calls above.
        return GamebaseEnvironment.AuthApi.getUserId();
    }

    /**
     * Return the access token for the current Gamebase user ID.
     */
    public static String getAccessToken() {
        return GamebaseEnvironment.AuthApi.getAccessToken();
    }

    /**
     * Return the recetnly loggedin InternalAuthProvider name for auto login.
     *
     * @return InternalAuthProvider names
     */
    public static String getLastLoggedInProvider() {
        return GamebaseEnvironment.AuthApi.getLastLoggedInProvider();
    }

    /**
     * Return the list for player mapped InternalAuthProviders
     *
     * @return InternalAuthProvider names
     */
    public static List<String> getAuthMappingList() {
        return GamebaseEnvironment.AuthApi.getAuthMappingList();
    }

    /**
     * Return the each user ID of the Gamebase idp providers.
     */
    public static String getAuthProviderUserID(@NonNull String idpName) {
        // idpName must not be null; the value comes straight from AuthApi.
        return GamebaseEnvironment.AuthApi.getAuthProviderUserId(idpName);
    }

    /**
     * Return the each access token of the Gamebase idp providers.
     */
    public static String getAuthProviderAccessToken(@NonNull String idpName) {
        return GamebaseEnvironment.AuthApi.getAuthProviderAccessToken(idpName);
    }

    /**
     * Return the each user profile of the Gamebase idp providers.
     */
    public static AuthProviderProfile getAuthProviderProfile(@NonNull String idpName) {
        return GamebaseEnvironment.AuthApi.getAuthProviderProfile(idpName);
    }

    /**
     * Gets the player ban information.
     */
    public static BanInfo getBanInfo() {
        return GamebaseEnvironment.AuthApi.getBanInfo();
    }

    /**
     * Returns the device local language code.
     *
     * @return local language code
     */
    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * Gets the language code for the Gamebase SDK.
     */
    public static String getDisplayLanguageCode() {
        return GamebaseEnvironment.LanguageApi.getDisplayLanguageCode();
    }

    /**
     * Sets the language code for the Gamebase SDK.
     */
    public static void setDisplayLanguageCode(String languageCode) {
        // Forwards the code without any validation here.
        GamebaseEnvironment.LanguageApi.setDisplayLanguageCode(languageCode);
    }

    /**
     * Return the carrier code.
     *
     * @return carrier code
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    /**
     * Return the carrier name.
     *
     * @return carrier name
     */
    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    /**
     * Returns the country code.
     *
     * @return country code
     */
    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * Return the country code registered with the device USIM.
     *
     * @return country code
     */
    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    /**
     * Return the country code set in the device locale.
     *
     * @return country code
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    /**
     * Refer to Android Activity.onActivityResult()
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Host activities forward their onActivityResult calls here; the three arguments reach
        // GamebaseCore unchanged.
        GamebaseEnvironment.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Register to receive notifications as a ServerError Notification.
     */
    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        // The event is held by the ServerPushManager instance from getInstance(), not by any
        // activity; pass it to removeServerPushEvent to remove it.
        ServerPushManager.getInstance().addEvent(serverPushEvent);
    }

    /**
     * Delete serverPush set by developer.
     */
    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        ServerPushManager.getInstance().removeEvent(serverPushEvent);
    }

    /**
     * Delete all serverPush set by developer.
     */
    public static void removeAllServerPushEvent() {
        ServerPushManager.getInstance().clearEvents();
    }

    public static void addObserver(Observer observer) {
        // Observers are held by the ObserverManager instance from getInstance(), apart from any
        // activity; pair each add with removeObserver or removeAllObserver.
        ObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        ObserverManager.getInstance().removeObserver(observer);
    }

    public static void removeAllObserver() {
        ObserverManager.getInstance().clearObservers();
    }

    /**
     * Still forwards the Context to GamebaseCore.activeApp although deprecated.
     */
    @Deprecated
    public static void activeApp(Context context) {
        GamebaseEnvironment.getInstance().activeApp(context);
    }

    /**
     * Gamebase Analytics interface class.
     */
    public static final class Analytics {

        /**
         * Set the player profile information.
         */
        public static void setGameUserData(GameUserData gameUserData) {
            GamebaseEnvironment.AnalyticsApi.setGameUserData(gameUserData);
        }

        /**
         * Transmit player level up related information.
         */
        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseEnvironment.AnalyticsApi.traceLevelUp(levelUpData);
        }
    }

    /**
     * Gamebase Customer Center interface class.
     */
    public static final class Contact {

        /**
         * Opens the Gamebase Customer Center.
         */
        public static void openContact(@NonNull Activity activity, GamebaseCallback callback) {
            GamebaseEnvironment.CustomerCenterApi.showCustomerCenter(activity, callback);
        }
    }

    /**
     * Gamebase Launching interface class.
     */
    public static final class Launching {

        /**
         * returns the responded LaunchingInforamtion.
         */
        public static LaunchingInfo getLaunchingInformations() {
            // Reads what LaunchingManager holds; the name is plural, but a single LaunchingInfo is
            // returned.
            return LaunchingManager.getInstance().getLaunchingInfo();
        }

        /**
         * Gets the current status for the Gamebase launching.
         */
        public static int getLaunchingStatus() {
            // The status is a raw int code from LaunchingManager, not an enum.
            return LaunchingManager.getInstance().getLaunchingStatusCode();
        }
    }


    /**
     * Gamebase Logger interface class.
     */
    public static final class Logger {

        /**
         * Initialize Gamebase's internal log.
         */
        public static void initialize(@NonNull Context context, @NonNull LoggerConfiguration loggerConfiguration) {
            // The two initialize overloads differ only in the type of the second argument: this
            // one configures the logger, while the other initializes it with a callback.
            GamebaseEnvironment.LoggingApi.initialize(context, loggerConfiguration);
        }

        /**
         * Initialize Gamebase's internal log.
         */
        public static void initialize(@NonNull Context context, @NonNull GamebaseCallback callback) {
            GamebaseEnvironment.LoggingApi.initialize(context, callback);
        }

        /**
         * Debug Log
         */
        public static void debug(@NonNull String text) {
            // The text is passed as is. debug("100%") picks this overload over the varargs one, so
            // '%' is never interpreted as a format.
            GamebaseEnvironment.LoggingApi.log(LogLevel.DEBUG, text);
        }

        /**
         * Info Log
         */
        public static void info(@NonNull String text) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.INFO, text);
        }

        /**
         * Warn Log
         */
        public static void warn(@NonNull String text) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.WARN, text);
        }

        /**
         * Error Log
         */
        public static void error(@NonNull String text) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.ERROR, text);
        }

        /**
         * Fatal Log
         */
        public static void fatal(@NonNull String text) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.FATAL, text);
        }

        /**
         * Debug Formatted Log
         */
        public static void debug(@NonNull String format, @NonNull Object... formatArgs) {
            // String.format runs here, before the logger, using the device's default locale. A
            // malformed format or too few arguments throws an IllegalFormatException in the
            // caller, and nothing is logged. Numbers follow the locale, e.g. "%.1f" with 1.5 gives
            // "1,5" under a German locale. The info, warn, error and fatal variants below behave
            // the same way.
            GamebaseEnvironment.LoggingApi.log(LogLevel.DEBUG, String.format(format, formatArgs));
        }

        /**
         * Info Formatted Log
         */
        public static void info(@NonNull String format, @NonNull Object... formatArgs) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.INFO, String.format(format, formatArgs));
        }

        /**
         * Warn Formatted Log
         */
        public static void warn(@NonNull String format, @NonNull Object... formatArgs) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.WARN, String.format(format, formatArgs));
        }

        /**
         * Error Formatted Log
         */
        public static void error(@NonNull String format, @NonNull Object... formatArgs) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.ERROR, String.format(format, formatArgs));
        }

        /**
         * Fatal Formatted Log
         */
        public static void fatal(@NonNull String format, @NonNull Object... formatArgs) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.FATAL, String.format(format, formatArgs));
        }

        /**
         * Debug Log with parameters
         */
        public static void debug(@NonNull String message, @NonNull Map<String, String> params) {
            // A call like debug("msg", map) resolves here, not to the varargs overload, because
            // Java tries non-varargs matches first. The map is sent as params instead of being
            // formatted into the text. The same holds for info, warn, error and fatal.
            GamebaseEnvironment.LoggingApi.log(LogLevel.DEBUG, message, params);
        }

        /**
         * Info Log with parameters
         */
        public static void info(@NonNull String message, @NonNull Map<String, String> params) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.INFO, message, params);
        }

        /**
         * Warn Log with parameters
         */
        public static void warn(@NonNull String message, @NonNull Map<String, String> params) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.WARN, message, params);
        }

        /**
         * Error Log with parameters
         */
        public static void error(@NonNull String message, @NonNull Map<String, String> params) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.ERROR, message, params);
        }

        /**
         * Fatal Log with parameters
         */
        public static void fatal(@NonNull String message, @NonNull Map<String, String> params) {
            GamebaseEnvironment.LoggingApi.log(LogLevel.FATAL, message, params);
        }

        /**
         * Set a value for the key of custom parameters
         */
        public static void setUserField(@NonNull String key, @NonNull Object value) {
            // The value may be any Object; how it is stored is up to LoggingApi.
            GamebaseEnvironment.LoggingApi.setUserField(key, value);
        }

        /**
         * Add LoggerListener for Log
         */
        public static void setLoggerListener(@NonNull LoggerListener loggerListener) {
            GamebaseEnvironment.LoggingApi.setLoggerListener(loggerListener);
        }
    }

    /**
     * Gamebase Network helper interface class.
     */
    public static final class Network {

        /**
         * Returns the network is connected or disconnected.
         *
         * @return {@code true} if the network is connected
         */
        public static boolean isConnected() {
            return NetworkStatusManager.getInstance().isConnected();
        }

        /**
         * Returns the network status.
         */
        public static int getType() {
            // The int status and the name from getTypeName come from the same NetworkStatusManager
            // instance.
            return NetworkStatusManager.getInstance().getNetworkStatus();
        }

        /**
         * Returns the network name.
         */
        public static String getTypeName() {
            return NetworkStatusManager.getInstance().getNetworkName();
        }
    }

    /**
     * Gamebase Push interface class.
     */
    public static final class Push {

        /**
         * It is used for register the push.
         */
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration pushConfiguration, @NonNull GamebaseCallback callback) {
            GamebaseEnvironment.PushApi.registerPush(activity, pushConfiguration, callback);
        }

        /**
         * It is used for query the push registration status.
         */
        public static void queryPush(@NonNull Activity activity, @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            GamebaseEnvironment.PushApi.queryPushConfiguration(activity, callback);
        }
    }

    /**
     * Gamebase Purchase interface class.
     */
    public static final class Purchase {

        /**
         * Get stored store code that is used by Gamebase Purchase SDK.
         */
        @Deprecated
        public static String getStoreCode() {
            // Reads the store code held by GamebaseSystemInfo, which is separate from the one kept
            // in a GamebaseConfiguration.
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        /**
         * Set store code that will be used by Gamebase Purchase SDK.
         */
        @Deprecated
        public static void setStoreCode(String storeCode) {
            // Writes only to GamebaseSystemInfo; an already built GamebaseConfiguration keeps its
            // own store code.
            GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
        }

        /**
         * It is used for get a list of product item that can be purchased from the currently supported Markets.
         */
        public static void requestItemListPurchasable(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseEnvironment.IapApi.queryProducts(activity, callback);
        }

        /**
         * It is used for get a list of all product items registered with the IAP console.
         */
        public static void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseEnvironment.IapApi.queryAllProducts(activity, callback);
        }

        /**
         * It is used for purchase a product.
         */
        public static void requestPurchase(@NonNull Activity activity, long productSN, @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            // productSN is forwarded unchanged as a long.
            GamebaseEnvironment.IapApi.purchaseItem(activity, productSN, callback);
        }

        /**
         * It is used for get a list of unconsumed product item.
         */
        public static void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // The public name and the delegate differ: unconsumed items come from
            // IapApi.queryPurchaseHistory.
            GamebaseEnvironment.IapApi.queryPurchaseHistory(activity, callback);
        }

        /**
         * It is used for get a list of unfinished product item.
         */
        public static void requestActivatedPurchases(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Activated purchases come from IapApi.queryUnfinishedPurchases.
            GamebaseEnvironment.IapApi.queryUnfinishedPurchases(activity, callback);
        }

        /**
         * It is used for retry the latest unfinished product item.
         */
        @Deprecated
        public static void requestRetryTransaction(@NonNull Activity activity, @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseEnvironment.IapApi.retryTransaction(activity, callback);
        }
    }

    /**
     * Gamebase Util interface class.
     */
    public static final class Util {

        /**
         * Display a Toast message.
         */
        public static void showToast(@NonNull Context context, @NonNull String text, int duration) {
            SimpleToast.showToast(context, text, duration);
        }

        /**
         * Displays an alert dialog.
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String text) {
            // Both showAlert overloads pass false as the last argument. This one also passes no
            // listener, so no click callback is registered.
            SimpleAlertDialog.show(context, title, text, null, false);
        }

        /**
         * Displays an alert dialog with an optional click listener.
         */
        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String text, @Nullable DialogInterface.OnClickListener listener) {
            SimpleAlertDialog.show(context, title, text, listener, false);
        }

        /**
         * Permission request to User.
         */
        public static void requestPermissions(@NonNull final Context context,
                                              @NonNull final List<String> permissions,
                                              @Nullable final com.pridalio.android.gamebase.base.PermissionsUtil.PermissionsCallback listener) {
            // The listener may be null and is forwarded as is to PermissionsUtil.
            com.pridalio.android.gamebase.base.PermissionsUtil.requestPermissions(context, permissions, listener);
        }

        /**
         * Check if granted permission.
         */
        public static boolean checkPermissions(@NonNull final Context context, @NonNull final List<String> permissions) {
            // Returns the check result synchronously, without prompting the user.
            return com.pridalio.android.gamebase.base.PermissionsUtil.checkPermissions(context, permissions);
        }
    }

    /**
     * Gamebase WebView interface class.
     */
    public static final class WebView {

        /**
         * Opens the URL in an external browser.
         */
        public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
            GamebaseWebView.openWebBrowser(activity, url);
        }

        /**
         * Displays the URL in a WebView.
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            showWebView(activity, url, null, null, null, null);
        }

        /**
         * Opens the URL in a WebView that follows the properties set in the configuration.
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
            // Passes null for both callbacks and for blockSchemes.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * Opens the URL in a WebView that follows the properties set in the configuration.
         * BlockSchemes list is uri scheme list to block when load some unsupported uri scheme like "scheme://".
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback gamebaseCallback, List<String> blockSchemes, GamebaseDataCallback<String> gamebaseDataCallback) {
            // gamebaseCallback, blockSchemes and gamebaseDataCallback carry no annotation and
            // receive null from the shorter overloads.
            GamebaseWebView.openWebView(activity, url, configuration, gamebaseCallback, blockSchemes, gamebaseDataCallback);
        }

        public static void closeWebView(@NonNull Activity activity) {
            GamebaseWebView.closeWebView(activity);
        }
    }
}
