/*
 * Manages the client's account session: logging in through an identity provider or with a stored
 * token, logging out, withdrawing, linking more providers to the account, and transferring an
 * account. Each public operation first checks the login state and, for login and mapping, a shared
 * in-progress flag. It then hands the work to a request object built in initialize, all of which
 * share one web socket. The caller's callback is wrapped so that, when the result arrives, the
 * flag is released and the last error is recorded. A successful login replaces the current
 * AuthToken, stores its gamebase token and the provider name in preferences, and notifies
 * registered listeners. initialize must run before any operation, because the provider manager and
 * the request objects are created only there.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.ban.BanPopup;
import com.pridalio.android.gamebase.auth.callback.LoginCallback;
import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.login.AuthLogin;
import com.pridalio.android.gamebase.auth.login.LoginListeners;
import com.pridalio.android.gamebase.auth.logout.AuthLogout;
import com.pridalio.android.gamebase.auth.logout.LogoutListeners;
import com.pridalio.android.gamebase.auth.mapping.AuthMappingApiImpl;
import com.pridalio.android.gamebase.auth.mapping.MappingApi;
import com.pridalio.android.gamebase.auth.transfer.AuthTransfer;
import com.pridalio.android.gamebase.auth.transfer.AuthTransferApi;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.auth.withdraw.WithdrawApi;
import com.pridalio.android.gamebase.auth.withdraw.WithdrawApiImpl;
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * One instance is shared through getInstance. As a launching-info listener it passes updates on to
 * the provider manager once that manager exists.
 */
final class GamebaseAuthImpl extends AbstractLaunchingInfoListener {
    private static final String TAG = "GamebaseAuth";
    private static final String ERROR_DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth";

    /**
     * Preference keys: the last provider is stored as a plain string, the gamebase token as JSON,
     * and the extra login parameters as a map that loginForLastLoggedIn sends again.
     */
    private static final String PREF_KEY_LAST_LOGGED_IN_PROVIDER = "auth_last_logged_in_provider";
    private static final String PREF_KEY_GAMEBASE_TOKEN = "auth_gamebase_token";
    private static final String PREF_KEY_LOGIN_EXTRA_INFO = "authExtraParams";

    /**
     * Registered login listeners. A copy-on-write set ignores duplicates and lets a listener add
     * or remove itself while notifyAuthListeners is iterating.
     */
    private Set<LoginCallback> authListeners = new CopyOnWriteArraySet<>();

    // API instances
    private LoginListeners loginApi;
    /**
     * All five request objects are created together in initialize and are null before it runs.
     */
    private WithdrawApi withdrawApi;
    private AuthTransferApi transferApi;
    private MappingApi mappingApi;
    private LogoutListeners logoutApi;

    /**
     * Error from the most recent operation that used wrapDataCallback, or null after a success;
     * getBanInfo reads ban details from it.
     */
    private GamebaseException lastAuthException;

    /**
     * Current session token. It is replaced whole on login, and setAuthToken never leaves it null:
     * a clear installs an empty AuthToken.
     */
    private AuthToken authToken;

    /**
     * Created in initialize. The getters and onLaunchingInfoUpdate check it for null, while the
     * login and mapping paths use it directly.
     */
    private AuthProviderManager idpManager;
    private BanPopup banHandler = new BanPopup();

    /**
     * In-memory copy of the stored preference value, written only through setLastLoggedInProvider
     * so that both stay in step. Logout and withdraw leave it unchanged.
     */
    private String lastLoggedInProvider;

    /**
     * Set in initialize. When false, a banned-member error is passed on without showing the ban
     * popup.
     */
    private boolean showBanDialog;
    /**
     * Guard that stops login, mapping and removeMapping operations from overlapping. It is read
     * and written only through the synchronized accessors.
     */
    private boolean loginInProgress;

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private GamebaseAuthImpl() {
    }

    /**
     * Builds the session from launching info in a fixed order: the provider manager first, then
     * the restored token and provider, then the five request objects. Calling it again replaces
     * all of this state and resets the in-progress flag.
     */
    public void initialize(@NonNull Context context, boolean remoteConfigurationCached, boolean showBanDialog) {
        LaunchingInfo launchingInfo = LaunchingManager.getInstance().getLaunchingInfo();
        Map<String, Object> idpMap = launchingInfo.getIdpInfo();
        LaunchingForceRemoteSettings forceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();

        Map<String, Object> forceRemoteSettingsMap = null;

        // If forceRemoteSettings is absent or cannot be converted, the exception is caught and
        // logged, and the provider manager is given a null map instead.
        try {
            forceRemoteSettingsMap = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        } catch (Exception e) {
            Logger.i(TAG, "Launching does not have forceRemoteSettings information.");
            Logger.i(TAG, e.toString());
        }

        idpManager = new AuthProviderManager();
        idpManager.initialize(context, idpMap, forceRemoteSettingsMap, remoteConfigurationCached);

        authToken = new AuthToken();
        // Restores the persisted gamebase token and last provider so that loginForLastLoggedIn
        // can reuse them after a restart.
        authToken.setGamebaseToken(loadGamebaseToken());

        lastLoggedInProvider = loadLastLoggedInProviderName();

        this.showBanDialog = showBanDialog;
        this.loginInProgress = false;

        // These three values are read once here and shared by every request object below.
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();

        this.loginApi = new AuthLogin(
            webSocket,
            serverApiVersion,
            appId
        );

        this.mappingApi = new AuthMappingApiImpl(
            webSocket,
            serverApiVersion,
            appId
        );

        this.logoutApi = new AuthLogout(
            webSocket,
            serverApiVersion,
            appId
        );

        this.withdrawApi = new WithdrawApiImpl(
            webSocket,
            serverApiVersion,
            appId
        );

        this.transferApi = new AuthTransfer(
            webSocket,
            serverApiVersion,
            appId
        );
    }

