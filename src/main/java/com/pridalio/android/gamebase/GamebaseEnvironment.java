/*
 * Holds the process-wide core state of the Gamebase SDK and routes the nested static API classes
 * to the modules that state owns. activeApp() must run first: it captures the application context
 * and starts system info, language, preferences, lifecycle and network tracking. initialize() then
 * copies the configuration into GamebaseSystemInfo, creates the modules, connects the web socket
 * and runs launching; only after launching succeeds does it wire the modules' listeners together
 * and set the initialized flag. The Language, Customer Center, Analytics and Auth calls check that
 * flag and refuse to run without it, while the IAP, Push, Privacy and Logging calls delegate
 * without checking it. Init results and auth outcomes are also reported through an
 * InternalReportManager whenever one exists.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.init.InitStepListener;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.internal.GamebaseCoroutineScope;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.internal.listeners.ResultListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastiap.ToastIapNullChecker;
import com.pridalio.android.gamebase.toastlogger.GamebaseToastLoggerNullChecker;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker;
import com.pridalio.android.gamebase.toastpush.ToastPushManager;
import com.pridalio.android.logger.LogLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * Gamebase Environment
 */
public final class GamebaseEnvironment {
    /**
     * Read once when the class loads. threadPoolSize adds one to it, so on a device reporting 4
     * processors getExecutor() builds a pool with 5 core threads.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final int threadPoolSize = processorCount + 1;
    /**
     * Lazy holder idiom: the JVM initializes this nested class only on the first getInstance()
     * call, and class initialization runs once and is thread-safe, so exactly one
     * GamebaseEnvironment is created without explicit locking.
     */
    private static class InstanceHolder {
        private static final GamebaseEnvironment INSTANCE = new GamebaseEnvironment();
    }
    /**
     * Every nested API class reaches the shared state through this accessor rather than through
     * static fields, so all of them see the same module references and flags.
     */
    public static GamebaseEnvironment getInstance() {
        return InstanceHolder.INSTANCE;
    }
    // region Active App
    void activeApp(Context context) {
        // Logged before any validation, so the call shows up in the log even when a null context
        // makes the checks below throw.
        Logger.d("GamebaseCore", "Gamebase.activeApp()");

        Validate.checkNotNull(context, "newContext");
        // Whatever context is passed, an Activity or the Application itself, only its application
        // context is kept, so the singleton never holds on to an Activity.
        Context applicationContext = context.getApplicationContext();
        Validate.checkNotNull(applicationContext, "applicationContext");

        // appContext also serves as the "already activated" marker. A second call logs and returns
        // without repeating the setup below, so running it again from several entry points is
        // harmless.
        if (this.appContext != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }

        Validate.checkInternetPermission(applicationContext, false);

        // Init System Information
        GamebaseSystemInfo.getInstance().initialize(applicationContext, language);
        // Init Language
        language.initialize(applicationContext);
        // Init PreferencesUtil
        PreferencesUtil.initialize(applicationContext);

        // The cast requires the application context to be an Application instance, as Android
        // normally provides; if it is not, a ClassCastException is thrown here and appContext
        // stays null.
        LifecycleTracker.getInstance().startTracking((Application)applicationContext);

        NetworkStatusManager.getInstance().init(applicationContext);

        // Assigned last, so if any step above throws, appContext is still null. A later
        // activeApp() then repeats the full setup, and initialize() keeps failing with the
        // missing-activeApp error until one run completes.
        this.appContext = applicationContext;
    }
    //endregion

    // region Initialize
    public void initialize(final Activity activity, final GamebaseConfiguration configuration, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {

        // 1. Check activity
        Validate.checkNotNull(activity, "activity");

        // Runs at the start of every initialize call, before the appContext check, so even a call
        // that fails immediately resets the job held by coroutineHolder.
        coroutineHolder.resetJob();

        // Every exit of initialize goes through this wrapper: a missing appContext, a connect
        // failure, a launching failure and success. The caller's callback, when non-null, is
        // invoked first, and handleInitResult runs afterwards with the same data and error.
        final GamebaseDataCallback<LaunchingInfo> resultCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException error) {
                if(callback != null) {
                    callback.onCallback(data, error);
                }

                Context context = GamebaseEnvironment.getInstance().getAppContext();
                if( context == null ) {
                    // Fall back to the activity's application context when activeApp() has not run
                    context = activity.getApplicationContext();
                }

                // handleInitResult notifies this class's listener set and, when no eventHandler
                // exists yet, reports the result through a temporary InternalReportManager, so
                // every init attempt produces a report.
                GamebaseEnvironment.getInstance().handleInitResult(context, configuration, data, error);
            }
        };

