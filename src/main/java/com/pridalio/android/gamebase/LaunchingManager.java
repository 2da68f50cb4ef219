package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ActivityLifecycle;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.LaunchingDataProvider;
import com.pridalio.android.gamebase.launching.LaunchingNoticeHandler;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Class to manage the launching status.
 *
 * <p>
 * 이 클래스는 런칭 상태 정보 확인을 관리한다.
 */
final class LaunchingManager implements
        ActivityLifecycle.LifecycleListener,
        LaunchingDataProvider,
        LaunchingStatusUpdateListener,
        LaunchingInfoListener {
    /**
     * Null until initialize(). getLaunchingInfo() checks for null, but startLaunching,
     * requestLaunchingStatus, onEnterForeground and onEnterBackground use it directly, so
     * initialize() must run before them.
     */
    private com.pridalio.android.gamebase.launching.LaunchingManager launchingClient;
    /**
     * Written only by initialize(). When false, the status, error and update popups are skipped
     * and their callbacks fire at once.
     */
    private boolean foreground;

    /**
     * Copy-on-write, so notifyLaunchingInfoUpdate loops over a snapshot. A listener can add or
     * clear listeners during a notification without a ConcurrentModificationException. Adding the
     * same listener twice keeps one copy.
     */
    private Set<LaunchingInfoListener> listeners = new CopyOnWriteArraySet<>();

    private final LaunchingStatusPopup popup = new LaunchingStatusPopup();
    private final NoticePopup noticePopup = new NoticePopup();

    /**
     * In-memory copy of the persisted notice time. It is loaded once in the constructor and kept
     * in step by setLastCheckedNoticeTime.
     */
    private long lastCheckedNoticeTime;

    private boolean isForeground() {
        return foreground;
    }

    /**
     * Sets current running state for background or foreground.
     *
     * <p>
     * 백그라운드 또는 포그라운드 실행 상태를 설정한다.
     *
     * @param foreground true if it is currently on the foreground.
     */
    private void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    private LaunchingManager() {
        // Runs once, on the first getInstance(). It reads 0 when no time has ever been saved.
        lastCheckedNoticeTime = loadLastCheckedNoticeTime();
    }

    /**
     * Adds a listener which is informed when the launching information is updated.
     *
     * @param listener the listener object of informing changes
     */
    void addListener(LaunchingInfoListener listener) {
        // A null listener is ignored without logging.
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Removes all listeners of launching information updates.
     */
    void clearListeners() {
        listeners.clear();
    }

    /**
     * Notifies information of the Gamebase launching status updated.
     * Informs all the listeners added already by this method.
     *
     * @param launchingInfo a launching information object from Server
     */
    private void notifyLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // Each listener is called in its own try block, so one that throws does not stop the rest.
        // Only the exception message is logged.
        for (LaunchingInfoListener listener : listeners) {
            try {
                listener.onLaunchingInfoUpdate(launchingInfo);
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    /**
     * Return an instance of this class.
     *
     * <p>
     * 이 클래스 인스턴스를 반환한다.
     *
     * @return default instance
     */
    public static LaunchingManager getInstance() {
        // The holder class is initialized on first use, so the single instance is created lazily
        // and safely across threads by class initialization.
        return InstanceHolder.instance;
    }

    /**
     * Initializes launching status client.
     *
     * <p>
     * 런칭 상태 클라이언트를 초기화한다.
     *
     * @param isForeground whether the app is foreground or not
     */
    void initialize(boolean isForeground) {
        Logger.d("GamebaseLaunching", "initialize()");

        // Stops the previous client before replacing it, so calling initialize() again does not
        // leave the old client running.
        if (launchingClient != null) {
            launchingClient.stop();
        }

        launchingClient = new com.pridalio.android.gamebase.launching.LaunchingManager(
                GamebaseEnvironment.getInstance().getExecutor(),
                120000L,
                30000L,
                this, this
        );

        launchingClient.setConfig(new LaunchingNoticeHandler(GamebaseSystemInfo.getInstance().getServerUrl(), 10000L, this));

        // Set after the new client exists, so popups are gated by the state given to the latest
        // initialize().
        setForeground(isForeground);
    }

    /**
     * Starts launching: requests the launching information and shows the notice and status popups.
     *
     * @param activity the activity currently running
     * @param callback a callback object of launching result
     */
    void startLaunching(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("GamebaseLaunching", "startLaunching()");
        // Success order: register for lifecycle events, show the sandbox toast, show the notice
        // popup, then the status popup. The caller's callback fires only after the status popup is
        // dismissed. On error only the error popup is shown, then the callback gets the exception.
        launchingClient.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                handleLaunchingInfo(launchingInfo, exception);
            }
            public void handleLaunchingInfo(final LaunchingInfo launchingInfo, final GamebaseException exception) {
                if (exception == null) {
                    // Runs on every successful start. The tracker keeps listeners in a HashSet, so
                    // this manager is registered once however often launching starts.
                    LifecycleTracker.getInstance().addListener(LaunchingManager.this);

                    // isSandbox() throws IllegalStateException when the client has no launching
                    // info.
                    if (isSandbox()) {
                        SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                    }

                    showNoticePopup(activity, launchingInfo, new NoticePopup.NoticeCallback() {
                        @Override
                        public void onDismissed() {
                            showLaunchingStatusPopup(activity, launchingInfo, new LaunchingStatusPopup.StatusCallback() {
                                @Override
                                public void onDismissed() {
                                    if (callback != null) {
                                        callback.onCallback(launchingInfo, null);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    showErrorPopup(activity, exception, new LaunchingStatusPopup.StatusCallback() {
                        @Override
                        public void onDismissed() {
                            if (callback != null) {
                                // Passes along whatever info the client returned together with the
                                // exception.
                                callback.onCallback(launchingInfo, exception);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * APP 상태 정보를 요청한다.
     *
     * <p>
     *     업데이트가 필요하지 않으면 현재 런칭 상태를 바로 전달하고, 필요하면 런칭 상태를 다시 요청한다.
     *
     * @param callback 런칭 상태를 수신할 콜백
     */
    void requestLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");
        // Reuses the cached status when the client reports no update is needed; otherwise the
        // client fetches it and calls the callback. The cached status may be null.
        if (!launchingClient.needsUpdate()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
        } else {
            launchingClient.updateLaunchingStatus(callback);
        }
    }

    /**
     * Called when launching status is changed.
     *
     * @param launchingStatus updated launching status
     */
    private void onChangedLaunchingStatus(LaunchingStatus launchingStatus) {
        Logger.d("GamebaseLaunching", "onChangedLaunchingStatus()");

        // Republishes each status change to observers as "launching" data carrying the status code
        // and message.
        ObserverData observerData = new ObserverData.Builder("launching")
                .setCode(launchingStatus.getCode())
                .setMessage(launchingStatus.getMessage())
                .build();

        ObserverManager.getInstance().dispatchData(observerData);
    }

    /**
     * 런칭 상태를 표시하기 위한 팝업을 화면에 표시합니다.
     *
     * <p>
     *     팝업 표시 조건은 다음과 같습니다.
     *     <ul>
     *         <li>Gamebase 가 foreground 에서 실행되고 있는 경우.</li>
     *     </ul>
     *
     * @param currentActivity 현재 실행 중인 Activity
     * @param launchingInfo the Gamebase Launching information
     * @param popupEventListener 팝업 종료 이벤트를 받는 callback
     */
    private void showLaunchingStatusPopup(
            @NonNull final Activity currentActivity,
            @NonNull final LaunchingInfo launchingInfo,
            @NonNull final LaunchingStatusPopup.StatusCallback popupEventListener
    ) {
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");

        // In the background no popup is shown, but the callback still fires so the
        // notice-then-status chain reaches the caller.
        if (!isForeground()) {
            popupEventListener.onDismissed();
            return;
        }

        popup.showLaunchingStatus(currentActivity, launchingInfo, new LaunchingStatusPopup.StatusCallback() {
            @Override
            public void onDismissed() {
                Logger.v("GamebaseLaunching", "Launching status popup closed.");

                // Re-reads the client's latest info instead of the argument, so a status that
                // changed while the popup was open decides whether to reopen it.
                final LaunchingInfo launchingInfo = launchingClient.getLaunchingInfo();

                // While the status is not a success code, the popup is shown again. It is posted
                // to the current thread's Looper so it reopens after this dismissal returns. The
                // empty callback keeps the caller's listener from firing again. Handler() needs a
                // thread with a Looper.
                if (GamebaseEnvironment.isSuccessStatus(launchingInfo.getStatus().getCode()) == false) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(currentActivity, launchingInfo, new LaunchingStatusPopup.StatusCallback() {
                                @Override
                                public void onDismissed() {
                                }
                            });
                        }
                    });
                }

                // Called once even when the popup is about to reopen, so startLaunching's callback
                // is not held back by a non-success status.
                popupEventListener.onDismissed();
            }
        });
    }

    /**
     * Shows an update required popup when the error carries update information.
     *
     * @param currentActivity 현재 실행 중인 Activity
     * @param error 에러 정보를 담고 있는 객체
     * @param listener 에러 팝업 종료 이벤트 콜백
     */
    private void showErrorPopup(@NonNull final Activity currentActivity, @NonNull final GamebaseException error, @NonNull final LaunchingStatusPopup.StatusCallback listener) {
        // Only an error that yields UpdateInfo shows the update-required popup. Any other error,
        // or being in the background, goes straight to the listener.
        final UpdateInfo info = UpdateInfo.from(error);
        if (info == null || !isForeground()) {
            listener.onDismissed();
        } else {
            popup.showUpdateRequiredPopup(
                    currentActivity, info, LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION, new LaunchingStatusPopup.StatusCallback() {
                        @Override
                        public void onDismissed() {
                            listener.onDismissed();
                        }
                    });
        }
    }

    /**
     * 공지사항 팝업을 화면에 표시합니다.
     *
     * @param currentActivity 현재 실행 중인 Activity
     * @param launchingInfo 런칭 서버로부터 받은 응답정보 객체
     * @param callback 공지사항 팝업 종료 이벤트 콜백
     */
    private void showNoticePopup(
            @NonNull final Activity currentActivity,
            @NonNull final LaunchingInfo launchingInfo,
            @Nullable final NoticePopup.NoticeCallback callback
    ) {
        // With no notice info the popup is skipped but the callback still fires, so the status
        // popup follows. A null callback is allowed.
        if (!launchingInfo.hasNoticeInfo()) {
            if (callback != null) {
                callback.onDismissed();
            }
            return;
        }

        // The time is recorded when the notice is shown, not when it is dismissed. It is stored
        // both in memory and in preferences.
        setLastCheckedNoticeTime(System.currentTimeMillis());
        noticePopup.show(currentActivity, launchingInfo.getNoticeInfo(), callback);
    }

    /**
     * Sets last checked notice popup time.
     *
     * <p>
     * 최근 공지사항 팝업 표시 시간을 설정한다.
     *
     * @param time 최근 공지사항 팝업 표시 시간
     */
    private void setLastCheckedNoticeTime(final long time) {
        lastCheckedNoticeTime = time;
        saveLastCheckedNoticeTime(time);
    }

    /**
     * Saves last checked notice popup time.
     *
     * <p>
     * 최근 공지사항 팝업 표시 시간을 저장한다.
     *
     * @param time 최근 공지사항 팝업 표시 시간
     */
    private void saveLastCheckedNoticeTime(final long time) {
        PreferencesUtil.putLong(PreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, time);
    }

    /**
     * Loads last checked notice popup time.
     *
     * <p>
     * 최근 공지사항 팝업 표시 시간을 로드한다.
     *
     * @return last checked notice popup time
     */
    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong(PreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, 0);
    }

    /**
     * Receives result of popup task from pop-up activity send result (Activity#onActivityResult).
     *
     * <p>
     * 팝업 Activity 에서 전달된 결과 값을 받는다 (Activity#onActivityResult)
     *
     * @param requestCode the requested code from pop-up
     * @param resultCode the result code of pop-up finish
     * @param intent the result data from pop-up
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is forwarded to both popups, whatever the request code.
        popup.onActivityResult(requestCode, resultCode, intent);
        noticePopup.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Invalidates the update time of the launching client.
     */
    public void release() {
        if (launchingClient != null) {
            // Only the client's update time is invalidated. The client is not stopped and
            // listeners are kept.
            launchingClient.invalidateUpdateTime();
        }
    }

    /**
     * Returns launching information.
     *
     * <p>
     * Returns launching information object updated recently or null if there is none.
     * It includes the app and launching status.
     * </p>
     *
     * @return launching information
     */
    LaunchingInfo getLaunchingInfo() {
        // The log names which step is missing: the SDK itself, or this launching module.
        if (launchingClient == null) {
            String message = !GamebaseEnvironment.getInstance().isInitialized() ?
                    "The Gamebase SDK must be initialized before calling getLaunchingInfo" :
                    "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            Logger.e("GamebaseLaunching", message);
            return null;
        }
        return launchingClient.getLaunchingInfo();
    }

    /**
     * Returns current launching status.
     *
     * <p>
     * This returns launching status updated recently, or null if there is no launching information.
     * </p>
     *
     * @return current launching status
     * @see LaunchingStatus
     */
    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        } else {
            return null;
        }
    }

    /**
     * Returns current launching status code.
     *
     * <p>
     * This returns launching status code updated recently among launch information.
     * It will return 0 if there is no launch information.
     * </p>
     *
     * @return current launching status code
     */
    int getLaunchingStatusCode() {
        // Returns 0 when there is no launching info.
        LaunchingStatus status = getLaunchingStatus();
        if (status != null) {
            return status.getCode();
        } else {
            // 예외 사항인 경우 0을 반환
            return 0;
        }
    }

    /**
     * Whether the application is under the sandbox environment or not by the launching data.
     *
     * @return true if application is under the sandbox environment.
     */
    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo == null) {
            // Unlike the other getters, this throws instead of returning null when there is no
            // launching info.
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }
        // The constant comes first, so a null app type code gives false. Any letter case of
        // "sandbox" matches.
        return ("SANDBOX".equalsIgnoreCase(launchingInfo.getAppTypeCode()));
    }

    /**
     * Returns application key specified by a key.
     *
     * See {@link LaunchingInfo#getAppKey(String)}.
     *
     * @param key the key
     * @return application key specified by a key, or {@code null} if there is no launching information
     */
    String getAppKey(@NonNull String key) {
        // Returns null when there is no launching info.
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getAppKey(key);
        } else {
            // 예외 사항인 경우 null 을 반환
            return null;
        }
    }

    private static class InstanceHolder {
        private static final LaunchingManager instance = new LaunchingManager();
    }

    @Override
    public String getAppId() {
        return GamebaseSystemInfo.getInstance().getAppId();
    }

    @Override
    public long getLastCheckedNoticeTime() {
        return lastCheckedNoticeTime;
    }

    @Override
    public String getAppVersion() {
        return GamebaseSystemInfo.getInstance().getAppVersion();
    }

    /**
     * Called by the launching client after it received status data from the server.
     *
     * <p>
     * 서버에서 상태 정보를 수신한 후 런칭 업데이트 이벤트 발생.
     *
     * @param launchingStatus 런칭 업데이트로 전달받은 상태 값
     */
    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        onChangedLaunchingStatus(launchingStatus);
    }

    /**
     * LaunchingInfo Update.
     *
     * @param launchingInfo launching information update
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdate(launchingInfo);
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");
        // Restarts polling with no callback when the app returns to the foreground. These
        // lifecycle calls arrive only after a successful startLaunching has registered this
        // manager.
        launchingClient.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");
        // Stops the client while the app is in the background.
        launchingClient.stop();
    }
}