    /**
     * Check login state.
     *
     * @return Whether to login or not
     */
    public boolean isLoggedIn() {
        // Rests only on whether the current token's user id is non-empty; null and empty both
        // count as logged out.
        return !TextUtils.isEmpty(getAuthToken().getUserId());
    }

    /**
     * Returns ban details only when the last data operation failed with an error that BanInfo.from
     * can read. A success sets lastAuthException to null, so this then returns null.
     */
    public BanInfo getBanInfo() {
        GamebaseException exception = getLastAuthException();
        if (exception == null) {
            Logger.w(TAG, "getBanInfo() : null");
            return null;
        }

        BanInfo banInfo = BanInfo.from(exception);
        if (banInfo == null) {
            Logger.w(TAG, "getBanInfo() : null");
        }

        return banInfo;
    }

    /**
     * Logs in again with the stored provider name, the current access token and the stored extra
     * parameters, without any provider UI. Each early rejection below is reported through
     * dataCallback, which also releases the flag set by markInProgress.
     */
    public void loginForLastLoggedIn(@NonNull final Activity activity, final @Nullable GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "loginForLastLoggedIn()");

        // Wrapped before markInProgress, so the wrapper sees the idle state and clears the flag
        // when any of the returns below calls it.
        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        // When another operation holds the flag, the wrapper recorded that, so this rejection
        // leaves the other operation's flag set.
        if (isInProgress()) {
            Logger.e(TAG, "Previous authentication process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }
        markInProgress();

        // Both values come from state restored in initialize or saved by the last successful
        // login.
        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "providerName: " + providerName);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        if (TextUtils.isEmpty(providerName)) {
            dataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, 3103));
            return;
        }

        // This provider name is refused here, matched without regard to case, with the message
        // appended to the error.
        if (providerName.equalsIgnoreCase("redbean_cc")) {
            dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN, 3002,
                    "China market does not support the loginForLastLoggedIn."
                            + " Please try to login with RedbeanCC."));
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            dataCallback.onCallback(null, GamebaseError.newError(ERROR_DOMAIN, 3102));
            return;
        }

        // A stored map that cannot be read is logged, and the request goes out with null extra
        // info.
        Map<String, Object> extraInfo = null;
        try {
            extraInfo = PreferencesUtil.getMap(PREF_KEY_LOGIN_EXTRA_INFO);
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
        }

        // On success the provider name is saved again and the new token replaces the current one
        // before the caller hears of it.
        loginApi.loginWithToken(providerName, accessToken, extraInfo, new LoginListeners.TokenResultListener() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                saveLoginState(providerName, authToken);
                dataCallback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException e,
                    boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                onLastLoggedInLoginFailed(activity, providerName, authToken, e,
                        shouldClearAuthToken, shouldResetLastLoggedInProvider, dataCallback);
            }
        });
    }

    /**
     * Login in two stages: the identity provider supplies a credential through idpManager, then
     * loginWithProviderCredential exchanges it with the server.
     */
    public void login(final @NonNull Activity activity,
            final String providerName,
            final @Nullable Map<String, Object> extraInfo,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {

        Logger.d(TAG, "login(" + providerName + ")");

        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        // Checked before the in-progress test, so a logged-in caller gets this error even while
        // another operation is running.
        if (isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN,
                    3201,
                    "You are already logged in."));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        markInProgress();

        // A provider failure goes straight to the caller. The server is not contacted and the
        // session is left as it was.
        idpManager.login(activity, providerName, extraInfo, new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential authCredential, GamebaseException e) {
                handleProviderLogin(authCredential, e);
            }

            public void handleProviderLogin(AuthCredential credential, GamebaseException e) {
                if (e != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    dataCallback.onCallback(null, e);
                    return;
                }
                // The settings are fetched after the provider answers and passed on as returned.
                AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);
                loginWithProviderCredential(activity, configuration, credential, dataCallback);
            }
        });
    }

    /**
     * Skips the provider UI: the caller supplies the credential, and the credential's provider
     * name selects the settings.
     */
    public void loginWithIDPCredential(final @NonNull Activity activity,
            final @NonNull AuthCredential authCredential,
            @Nullable final GamebaseDataCallback<AuthToken> callback) {

        String providerName = authCredential.getProviderName();

        Logger.d(TAG, "login(" + providerName + ")");

        GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        if (isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN,
                    3201,
                    "You are already logged in."));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        // Looked up before markInProgress but checked after it, so the null case below still goes
        // through dataCallback and clears the flag.
        final AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);

        markInProgress();

        if (configuration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN, 3202, providerName));
            return;
        }

        loginWithProviderCredential(activity, configuration, authCredential, dataCallback);
    }

    public void logout(final @NonNull Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "logout()");

        GamebaseCallback gamebaseCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            gamebaseCallback.onCallback(GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        // No in-progress check or mark here, so logout can run while a login or mapping operation
        // holds the flag. Both server outcomes run the same local cleanup and report null, so a
        // server failure is only logged.
        logoutApi.logout(userId, accessToken, new LogoutListeners.LogoutResultListener() {
            @Override
            public void onLogoutSuccess() {
                logoutCleanup(activity);
                gamebaseCallback.onCallback(null);
            }

            @Override
            public void onLogoutFailure(GamebaseException e) {
                Logger.d(TAG, e.toString());
                logoutCleanup(activity);
                gamebaseCallback.onCallback(null);
            }
        });
    }

    /**
     * Unlike logout, a failed withdraw keeps the local session and passes the error on.
     */
    public void withdraw(final @NonNull Activity activity, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "withdraw()");

        GamebaseCallback gamebaseCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            gamebaseCallback.onCallback(GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        // Like logout, this takes no in-progress mark, so a running login or mapping does not
        // block it.
        withdrawApi.withdraw(userId, accessToken, new WithdrawApi.WithdrawResultListener() {
            @Override
            public void onWithdrawSuccess() {
                withdrawCleanup(activity);
                gamebaseCallback.onCallback(null);
            }

            @Override
            public void onWithdrawFailure(GamebaseException e) {
                gamebaseCallback.onCallback(e);
            }
        });
    }

    /**
     * Links another provider to the logged-in account. The provider signs in through idpManager,
     * then requestMapping sends its credential along with the current user id and access token.
     * isForceMapping alone forces nothing here, because requestMapping uses the forcing request
     * only when given a key, and this method passes null.
     */
    public void addMapping(final @NonNull Activity activity,
            final @NonNull String providerName,
            final boolean isForceMapping,
            final @Nullable Map<String, Object> extraInfo,
            final @Nullable GamebaseDataCallback<AuthToken> callback) {

        Logger.d(TAG, "addMapping(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        // Read before the login check, so they are logged even when the call is about to be
        // refused.
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        // Unlike login, the login-state check comes first, so a logged-out caller gets
        // NOT_LOGGED_IN even while another operation is running.
        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        markInProgress();

        idpManager.login(activity, providerName, extraInfo, new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential authCredential, GamebaseException e) {
                handleProviderCredential(authCredential, e);
            }

            // The user id and access token were captured before the provider UI opened, so the
            // mapping uses the session as it was at call time.
            public void handleProviderCredential(AuthCredential credential, GamebaseException e) {
                if (e != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    dataCallback.onCallback(null, e);
                    return;
                }
                AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);
                requestMapping(activity, providerName, userId, accessToken, isForceMapping, null, configuration, credential, dataCallback);
            }
        });
    }

    /**
     * Same as addMapping but with a credential supplied by the caller, so no provider UI runs and
     * requestMapping is called at once.
     */
    public void addMappingWithIdPCredential(final @NonNull Activity activity,
            final boolean isForceMapping,
            final @NonNull AuthCredential credential,
            final @Nullable GamebaseDataCallback<AuthToken> callback) {
        final String providerName = credential.getProviderName();

        Logger.d(TAG, "addMapping with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        final String userId = getAuthToken().getUserId();
        // Taken after the login check. Unlike addMapping, no Validate checks run on these values.
        final String accessToken = getAccessToken();
        // Fetched before the in-progress test and passed on as returned, with no null check.
        AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        markInProgress();
        requestMapping(activity, providerName, userId, accessToken, isForceMapping, null,
                configuration, credential, dataCallback);
    }

    /**
     * Removes a provider from the account. On success only the mapping list is replaced and that
     * provider's local session is logged out, so the user stays logged in.
     */
    public void removeMapping(final @NonNull Activity activity, final String providerName, @Nullable final GamebaseCallback callback) {
        Logger.d(TAG, "removeMapping(" + providerName + ")");

        GamebaseCallback gamebaseCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            gamebaseCallback.onCallback(GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Read only for logging; the request does not use it.
        String lastLoggedInProvider = getLastLoggedInProvider();
        String userId = getAuthToken().getUserId();
        String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        Validate.checkNotNull(userId, "userId");
        Validate.checkNotNull(accessToken, "accessToken");

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            gamebaseCallback.onCallback(GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        markInProgress();

        mappingApi.removeMapping(providerName, userId, accessToken, new MappingApi.RemoveMappingListener() {
            @Override
            public void onSuccess(AuthToken authToken) {
                applyMappingResult(activity, providerName, authToken);
                gamebaseCallback.onCallback(null);
            }

            // An error leaves the mapping list and the provider session unchanged.
            @Override
            public void onError(AuthToken authToken, GamebaseException e) {
                gamebaseCallback.onCallback(e);
            }
        });
    }

    /**
     * Forced mapping after a provider login. isForceMapping is fixed to true and the forcing key
     * goes to requestMapping. A non-empty key selects the forcing request; an empty key falls back
     * to the plain addMapping request.
     */
    public void addMappingForcibly(
            final @NonNull Activity activity,
            final @NonNull String providerName,
            final @NonNull String forcingMappingKey,
            final @Nullable Map<String, Object> extraInfo,
            final @Nullable GamebaseDataCallback<AuthToken> callback) {

        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        Logger.d(TAG, "addMappingForcibly with IdP Login(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);
        Logger.i(TAG, "additionalProviderInfo: " + extraInfo);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        markInProgress();

        idpManager.login(activity, providerName, extraInfo, new GamebaseDataCallback<AuthCredential>() {
            @Override
            public void onCallback(AuthCredential authCredential, GamebaseException e) {
                handleProviderCredential(authCredential, e);
            }

            public void handleProviderCredential(AuthCredential credential, GamebaseException e) {
                if (e != null) {
                    Logger.d(TAG, "Login to provider " + providerName + " failed.");
                    dataCallback.onCallback(null, e);
                    return;
                }
                AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);

                Logger.i(TAG, "authProviderConfiguration: " + configuration);

                requestMapping(activity, providerName, userId, accessToken, true, forcingMappingKey,
                        configuration, credential, dataCallback);
            }
        });
    }

    /**
     * Credential variant of addMappingForcibly: there is no provider UI, the settings are looked
     * up after the in-progress test, and the same forcing request follows.
     */
    public void addMappingForciblyWithIdPCredential(final @NonNull Activity activity,
            final @NonNull AuthCredential credential,
            final @NonNull String forcingMappingKey,
            final @Nullable GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);
        final String providerName = credential.getProviderName();

        Logger.d(TAG, "addMappingForcibly with IdP Credential(" + providerName + ")");
        Logger.i(TAG, "isForceMapping: true");
        Logger.i(TAG, "forcingMappingKey: " + forcingMappingKey);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i(TAG, "userId: " + userId);
        Logger.i(TAG, "accessToken: " + maskToken(accessToken));

        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        if (isInProgress()) {
            Logger.e(TAG, "Previous login process is not finished. " +
                    "Try to login after that previous one is finished.");
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    3010));
            return;
        }

        AuthProviderConfiguration configuration = idpManager.getInitSettings(providerName);

        markInProgress();

        Logger.i(TAG, "authProviderConfiguration: " + configuration);

        requestMapping(activity, providerName, userId, accessToken, true, forcingMappingKey,
                configuration, credential, dataCallback);
    }

    /**
     * These transfer queries take no in-progress mark. On error they pass the server's
     * TransferAccountInfo through, so the caller can receive both a value and an exception.
     */
    public void askTransferAccount(final @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseDataCallback<TransferAccountInfo> dataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");
        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferApi.askTransferAccount(userId, accessToken, new AuthTransferApi.AskTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                dataCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onError(TransferAccountInfo transferAccountInfo, GamebaseException e) {
                Logger.d(TAG, e.toString());
                dataCallback.onCallback(transferAccountInfo, e);
            }
        });
    }

    /**
     * Same shape as askTransferAccount, but it calls the issue request.
     */
    public void issueTransferAccount(final @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseDataCallback<TransferAccountInfo> dataCallback = wrapDataCallback(callback);
        Logger.d(TAG, "askTransferAccount()");
        if (!isLoggedIn()) {
            dataCallback.onCallback(null, GamebaseError.newError(
                    ERROR_DOMAIN,
                    GamebaseError.NOT_LOGGED_IN));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferApi.issueTransferAccount(userId, accessToken, new AuthTransferApi.IssueTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                dataCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onError(TransferAccountInfo transferAccountInfo, GamebaseException e) {
                Logger.d(TAG, e.toString());
                dataCallback.onCallback(transferAccountInfo, e);
            }
        });
    }

    /**
     * Unlike ask and issue, this has no login check: the current user id and access token are sent
     * as they are, together with the renew configuration.
     */
    public void renewTransferAccount(final @NonNull TransferAccountRenewConfiguration transferAccountRenewConfiguration,
            final @NonNull GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        GamebaseDataCallback<TransferAccountInfo> dataCallback = wrapDataCallback(callback);

        Logger.d(TAG, "renewTransferAccount()");
        transferApi.renewTransferAccount(userId, accessToken, transferAccountRenewConfiguration, new AuthTransferApi.RenewTransferCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                dataCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onError(TransferAccountInfo transferAccountInfo, GamebaseException e) {
                Logger.d(TAG, e.toString());
                dataCallback.onCallback(transferAccountInfo, e);
            }
        });
    }

    /**
     * Logs in as guest with a freshly created guest access token, sending the given idp code and
     * transfer access token with it. It is allowed only when logged out or logged in as guest. For
     * example, a session whose last provider is "X" gets error 9 with "X" appended, while a
     * session whose last provider is "guest" continues.
     */
    public void transferAccountWithIdPLogin(final @NonNull String idpCode, final @NonNull String accessTokenForTransfer, final @NonNull GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "transferAccountWithIdPLogin()");
        final GamebaseDataCallback<AuthToken> dataCallback = wrapDataCallback(callback);

        if (isLoggedIn() && !"guest".equalsIgnoreCase(getLastLoggedInProvider())) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN,
                    9, getLastLoggedInProvider());
            Logger.w(TAG, e.getMessage());
            dataCallback.onCallback(null, e);
            return;
        }
        // The guest settings must exist. The guest token is created before this check, so it is
        // dropped when they do not.
        final AuthProviderConfiguration configuration = idpManager.getInitSettings("guest");
        // Shows only whether a current access token exists; when logged out, null is passed and
        // logged as null.
        Logger.i(TAG, "access token: " + maskToken(isLoggedIn() ? getAuthToken().getAccessToken() : null));

        String accessToken = AuthProviderManager.createGuestAccessToken();
        Logger.i(TAG, "Guest IdP access token: " + maskToken(accessToken));
        final AuthCredential authIdPCredential = new AuthCredential("guest", accessToken, null);
        if (configuration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    ERROR_DOMAIN, 3202, "guest"));
            return;
        }

        transferApi.requestTransferAccountWithIdpLogin(idpCode, accessTokenForTransfer, configuration, authIdPCredential, new AuthTransferApi.IdpLoginTransferCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                // A successful transfer always records guest as the last provider and replaces the
                // current token.
                saveLoginStateAfterTransfer("guest", authToken);
                dataCallback.onCallback(authToken, null);
            }

            @Override
            public void onError(AuthToken authToken, GamebaseException e) {
                // Code 101 also disconnects the shared web socket before the error reaches the
                // caller. No token or provider state changes on any error here.
                if (e.getCode() == 101) {
                    GamebaseWebSocket.getInstance().disconnect();
                }

                Logger.d(TAG, e.toString());
                dataCallback.onCallback(authToken, e);
            }
        });
    }

    /**
     * Ignored until initialize has created the provider manager.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        if (idpManager == null) {
            return;
        }

        idpManager.onLaunchingInfoUpdate(launchingInfo);
    }

    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    public String getUserId() {
        return getAuthToken().getUserId();
    }

    /**
     * May be null, as returned by the current token; getAuthToken ensures the token itself exists.
     */
    @Nullable
    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    public List<String> getAuthMappingInfoKeyList() {
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    /**
     * Provider-level lookups return null before initialize instead of failing.
     */
    public String getAuthProviderUserId(@NonNull String providerName) {
        if (idpManager == null) {
            return null;
        }
        return idpManager.getUserId(providerName);
    }

    public String getAuthProviderAccessToken(@NonNull String providerName) {
        if (idpManager == null) {
            return null;
        }
        return idpManager.getAccessToken(providerName);
    }

    public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
        if (idpManager == null) {
            return null;
        }
        return idpManager.getProfile(providerName);
    }

    /**
     * Each activity result goes to both the provider manager and the ban popup handler. The
     * provider manager is skipped before initialize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (idpManager != null) {
            idpManager.onActivityResult(requestCode, resultCode, data);
        }
        if (banHandler != null) {
            banHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared final step of all four mapping entry points. The caller has already set the
     * in-progress flag, and the wrapped callback passed in releases it.
     */
    private void requestMapping(
            final @NonNull Activity activity,
            final @NonNull String providerName,
            final @NonNull String userId,
            final @NonNull String accessToken,
            final boolean isForceMapping,
            final @Nullable String forcingMappingKey,
            final @NonNull AuthProviderConfiguration configuration,
            final @NonNull AuthCredential credential,
            final @NonNull GamebaseDataCallback<AuthToken> callback) {
        // On success updateAuthState merges the result into the session before the caller is told.
        MappingApi.AddMappingListener listener = new MappingApi.AddMappingListener() {
            @Override
            public void onSuccess(AuthToken authToken) {
                updateAuthState(providerName, authToken);
                callback.onCallback(authToken, null);
            }

            @Override
            public void onError(AuthToken authToken, GamebaseException e) {
                int code = e.getCode();
                Logger.d(TAG, "on AddMappingWithIdPCredential, exception.code=" + code);
                // Codes 110 and 101 are passed on untouched in each of this class's three login
                // and mapping failure handlers. Any other mapping error also logs out the provider
                // that was just signed into.
                if (code == 110 ||
                        code == 101) {
                    callback.onCallback(authToken, e);
                    return;
                }

                idpManager.logoutProvider(activity, providerName);
                callback.onCallback(authToken, e);
            }
        };
        // The forcing-key request is used only when isForceMapping is true and the key is non-null
        // and non-empty. For example, true with "" uses addMapping, and false with any key also
        // uses addMapping.
        if (isForceMapping && forcingMappingKey != null && !forcingMappingKey.isEmpty()) {
            mappingApi.addMappingWithForcingKey(userId, accessToken, forcingMappingKey, configuration, credential, listener);
        } else {
            mappingApi.addMapping(userId, accessToken, configuration, credential, listener);
        }
    }

    /**
     * Failure handler for loginForLastLoggedIn. Apart from codes 110 and 101, the server's two
     * flags decide what is reset. Clearing the token installs an empty one. Resetting the provider
     * stores null, so a later loginForLastLoggedIn stops at the provider check. The provider
     * session is always logged out afterwards.
     */
    private void onLastLoggedInLoginFailed(Activity activity, String lastLoggedInProviderName, AuthToken authToken, GamebaseException e, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider, @NonNull final GamebaseDataCallback<AuthToken> dataCallback) {
        int code = e.getCode();
        Logger.d(TAG, "onLastLoggedInLoginFailed, exception.code=" + code);
        if (code == 110 ||
                code == 101) {
            dataCallback.onCallback(authToken, e);
            return;
        }
        Logger.d(TAG, "shouldClearAuthToken: " + shouldClearAuthToken);
        if (shouldClearAuthToken) {
            Logger.d(TAG, "Reset AuthToken to null.");
            clearAuthToken();
        }
        Logger.d(TAG, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
        if (shouldResetLastLoggedInProvider) {
            Logger.d(TAG, "Reset last logged in provider to null.");
            setLastLoggedInProvider(null);
        }
        Logger.d(TAG, "Try to logout (" + lastLoggedInProviderName + ")");
        idpManager.logoutProvider(activity, lastLoggedInProviderName);
        // On the ban path the caller receives a null token, because handleLoginException drops it;
        // other errors pass the server's token on.
        if (e.getCode() == GamebaseError.BANNED_MEMBER) {
            handleLoginException(activity, e, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken result, GamebaseException e) {
                    handleResult(result, e);
                }

                public void handleResult(AuthToken authToken, GamebaseException e) {
                    dataCallback.onCallback(authToken, e);
                }
            });
        } else {
            dataCallback.onCallback(authToken, e);
        }
    }

    private GamebaseException getLastAuthException() {
        return lastAuthException;
    }

    /**
     * Called only from wrapDataCallback, with null on success.
     */
    private void setLastAuthException(GamebaseException lastAuthException) {
        Logger.d(TAG, "setLastAuthException(" + (lastAuthException == null ? "null" : lastAuthException.toString()) + ")");
        this.lastAuthException = lastAuthException;
    }

    /**
     * The popup is shown only when showBanDialog is set, a ban handler exists and BanInfo can be
     * built from the error. The caller then hears of the error only once the popup is closed;
     * otherwise it is passed on at once. Both paths report a null result.
     */
    private void handleLoginException(@NonNull final Activity activity, @NonNull final GamebaseException e, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        BanInfo banInfo = BanInfo.from(e);

        if (showBanDialog && (banHandler != null & banInfo != null)) {
            BanPopup.BanPopupCallback banPopupCallback = new BanPopup.BanPopupCallback() {
                @Override
                public void onBanPopupClosed() {
                    callback.onCallback(null, e);
                }
            };
            banHandler.showBanPopup(activity, banInfo, banPopupCallback);
        } else {
            callback.onCallback(null, e);
        }
    }

    /**
     * Listeners stay until removed or cleared; adding the same instance twice keeps one entry.
     */
    public void addAuthListener(LoginCallback callback) {
        this.authListeners.add(callback);
    }

    public void removeAuthListener(LoginCallback callback) {
        this.authListeners.remove(callback);
    }

    public void clearAuthListeners() {
        this.authListeners.clear();
    }

    /**
     * Only TokenLoginCallback listeners are called; other LoginCallback types in the set get
     * nothing from here. A null providerName marks logout or withdraw.
     */
    private void notifyAuthListeners(@NonNull AuthToken authToken, @Nullable String providerName) {
        for (LoginCallback callback : this.authListeners) {
            if (callback instanceof TokenLoginCallback) {
                ((TokenLoginCallback) callback).onTokenResult(authToken, providerName);
            }
        }
    }

    /**
     * Provider and token are stored, and the gamebase token written to preferences, before
     * listeners run, so a listener that reads this object sees the new session.
     */
    private void saveLoginState(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        notifyAuthListeners(authToken, providerName);
    }

    /**
     * Runs after a mapping succeeds. A guest session is promoted: the newly mapped provider
     * becomes the last provider and the returned token replaces the current one. For any other
     * last provider only the mapping list is copied. Example: last provider "guest", mapping X,
     * gives last provider X; last provider X, mapping Y, stays X.
     */
    private void updateAuthState(@NonNull String providerName, @NonNull AuthToken authToken) {
        String lastLoggedInProviderName = this.lastLoggedInProvider;
        if (!TextUtils.isEmpty(lastLoggedInProviderName) &&
                lastLoggedInProviderName.equalsIgnoreCase("guest")) {
            saveLoginState(providerName, authToken);
        }

        // After a promotion, getAuthToken returns the token just stored, so this copy changes
        // nothing for it.
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Only the mapping list is copied; the session's user id and access token stay as they were.
     */
    private void applyMappingResult(@NonNull Activity activity, @NonNull String targetProviderName, @NonNull AuthToken authToken) {
        getAuthToken().setAuthMappingList(authToken.getAuthMappingList());

        idpManager.logoutProvider(activity, targetProviderName);
    }

    /**
     * The token is cleared before listeners run, so they receive the new empty token with a null
     * provider. The last provider name and the stored extra parameters are kept.
     */
    private void logoutCleanup(@NonNull Activity activity) {
        clearAuthToken();
        idpManager.logout(activity);

        notifyAuthListeners(authToken, null);
    }

    /**
     * Same order as logoutCleanup, but the provider manager withdraws instead of logging out.
     */
    private void withdrawCleanup(@NonNull Activity activity) {
        clearAuthToken();
        idpManager.withdraw(activity);

        notifyAuthListeners(authToken, null);
    }

    /**
     * Performs the same steps, in the same order, as saveLoginState.
     */
    private void saveLoginStateAfterTransfer(@NonNull String providerName, @NonNull AuthToken authToken) {
        setLastLoggedInProvider(providerName);
        setAuthToken(authToken);

        notifyAuthListeners(authToken, providerName);
    }

    /**
     * Null when nothing has been saved.
     */
    private static String loadLastLoggedInProviderName() {
        Logger.d(TAG, "loadLastLoggedInProviderName()");
        return PreferencesUtil.getString(PREF_KEY_LAST_LOGGED_IN_PROVIDER, null);
    }

    /**
     * Stored as JSON under the key that loadGamebaseToken reads during initialize.
     */
    private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
        Logger.d(TAG, "saveGamebaseToken()");
        PreferencesUtil.putString(PREF_KEY_GAMEBASE_TOKEN, gamebaseToken.toJsonString());
    }

    /**
     * A missing or empty stored value yields a fresh AuthGamebaseToken instead of null; otherwise
     * the stored JSON is parsed back.
     */
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(TAG, "loadGamebaseToken()");

        String gamebaseTokenString = PreferencesUtil.getString(PREF_KEY_GAMEBASE_TOKEN, null);
        Logger.i(TAG, "Gamebase token from preference: " + maskToken(gamebaseTokenString));

        return TextUtils.isEmpty(gamebaseTokenString) ? new AuthGamebaseToken() : ValueObject.fromJson(gamebaseTokenString, AuthGamebaseToken.class);
    }

    // Keeps token values out of the log while still showing whether one is present.
    private static String maskToken(@Nullable String token) {
        // Null or empty is returned unchanged, so the log shows that it is absent; any other
        // value, whatever its length, becomes three asterisks.
        return TextUtils.isEmpty(token) ? token : "***";
    }

    /**
     * Replaces a null token lazily, so callers never need a null check.
     */
    @NonNull
    private AuthToken getAuthToken() {
        if (authToken == null) {
            authToken = new AuthToken();
        }

        return authToken;
    }

    /**
     * A null argument installs an empty AuthToken. Either way the resulting gamebase token is
     * written at once, so a cleared session also overwrites the stored token used on the next
     * start.
     */
    private void setAuthToken(@Nullable AuthToken value) {
        if (value != null) {
            authToken = value;
        } else {
            authToken = new AuthToken();
        }

        saveGamebaseToken(authToken.getGamebaseToken());
    }

    private void clearAuthToken() {
        Logger.d(TAG, "clearAuthToken()");
        setAuthToken(null);
    }

    /**
     * Writes the preference first, then the field; passing null stores null in both.
     */
    private void setLastLoggedInProvider(String lastLoggedInProvider) {
        Logger.d(TAG, "setLastLoggedInProvider()");
        PreferencesUtil.putString(PREF_KEY_LAST_LOGGED_IN_PROVIDER, lastLoggedInProvider);

        this.lastLoggedInProvider = lastLoggedInProvider;
    }

    /**
     * Set by entry points after their early checks and released by the callback wrappers.
     */
    private void markInProgress() {
        setInProgress(true);
    }

    private void markIdle() {
        setInProgress(false);
    }

    /**
     * Each accessor is synchronized on this instance. A check followed by markInProgress is two
     * separate locked steps.
     */
    private synchronized boolean isInProgress() {
        return loginInProgress;
    }

    private synchronized void setInProgress(boolean inProgress) {
        this.loginInProgress = inProgress;
    }

    /**
     * Every data operation ends here. The in-progress flag is cleared, unless an operation that
     * started earlier holds it, and the error is recorded (null on success) before the caller's
     * callback runs. So that callback can start another login at once, and getBanInfo sees this
     * result. A null callback is allowed; the bookkeeping still happens.
     */
    private <T> GamebaseDataCallback<T> wrapDataCallback(@Nullable final GamebaseDataCallback<T> callback) {
        // Captured when the wrapper is made, which every entry point does before markInProgress.
        // Example: a call made while idle captures false, so its wrapper clears the flag on
        // completion; a call made while another holds the flag captures true, so its rejection
        // leaves that flag set.
        final boolean startedInProgress = isInProgress();
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T result, GamebaseException e) {
                if (!startedInProgress) {
                    GamebaseAuthImpl.this.markIdle();
                }
                GamebaseAuthImpl.this.setLastAuthException(e);

                if (e != null) {
                    Logger.w(TAG, e.toString());
                }

                if (callback != null) {
                    callback.onCallback(result, e);
                }
            }
        };
    }

    /**
     * Unlike wrapDataCallback, this never touches lastAuthException, so logout, withdraw and
     * removeMapping leave the ban info of the previous data operation in place.
     */
    private GamebaseCallback wrapCallback(@Nullable final GamebaseCallback callback) {
        // Same capture rule as wrapDataCallback. removeMapping is the only user that sets the flag
        // afterwards.
        final boolean startedInProgress = isInProgress();
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                if (!startedInProgress) {
                    GamebaseAuthImpl.this.markIdle();
                }

                if (e != null) {
                    Logger.w(TAG, e.toString());
                }

                if (callback != null) {
                    callback.onCallback(e);
                }
            }
        };
    }

    /**
     * Holder-class idiom: the instance is created on the first call, and class initialization
     * makes that creation happen once across threads.
     */
    public static GamebaseAuthImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Server step shared by login and loginWithIDPCredential. The caller has already set the
     * in-progress flag, and the callback passed in releases it.
     */
    private void loginWithProviderCredential(final Activity activity,
            final AuthProviderConfiguration config,
            final AuthCredential credential,
            final GamebaseDataCallback<AuthToken> callback) {
        // The provider name comes from the settings rather than the credential, and is the name
        // that saveLoginState records.
        final String providerName = config.getProviderName();
        loginApi.loginWithIdpCredential(config, credential, new LoginListeners.IdpResultListener() {
            @Override
            public void onSuccess(final AuthToken authToken) {
                // The session is stored and listeners are notified before the extra parameters are
                // saved and before the caller's callback runs.
                saveLoginState(providerName, authToken);
                try {
                    // Extra params are stored only when present, so an earlier stored map stays
                    // otherwise. loginForLastLoggedIn replays that stored map. A storage failure
                    // is logged and the login still succeeds.
                    if (config.getExtraParams() != null) {
                        PreferencesUtil.putMap(PREF_KEY_LOGIN_EXTRA_INFO, config.getExtraParams());
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                }
                callback.onCallback(authToken, null);
            }

            @Override
            public void onFailure(AuthToken authToken, GamebaseException e) {
                int code = e.getCode();
                Logger.d(TAG, "loginWithIdPCredential.onFail, exception.code=" + code);
                if (code == 110 ||
                        code == 101) {
                    callback.onCallback(authToken, e);
                    return;
                }
                // Unlike onLastLoggedInLoginFailed, every other error clears the token
                // unconditionally, and the last provider is left as it was.
                clearAuthToken();
                idpManager.logoutProvider(activity, providerName);
                if (e.getCode() == GamebaseError.BANNED_MEMBER) {
                    handleLoginException(activity, e, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken result, GamebaseException e) {
                            handleResult(result, e);
                        }

                        public void handleResult(AuthToken authToken, GamebaseException e) {
                            callback.onCallback(authToken, e);
                        }
                    });
                } else {
                    callback.onCallback(authToken, e);
                }
            }
        });
    }

    /**
     * Holds the single instance so that it is created only when getInstance first runs.
     */
    private static class SingletonHolder {
        private static final GamebaseAuthImpl INSTANCE = new GamebaseAuthImpl();
    }
}