        // 2. Check application context
        if (this.appContext == null) {
            // Reached when activeApp() never completed. initialize returns before touching system
            // info or creating any module, so the fields and the initialized flag keep whatever
            // state they had.
            final String TAG = "GamebaseCore";
            final String errMsg = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
            final Exception cause = new IllegalStateException(errMsg);
            Logger.e(TAG, errMsg);

            // Sent with null launching info and error code 32. handleInitResult still runs, using
            // the activity's application context because appContext is null.
            resultCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                    TAG
                    , 32
                    , errMsg
                    , cause));
            return;
        }

        final String TAG = "GamebaseCore";

        // A repeated initialize clears the flag up front. While the new connect and launching are
        // in flight, every guarded API answers as uninitialized, and if this run fails the flag
        // stays false even though the earlier run's modules are still assigned.
        if (isInitialized()) {
            Logger.w(TAG, "It has already been initialized.");
            this.initialized = false;
        }
        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d(TAG, "TOAST SDK Version: " + ToastSdk.getSdkVersion());

        // These values go into GamebaseSystemInfo before the web socket is initialized with the
        // server URL read back from that same singleton, and before any module is created that
        // reads system info.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());

        GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        // The whole configuration object is stored as well, alongside the individual fields copied
        // above.
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);
        // Lets the server push foreground tracker receive the activity lifecycle events that
        // LifecycleTracker has followed since activeApp().
        LifecycleTracker.getInstance().addListener(ServerPushManager.getInstance().getForegroundTracker());

        // getExecutor() creates the shared scheduled pool lazily on this first use; the heartbeat
        // module later receives the same executor instance.
        GamebaseWebSocket.getInstance().initialize(
                 GamebaseSystemInfo.getInstance().getServerUrl()
                , getExecutor());

        // Module references must exist before the launching listeners are registered and before
        // connect is called below. On a re-initialize the singleton modules are looked up again
        // and the non-singleton ones are replaced.
        createModules();

        // Applied before launching starts. language is also registered as a launching listener
        // below, so the configured code is already set by the time launching notifies it.
        language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

        // The launching status popup is enabled only when both flags are true. For example,
        // enablePopup true and enableLaunchingStatusPopup false passes false, and so does
        // enablePopup false whatever the second flag says.
        launchingModule.initialize(
            configuration.getUIPopupConfiguration().enablePopup
            && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup
        );
        // Cleared before adding, so repeated initialize calls leave each listener registered
        // once on the singleton launching module.
        launchingModule.clearListeners();
        // The debug mode, log policy, auth, support and language handlers all take launching
        // results from the launching module, so they are registered here, before startLaunching
        // runs.
        launchingModule.addListener(debugModeManager);
        launchingModule.addListener(logPolicyController);
        launchingModule.addListener(authModule);
        launchingModule.addListener(supportModule);
        launchingModule.addListener(language);

        // Connecting the web socket comes first, and launching only starts from this step
        // callback. A connect error is sent straight to resultCallback with null data, leaving
        // initialized false.
        networkModule.connect(new InitStepListener() {
            @Override
            public void onInitStep(InitStep step, GamebaseException e) {
                if(e != null) {
                    resultCallback.onCallback(null, e);
                    return;
                }

                // Launching runs against the caller's activity. Its callback decides whether
                // module initialization happens at all.
                launchingModule.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(LaunchingInfo data, GamebaseException e) {
                        if (e != null) {
                            // On a launching error the data is still forwarded, so a caller and
                            // handleInitResult receive whatever launching info came back along
                            // with the error.
                            resultCallback.onCallback(data, e);
                            return;
                        }

                        // Needs the launching info and app keys that startLaunching has just
                        // loaded. The flag is set only after all modules and listeners are wired,
                        // so guarded APIs never see a half-built state.
                        initializeModules(activity, configuration);
                        initialized = true;

                        // Run callback
                        resultCallback.onCallback(data, null);
                    }
                });
            }
        });
    }

    /**
     * Four of the six modules come from getInstance(), so a re-initialize rebinds the same
     * objects, while analyticsModule and supportModule are new instances each time. networkModule
     * is assigned before AnalyticsManager is built because the manager receives it in its
     * constructor.
     */
    private void createModules() {
        launchingModule = LaunchingManager.getInstance();
        networkModule = GamebaseWebSocket.getInstance();
        authModule = GamebaseAuthImpl.getInstance();
        analyticsModule = new AnalyticsManager(networkModule);
        serviceModule = HeartbeatManager.getInstance();
        supportModule = new ContactViewController();
    }

    /**
     * Runs only after a successful launching. It builds the report manager, initializes the auth,
     * analytics, heartbeat, IAP, push and support modules, clears the listener registrations left
     * by any earlier run, and then registers the listeners afresh.
     */
    private void initializeModules(@NonNull final Activity activity, @NonNull final GamebaseConfiguration configuration) {
        Logger.d("GamebaseCore", "initializeModules()");

        // Replaces any previous eventHandler on each successful run. The stability value comes
        // from getLaunchingStability, which walks the launching info loaded just before and yields
        // null if any link in that chain is missing.
        this.eventHandler = new InternalReportManager(getAppContext(), getLaunchingStability(launchingModule), configuration.getZoneType());

        // The sandbox flag comes from launching. The ban popup follows the same rule as the
        // launching popup: it is on only when enablePopup and enableBanPopup are both true.
        authModule.initialize(
            appContext
            , launchingModule.isSandbox()
            , configuration.getUIPopupConfiguration().enablePopup
              && configuration.getUIPopupConfiguration().enableBanPopup
        );

        // Analytics is initialized from the same configuration passed to initialize.
        analyticsModule.initialize(configuration);

        // The heartbeat module receives the web socket, the shared executor and the process-wide
        // ObserverManager, all of which outlive any single initialize call.
        serviceModule.initialize(networkModule, getExecutor(), observerManager);

        // Init IAP
        final Map<String, String> iapIdMap = launchingModule.getLaunchingInfo().getIapIdMap();
        // getLaunchingInfo() is dereferenced without a check because this method runs only after
        // launching succeeded. Both the IAP app key and the item ID map come from launching, not
        // from the configuration.
        final String appKey = launchingModule.getAppKey("iap");
        final GamebaseToastIapConfiguration toastIapInitSettings = new GamebaseToastIapConfiguration(
            activity, appKey, iapIdMap, configuration.getStoreCode(), configuration.getZoneType());
        // A new IAP module is created on every successful initialize, replacing the previous
        // reference; it takes the activity and the settings built just above.
        iapModule = new GamebaseToastIap(activity, toastIapInitSettings);

        // Init Push
        final GamebaseToastPushInitSettings toastPushInitSettings = new GamebaseToastPushInitSettings(launchingModule.getAppKey("push"), configuration.getZoneType());
        // The push type from the configuration is upper-cased before use, so "fcm" and "FCM" reach
        // ToastPushManager as the same value.
        pushModule = new ToastPushManager(activity, configuration.getPushType().toUpperCase(), toastPushInitSettings);

        // Runs after the new IAP and push modules exist, since it clears their listeners too, and
        // before any registration below. The auth module, GamebaseSystemInfo, ServerPushManager
        // and the heartbeat module are singletons that still hold the previous run's listeners, so
        // without this step a re-initialize would register those listeners twice.
        clearModules();

        // The support module is initialized here, after launching has loaded the data it may read.
        supportModule.init();

        // Auth results fan out to analytics, heartbeat, IAP, an inline ToastSdk updater and the
        // report manager, in that registration order.
        authModule.addAuthListener(analyticsModule);
        authModule.addAuthListener(serviceModule);
        authModule.addAuthListener(iapModule);
        // On each token result this copies the Gamebase user ID into ToastSdk and sets its
        // optional policies to a single entry, "appDetail". The provider name is not used.
        authModule.addAuthListener(new TokenLoginCallback() {
            @Override
            public void onTokenResult(@NonNull AuthToken data, @Nullable String providerName) {
                ToastSdk.setUserId(data.getUserId());
                // A new list is built on every token result, so the policy list handed to ToastSdk
                // always has exactly one entry.
                List<String> policies = new ArrayList<String>();
                policies.add("appDetail");
                ToastSdk.setOptionalPolicies(policies);
            }
        });

        authModule.addAuthListener(eventHandler);
        iapModule.addListener(analyticsModule);
        // Puts eventHandler into this class's own listener set, which is how handleInitResult and
        // notifyListeners reach it. removeAllListeners in clearModules has just emptied the set,
        // so eventHandler is its only member.
        addListener(eventHandler);
        // The report manager and the IAP module both follow system info changes; clearModules has
        // just removed every earlier system info listener.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(eventHandler);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(iapModule);
        ServerPushManager.getInstance().addListener(eventHandler);
        serviceModule.addListener(eventHandler);
        iapModule.addListener(eventHandler);
        // Push events go to the report manager, which by now listens to auth, system info, server
        // push, heartbeat, IAP and push.
        pushModule.addListener(eventHandler);
    }

    /**
     * Empties every listener list that initializeModules fills, on both the singletons and the
     * newly created IAP and push modules, so that each registration that follows exists only once.
     * The launching module's listeners are cleared separately in initialize.
     */
    private void clearModules() {
        authModule.clearAuthListeners();
        iapModule.clearListeners();

        // Empties this class's result listener set, which afterwards holds only what
        // initializeModules adds, and at present that is eventHandler.
        removeAllListeners();
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
        ServerPushManager.getInstance().clearListeners();
        serviceModule.clearListeners();
        pushModule.clearListeners();
    }

    /**
     * eventHandler is created only by a successful initializeModules and is never reset. It is
     * therefore null only while no initialize in this process has succeeded, and only then is a
     * one-off InternalReportManager built to report the result. After a later failed
     * re-initialize, the result still reaches the listeners registered by the previous successful
     * run.
     */
    private void handleInitResult(@NonNull final Context context, @NonNull final GamebaseConfiguration configuration, @Nullable final LaunchingInfo launchingInfo, @Nullable final GamebaseException exception) {
        // Bundles the configuration, the launching info and the error, each possibly null, into
        // one result object that goes both to the listeners and, when needed, to the temporary
        // report manager.
        final GamebaseCoreDataInitializeResult result = new GamebaseCoreDataInitializeResult(configuration, launchingInfo, exception);
        // Runs before the temporary report below. After a failed first initialize the set is
        // empty, so the temporary manager alone carries the report.
        notifyListeners(result);

        // Without an event handler from initialization, report the result through a temporary one
        if (eventHandler == null) {
            // The temporary manager receives null where initializeModules passes the launching
            // stability. runWhenInitialized takes a Kotlin Function1, so the lambda returns
            // Unit.INSTANCE to satisfy that interface.
            new InternalReportManager(context, null, configuration.getZoneType()).runWhenInitialized(new Function1<InternalReportManager, Unit>() {
                @Override
                public Unit invoke(InternalReportManager reportManager) {
                    reportManager.onResult(result);
                    return Unit.INSTANCE;
                }
            });
        }
    }
    // endregion

    // region Helpers

    boolean isInitialized() {
        // Read by the Language, Customer Center, Analytics and Auth calls. It is true only between
        // a successful launching and the start of the next initialize call.
        return initialized;
    }

    public Context getAppContext() {
        // Null until activeApp() completes; initialize() and resultCallback both test for that
        // case.
        return this.appContext;
    }

    /**
     * These three are created with the singleton and kept for the process, unlike the module
     * fields, which initialize replaces or rebinds.
     */
    @NonNull private final DebugModeManager debugModeManager = new DebugModeManager();
    @NonNull private final LogPolicyController logPolicyController = new LogPolicyController();
    @NonNull private final ObserverManager observerManager = ObserverManager.getInstance();

    /**
     * logPolicyController is registered on debugModeManager once per process, here, and never
     * cleared.
     */
    private GamebaseEnvironment() {
        debugModeManager.addListener(logPolicyController);

        // Created in the constructor rather than in initialize because activeApp() already hands
        // it to GamebaseSystemInfo and initializes it before any initialize call.
        language = new GamebaseLanguage();
    }

    /**
     * Set once, by the last step of activeApp(), and never cleared afterwards.
     */
    private Context appContext;
    private ScheduledExecutorService executor;
    /**
     * Builds the pool on first use and returns the same instance afterwards; the web socket and
     * the heartbeat module are both handed this pool.
     */
    ScheduledExecutorService getExecutor() {
        if(executor == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            executor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }
        return executor;
    }

    @Nullable
    private LaunchingStability getLaunchingStability(@Nullable LaunchingManager launchingManager) {
        // Walks launching manager, launching info, TCGB client and then stability, returning null
        // at the first missing link so that a partial launching response still lets the report
        // manager be built.
        if (launchingManager == null) {
            return null;
        }

        LaunchingInfo launchingInfo = launchingManager.getLaunchingInfo();
        if (launchingInfo == null) {
            return null;
        }

        LaunchingTcgbClient tcgbClient = launchingInfo.getTcgbClient();
        if (tcgbClient == null) {
            return null;
        }

        return tcgbClient.getStability();
    }

    /**
     * Holds the job that initialize resets; getCoroutineContext exposes that holder's current
     * context to callers.
     */
    private GamebaseCoroutineScope coroutineHolder = new GamebaseCoroutineScope();

    public CoroutineContext getCoroutineContext() {
        return coroutineHolder.getCoroutineContext();
    }

    /**
     * Null until the first initialize reaches createModules. iapModule, pushModule and
     * eventHandler stay null until the first successful launching, because only initializeModules
     * assigns them.
     */
    @Nullable private GamebaseAuthImpl authModule;
    @Nullable private AnalyticsManager analyticsModule;
    @Nullable private HeartbeatManager serviceModule;
    @Nullable private ContactViewController supportModule;
    @Nullable private LaunchingManager launchingModule;
    @Nullable private GamebaseWebSocket networkModule;
    @Nullable private GamebaseToastIap iapModule;
    @Nullable private ToastPushManager pushModule;
    @Nullable private InternalReportManager eventHandler;

    /**
     * Cleared at the start of each initialize and set again only when launching succeeds.
     */
    private boolean initialized = false;

    @NonNull final private GamebaseLanguage language;

    /**
     * Null until the first successful initialize; the API methods below check it before every
     * report.
     */
    public InternalReportManager getEventHandler() {
        return this.eventHandler;
    }

    /**
     * Forwards activity results to the auth and launching modules only once they exist, and always
     * to GamebaseWebView, so this is safe to call before initialize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.authModule != null) {
            this.authModule.onActivityResult(requestCode, resultCode, data);
        }
        if(this.launchingModule != null) {
            this.launchingModule.onActivityResult(requestCode, resultCode, data);
        }
        GamebaseWebView.onActivityResult(requestCode, resultCode, data);
    }
    // endregion

    // region helpers
    private CopyOnWriteArraySet<ResultListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * CopyOnWriteArraySet ignores a listener that is already present, so adding eventHandler again
     * has no effect.
     */
    private void addListener(final ResultListener listener) {
        this.listeners.add(listener);
    }

    private void removeAllListeners() {
        // Called from clearModules on every successful initialize.
        this.listeners.clear();
    }

    /**
     * Iterates over a snapshot of the copy-on-write set, so a listener added or removed while the
     * loop runs does not change the current pass. The parameter is passed to each listener
     * unchanged.
     */
    private <T> void notifyListeners(@NonNull final T param) {
        for (ResultListener listener : this.listeners) {
            listener.onResult(param);
        }
    }
    // endregion

    // region Privacy API
    public static final class PrivacyApi {
        /**
         * The flag lives in debugModeManager, which has logPolicyController registered as its
         * listener in the constructor.
         */
        public static boolean isDebugMode() {
            // Public and static, so the debug flag can be read at any time, before or without
            // initialize.
            return GamebaseEnvironment.getInstance().debugModeManager.isEnabled();
        }

        static void setDebugMode(boolean debugMode) {
            // The setter is package-private, so only code in this package can change the flag that
            // the public getter reads.
            GamebaseEnvironment.getInstance().debugModeManager.setEnabled(debugMode);
        }
    }
    // endregion

    // region Language
    public static class LanguageApi {
        public static @Nullable String getDisplayLanguageCode() {
            // Before initialize this returns null with a warning, even though the language object
            // already exists from activeApp().
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().language.getDisplayLanguageCode();
        }

        public static void setDisplayLanguageCode(String code) {
            // Before initialize the code is dropped with a warning rather than stored for later
            // use.
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            GamebaseEnvironment.getInstance().language.setDisplayLanguageCode(code);
        }
    }
    // endregion

    // region Customer Center API

    static public class CustomerCenterApi {
        /**
         * Before initialize the callback receives a NOT_INITIALIZED error. Once initialized, the
         * request goes to the support module created by the latest createModules call.
         */
        @RequiresInit
        public static void showCustomerCenter(@NonNull final Activity activity, final GamebaseCallback callback) {
            if (!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED));
                return;
            }

            final ContactViewController supportModule = GamebaseEnvironment.getInstance().supportModule;
            supportModule.showContact(activity, callback);
        }
    }
    // endregion
    // region Analytics
    public static class AnalyticsApi {
        /**
         * Before initialize the data is dropped with only a warning; no error reaches the caller.
         */
        @RequiresInit
        static void setGameUserData(GameUserData userData) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "setGameUserData()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            final AnalyticsManager analyticsModule = GamebaseEnvironment.getInstance().analyticsModule;
            analyticsModule.setGameUserData(userData);
        }

        /**
         * Same guard as setGameUserData: the level-up data is dropped, not queued, when initialize
         * has not succeeded.
         */
        @RequiresInit
        static void traceLevelUp(LevelUpData levelUpData) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG ="traceLevelUp()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            final AnalyticsManager analyticsModule = GamebaseEnvironment.getInstance().analyticsModule;
            analyticsModule.setLevelUpData(levelUpData);
        }
    }
    // endregion

    // region Authorization
    public static class AuthApi {
        /**
         * The auth getters return null before initialize and otherwise read straight from the auth
         * module, with no launching check.
         */
        @RequiresInit
        @Nullable
        static String getUserId() {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getUserID()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getUserId();
        }

        @RequiresInit
        @Nullable
        public static String getAccessToken() {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getAccessToken()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getAccessToken();
        }

        @RequiresInit
        static String getLastLoggedInProvider() {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getLastLoggedInProvider()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getLastLoggedInProvider();
        }

        @RequiresInit
        static List<String> getAuthMappingList() {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getAuthMappingList()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getAuthMappingInfoKeyList();
        }

        @RequiresInit
        static String getAuthProviderUserId(String providerName) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getAuthProviderUserID()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            if(providerName == null) {
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getAuthProviderUserId(providerName.toLowerCase());
        }

        @RequiresInit
        static String getAuthProviderAccessToken(String providerName) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getAuthProviderAccessToken()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            if(providerName == null || providerName.isEmpty()) {
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getAuthProviderAccessToken(providerName.toLowerCase());
        }

        @RequiresInit
        static AuthProviderProfile getAuthProviderProfile(String providerName) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getAuthProviderProfile()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            if(providerName == null || providerName.isEmpty()) {
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getProviderProfile(providerName.toLowerCase());
        }

        @RequiresInit
        static BanInfo getBanInfo() {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "getBanInfo()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return GamebaseEnvironment.getInstance().authModule.getBanInfo();
        }

        @RequiresInit
        static void loginForLastLoggedInProvider(
                @NonNull final Activity activity
                , @Nullable final GamebaseDataCallback<AuthToken> callback
        ) {
            // Every report in this method names the provider by calling
            // Gamebase.getLastLoggedInProvider() at the moment the report is made, not by a value
            // captured earlier.
            final String TAG = "loginForLastLoggedInProvider()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportLastProviderLogin(Gamebase.getLastLoggedInProvider(), e);
                }

                return;
            }

            // Uses the launching status already held by launchingModule without refreshing it,
            // unlike loginWithProvider and the mapping calls. A null status lets the login go
            // ahead.
            LaunchingStatus status = GamebaseEnvironment.getInstance().launchingModule.getLaunchingStatus();
            // isSuccessStatus accepts codes from 200 through 299. A stored code of 303, for
            // example, fails the check, and the caller receives error 3701 whose cause carries 303
            // and the status message.
            if(status != null && !isSuccessStatus(status.getCode())) {
                GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                GamebaseException e = GamebaseError.newError("Launching", 3701, cause);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportLastProviderLogin(Gamebase.getLastLoggedInProvider(), e);
                }

                return;
            }

            // The provider name in the report is read when this callback runs, after the login
            // attempt has finished.
            GamebaseEnvironment.getInstance().authModule.loginForLastLoggedIn(activity, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    if(callback != null) {callback.onCallback(data, exception);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportLastProviderLogin(
                                Gamebase.getLastLoggedInProvider(), exception);
                    }
                }
            });
        }

        /**
         * Before initialize the caller and, if it exists, eventHandler receive a NOT_INITIALIZED
         * error. After that a fresh launching status is fetched, and only a 2xx status lets the
         * login go ahead.
         */
        @RequiresInit
        public static void loginWithProvider(@NonNull final Activity activity
                , final String providerName
                , @Nullable final Map<String, Object> providerCredentials
                , @Nullable final GamebaseDataCallback<AuthToken> callback
        ) {
            final String TAG = "login()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportLogin(providerName, providerCredentials, e);
                }

                return;
            }

            // Requests the launching status again on every login, so a change made on the server
            // after initialize is picked up before the provider login starts.
            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    if (e != null) {
                        if(callback != null) {callback.onCallback(null, e);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportLogin(providerName, providerCredentials, e);
                        }

                        return;
                    }

                    // When no error is given, status is assumed to be non-null. A code outside
                    // 200–299 becomes error 3701 with the original code and message as its cause.
                    if (!isSuccessStatus(status.getCode())) {
                        GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                        GamebaseException error = GamebaseError.newError("Launching", 3701, cause);
                        if(callback != null) {callback.onCallback(null, error);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportLogin(providerName, providerCredentials, error);
                        }

                        return;
                    }

                    // Only the auth module receives the lower-cased name, for example "Facebook"
                    // becomes "facebook"; the reports keep the name exactly as the caller passed
                    // it.
                    String lowerCaseProviderName = providerName.toLowerCase();

                    GamebaseEnvironment.getInstance().authModule.login(activity, lowerCaseProviderName, providerCredentials, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportLogin(providerName, providerCredentials, exception);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Before initialize this only notifies the caller; no credential login report is made,
         * unlike loginWithProvider.
         */
        @RequiresInit
        public static void loginWithCredentials(@NonNull final Activity activity
                , @NonNull final Map<String, Object> credentialMap
                , @Nullable final GamebaseDataCallback<AuthToken> callback
        ) {
            // Shares the "login()" log tag with loginWithProvider.
            final String TAG = "login()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) { callback.onCallback(null, e); }
                return;
            }

            // After initialize, same flow as loginWithProvider: a fresh launching status, then the
            // 2xx check, then the login, with each outcome reported as a credential login.
            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    if(e != null) {
                        if (callback != null) {
                            callback.onCallback(null, e);
                        }

                        if (GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportCredentialLogin(credentialMap, e);
                        }
                        return;
                    }

                    if (!isSuccessStatus(status.getCode())) {
                        GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                        GamebaseException error = GamebaseError.newError("Launching", 3701, cause);

                        if (callback != null) { callback.onCallback(null, error); }

                        if (GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportCredentialLogin(credentialMap, error);
                        }
                        return;
                    }

                    // The credential object is built only after the launching check passes, from
                    // the caller's map as given.
                    final AuthCredential providerCredential = new AuthCredential(credentialMap);
                    GamebaseEnvironment.getInstance().authModule.loginWithIDPCredential(activity, providerCredential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException e) {
                            if (callback != null) {
                                callback.onCallback(data, e);
                            }
                            if (GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportCredentialLogin(credentialMap, e);
                            }
                        }
                    });
                }
            });
        }

        /**
         * No launching status check here; logout goes straight to the auth module, and both the
         * caller and eventHandler receive its outcome.
         */
        @RequiresInit
        public static void logout(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "logout()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportLogout(e);
                }

                return;
            }
            GamebaseEnvironment.getInstance().authModule.logout(activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    if(callback != null) {callback.onCallback(exception);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportLogout(exception);
                    }
                }
            });
        }

        /**
         * Same shape as logout: no launching check, and the outcome is reported through
         * reportWithdraw.
         */
        @RequiresInit
        public static void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                final String TAG = "withdraw()";
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportWithdraw(e);
                }
                return;
            }
            GamebaseEnvironment.getInstance().authModule.withdraw(activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    if(callback != null) {callback.onCallback(exception);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportWithdraw(exception);
                    }
                }
            });
        }

        /**
         * Same launching check as loginWithProvider, with credential-mapping reports on each
         * outcome.
         */
        @RequiresInit
        static void addMappingWithCredentials(
                @NonNull final Activity activity,
                @NonNull final Map<String, Object> credentialMap,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            final String TAG = "addMapping()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportCredentialMapping(credentialMap, e);
                }

                return;
            }

            // Fetches a fresh launching status before mapping, so a mapping attempt is blocked by
            // any status code outside 200–299.
            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    if (e != null) {
                        if(callback != null) {callback.onCallback(null, e);}

                        if (GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportCredentialMapping(credentialMap, e);
                        }

                        return;
                    }

                    if (!isSuccessStatus(status.getCode())) {

                        GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                        GamebaseException error = GamebaseError.newError("Launching", 3701, cause);
                        if(callback != null) {callback.onCallback(null, error);}

                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportCredentialMapping(credentialMap, error);
                        }

                        return;
                    }

                    final AuthCredential providerCredential = new AuthCredential(credentialMap);
                    // The credential map is wrapped the same way as in loginWithCredentials; the
                    // second argument passed here is false, and addMappingWithProvider passes
                    // false in the same position.
                    GamebaseEnvironment.getInstance().authModule.addMappingWithIdPCredential(activity, false, providerCredential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException e) {
                            if (callback != null) {
                                callback.onCallback(data, e);
                            }
                            if(GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportCredentialMapping(credentialMap, e);
                            }
                        }
                    });
                }
            });
        }

        /**
         * providerName goes to authModule unchanged here, not lowercased as in loginWithProvider.
         */
        @RequiresInit
        static void addMappingWithProvider(
                @NonNull final Activity activity,
                final String providerName,
                @Nullable final Map<String, Object> providerCredentials,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            // Reports go through reportMapping with the provider name and credentials exactly as
            // the caller passed them.
            final String TAG = "addMapping()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportMapping(providerName, providerCredentials, e);
                }
                return;
            }

            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    if(e != null) {
                        if(callback != null) {callback.onCallback(null, e);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportMapping(providerName, providerCredentials, e);
                        }
                        return;
                    }
                    if (!isSuccessStatus(status.getCode())) {
                        final GamebaseException cause = new GamebaseException(
                                "Launching"
                                , status.getCode()
                                , status.getMessage()
                        );
                        final GamebaseException error = GamebaseError.newError(
                                "Launching"
                                , 3701
                                , cause);

                        if(callback != null) {callback.onCallback(null, error);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportMapping(providerName, providerCredentials, error);
                        }
                        return;
                    }

                    // The boolean passed here is false, the same value addMappingWithCredentials
                    // passes.
                    GamebaseEnvironment.getInstance().authModule.addMapping(activity, providerName, false, providerCredentials, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException e) {
                            if(callback != null) {callback.onCallback(data, e);}
                            if(GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportMapping(providerName, providerCredentials, e);
                            }
                        }
                    });
                }
            });
        }

        @RequiresInit
        static void removeMapping(@NonNull final Activity activity, final String providerName, @Nullable final GamebaseCallback callback) {
            // Unlike the other mapping calls, removeMapping makes no report on any outcome,
            // including the not-initialized case.
            final String TAG = "removeMapping()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(e);}
                return;
            }

            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    if(e != null) {
                        if(callback != null) {callback.onCallback(e);}
                        return;
                    }
                    if (!isSuccessStatus(status.getCode())) {
                        final GamebaseException cause = new GamebaseException(
                                "Launching", status.getCode(), status.getMessage());
                        final GamebaseException error = GamebaseError.newError(
                                "Launching"
                                , 3701
                                , cause);

                        if(callback != null) {callback.onCallback(error);}
                        return;
                    }

                    // The caller's callback goes to the auth module unwrapped, so no report
                    // follows the result either.
                    GamebaseEnvironment.getInstance().authModule.removeMapping(activity, providerName, callback);
                }
            });
        }

        @RequiresInit
        static void addMappingForciblyWithProvider(
                @NonNull final Activity activity,
                @NonNull final String providerName,
                @NonNull final String token,
                @Nullable final Map<String, Object> providerCredentials,
                @Nullable final GamebaseDataCallback<AuthToken> callback) {
            // Each outcome is reported through reportForcedMapping with the provider name, the
            // token and the credentials.
            final String TAG = "addMappingForcibly()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportForcedMapping(providerName, token, providerCredentials, e);
                }
                return;
            }

            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {
                    // Check error
                    if (e != null) {
                        if(callback != null) {callback.onCallback(null, e);}

                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportForcedMapping(providerName, token, providerCredentials, e);
                        }

                        return;
                    }
                    if (!isSuccessStatus(status.getCode())) {
                        final GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                        final GamebaseException error = GamebaseError.newError("Launching", 3701, cause);

                        if(callback != null) {callback.onCallback(null, error);}

                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportForcedMapping(providerName, token, providerCredentials, error);
                        }

                        return;
                    }

                    // The token the caller supplied is forwarded unchanged to the auth module
                    // together with the original provider name.
                    GamebaseEnvironment.getInstance().authModule.addMappingForcibly(activity, providerName, token, providerCredentials, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException e) {
                            if (callback != null) {
                                callback.onCallback(data, e);
                            }
                            if(GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportForcedMapping(providerName, token, providerCredentials, e);
                            }
                        }
                    });
                }
            });
        }

        @RequiresInit
        static void addMappingForciblyWithCredentials(@NonNull final Activity activity, @NonNull final Map<String, Object> credentialMap, @NonNull final String token, @Nullable final GamebaseDataCallback<AuthToken> callback) {
            // The reports receive the token first and the credential map second, the reverse of
            // this method's own parameter order.
            final String TAG = "addMappingForcibly()";
            if (!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if (callback != null) { callback.onCallback(null, e); }

                if (GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportForcedCredentialMapping(token, credentialMap, e);
                }
                return;
            }

            GamebaseEnvironment.getInstance().launchingModule.requestLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
                @Override
                public void onCallback(LaunchingStatus status, GamebaseException e) {

                    if(e != null) {
                        if(callback != null) {callback.onCallback(null, e);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportForcedCredentialMapping(token, credentialMap, e);
                        }
                        return;
                    }

                    if (!isSuccessStatus(status.getCode())) {
                        final GamebaseException cause = new GamebaseException("Launching", status.getCode(), status.getMessage());
                        final GamebaseException error = GamebaseError.newError("Launching", 3701, cause);

                        if(callback != null) {callback.onCallback(null, error);}
                        if(GamebaseEnvironment.getInstance().eventHandler != null) {
                            GamebaseEnvironment.getInstance().eventHandler.reportForcedCredentialMapping(token, credentialMap, error);
                        }
                        return;
                    }

                    // The credential is built after the launching check, as in the other
                    // credential-based calls.
                    final AuthCredential providerCredential = new AuthCredential(credentialMap);

                    GamebaseEnvironment.getInstance().authModule.addMappingForciblyWithIdPCredential(activity, providerCredential, token, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException e) {

                            if (callback != null) {
                                callback.onCallback(data, e);
                            }
                            if (GamebaseEnvironment.getInstance().eventHandler != null) {
                                GamebaseEnvironment.getInstance().eventHandler.reportForcedCredentialMapping(token, credentialMap, e);
                            }
                        }
                    });
                }
            });
        }

        @RequiresInit
        static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            // The transfer account calls skip the launching status check and go straight to the
            // auth module once initialize has succeeded.
            final String TAG = "queryTransferAccount()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    // The cast gives the null argument the static type TransferAccountInfo when
                    // the report overload is chosen.
                    GamebaseEnvironment.getInstance().eventHandler.reportQueryTransfer((TransferAccountInfo)null, e);
                }
                return;
            }

            // The auth module method is named askTransferAccount; its data and error are forwarded
            // unchanged to the caller and the report.
            GamebaseEnvironment.getInstance().authModule.askTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo data, GamebaseException e) {
                    if(callback != null) {callback.onCallback(data, e);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportQueryTransfer(data, e);
                    }
                }
            });
        }

        @RequiresInit
        static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            // Same guard and reporting pattern as queryTransferAccount, with reportIssueTransfer
            // as the report.
            final String TAG = "issueTransferAccount()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportIssueTransfer((TransferAccountInfo)null, e);
                }
                return;
            }

            GamebaseEnvironment.getInstance().authModule.issueTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo data, GamebaseException e) {
                    if(callback != null) {callback.onCallback(data, e);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportIssueTransfer(data, e);
                    }
                }
            });
        }

        @RequiresInit
        static void renewTransferAccount(final TransferAccountRenewConfiguration transferAccountRenewConfiguration, final GamebaseDataCallback<TransferAccountInfo> callback) {
            final String TAG = "renewTransferAccount()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportRenewTransfer(transferAccountRenewConfiguration, null, e);
                }
                return;
            }

            GamebaseEnvironment.getInstance().authModule.renewTransferAccount(transferAccountRenewConfiguration, new GamebaseDataCallback<TransferAccountInfo>() {
                @Override
                public void onCallback(TransferAccountInfo data, GamebaseException e) {
                    if(callback != null) {callback.onCallback(data, e);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportRenewTransfer(transferAccountRenewConfiguration, data, e);
                    }
                }
            });
        }

        @RequiresInit
        static void transferAccountWithIdPLogin(final String accessToken, final String providerName, final GamebaseDataCallback<AuthToken> callback) {
            // The not-initialized report carries the access token and a null AuthToken, cast to
            // select that report overload.
            final String TAG = "transferAccountWithIdPLogin()";
            if(!GamebaseEnvironment.getInstance().isInitialized()) {
                Logger.w("GamebaseCore", TAG + " : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.NOT_INITIALIZED);
                if(callback != null) {callback.onCallback(null, e);}

                if(GamebaseEnvironment.getInstance().eventHandler != null) {
                    GamebaseEnvironment.getInstance().eventHandler.reportTransferAccount(accessToken, (AuthToken)null, e);
                }
                return;
            }
            // The access token and provider name are passed through unchanged; unlike
            // loginWithProvider, the name is not lower-cased.
            GamebaseEnvironment.getInstance().authModule.transferAccountWithIdPLogin(accessToken, providerName, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException e) {
                    if(callback != null) {callback.onCallback(data, e);}
                    if(GamebaseEnvironment.getInstance().eventHandler != null) {
                        GamebaseEnvironment.getInstance().eventHandler.reportTransferAccount(accessToken, data, e);
                    }
                }
            });
        }
    }
    // endregion

    // region IAP
    public static final class IapApi {
        /**
         * The IAP calls have no isInitialized() check. Each one reads iapModule when it is called,
         * which is null before the first successful initialize, and passes it unchanged to
         * ToastIapNullChecker.
         */
        static void queryProducts(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            ToastIapNullChecker.requestItemListPurchasable(iapModule, activity, callback);
        }

        static void queryAllProducts(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            ToastIapNullChecker.requestItemListAtIapConsole(iapModule, activity, callback);
        }

        static void purchaseItem(Activity activity, long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            // Purchase is made by item sequence number; the fourth argument passed here is null.
            ToastIapNullChecker.requestPurchaseByItemSeq(iapModule, activity, itemSeq, null, callback);
        }

        static void queryPurchaseHistory(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            ToastIapNullChecker.requestItemListOfNotConsumed(iapModule, activity, callback);
        }

        static void queryUnfinishedPurchases(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            ToastIapNullChecker.requestActivatedPurchases(iapModule, activity, callback);
        }

        /**
         * Like the other IAP calls, the retry is forwarded with the module reference as read at
         * call time.
         */
        static void retryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            GamebaseToastIap iapModule = GamebaseEnvironment.getInstance().iapModule;
            ToastIapNullChecker.requestRetryTransaction(iapModule, activity, callback);
        }
    }
    // endregion

    // region Push
    public static final class PushApi {
        /**
         * Like the IAP calls, the push calls have no initialize guard and pass pushModule, null
         * until a successful initialize, to GamebaseToastPushNullChecker.
         */
        static void queryPushConfiguration(final Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
            ToastPushManager pushModule = GamebaseEnvironment.getInstance().pushModule;
            GamebaseToastPushNullChecker.queryPush(pushModule, activity, callback);
        }

        static void registerPush(final Activity activity, final PushConfiguration pushConfigration, final GamebaseCallback callback) {
            // The caller's push configuration and callback are forwarded unchanged.
            ToastPushManager pushModule = GamebaseEnvironment.getInstance().pushModule;
            GamebaseToastPushNullChecker.registerPush(pushModule, activity, pushConfigration, callback);
        }


    }
    // endregion


    // region Logging API
    public static final class LoggingApi {
        /**
         * The logging calls never touch the singleton, so they work independently of activeApp()
         * and initialize().
         */
        public static void initialize(Context context, GamebaseCallback callback) {
            GamebaseToastLoggerNullChecker.initializeWithCallback(context, callback);
        }

        public static void initialize(Context context, LoggerConfiguration configuration) {
            GamebaseToastLoggerNullChecker.initializeWithConfiguration(context, configuration);
        }

        public static void log(@NonNull LogLevel level, String message) {
            // The plain message overload passes null user fields, so it matches the three-argument
            // overload called with a null map.
            GamebaseToastLoggerNullChecker.logWithParams(level, message, null);
        }

        /**
         * The format string and arguments go to the logger as they are; any formatting happens in
         * GamebaseToastLoggerNullChecker.
         */
        public static void log(@NonNull LogLevel level, String format, Object... args) {
            GamebaseToastLoggerNullChecker.logFormatted(level, format, args);
        }

        public static void log(@NonNull LogLevel level, String message, Map<String, String> userFields) {
            GamebaseToastLoggerNullChecker.logWithParams(level, message, userFields);
        }

        /**
         * setUserField and setLoggerListener are package-private, unlike the public log and
         * initialize overloads.
         */
        static void setUserField(String key, Object value) {
            GamebaseToastLoggerNullChecker.setUserField(key, value);
        }

        static void setLoggerListener(LoggerListener listener) {
            GamebaseToastLoggerNullChecker.setLoggerListener(listener);
        }
    }
    // endregion

    // region Helper Classes
    static boolean isSuccessStatus(int code) {
        // 200 ~ 299 => SUCCESS
        return (code >= 200) && (code < 300);
    }
    //endregion

    //region Method Verification
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface RequiresInit {
        // Runtime retention keeps the marker visible to reflection. Within this class it only
        // marks methods, each of which also runs its own isInitialized() check, and the default
        // message matches the warning those checks log.
        String message() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }
    //endregion
}
