/*
 * Sends a periodic heartbeat over a GamebaseWebSocket while a user is logged in and the app is in
 * the foreground, and turns banned-member or invalid-member replies into observer events.
 * initialize supplies the socket, executor and ObserverManager and must run before start, which
 * schedules onHeartbeat at a fixed two-minute rate. Login token results and LifecycleTracker
 * foreground and background events drive start and stop. A non-null heartbeatFuture marks a live
 * schedule, and lastHeartbeatTime decides whether start sends one request immediately.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.callback.TokenLoginCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ErrorCodes;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ActivityLifecycle.LifecycleListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.internal.listeners.HeartbeatListener;
import com.pridalio.android.gamebase.internal.listeners.ObserverListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.presence.HeartbeatRequest;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class HeartbeatManager extends AbstractLaunchingInfoListener implements TokenLoginCallback, LifecycleListener {
    private static final String TAG = "GamebaseHeartbeat";
    /**
     * 120 * 1000 = 120000 ms, two minutes. It serves as the schedule's initial delay, its period
     * and the threshold in isHeartbeatDue.
     */
    private static long INTERNAL_HEART_BEAT_TERM = 120 * 1000;

    private static class HeartbeatHolder {
        private static final HeartbeatManager INSTANCE = new HeartbeatManager();
    }

    private GamebaseWebSocket heartbeatRequester;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture heartbeatFuture;
    private ObserverManager observerRegistry;
    private long lastHeartbeatTime;

    private CopyOnWriteArraySet<HeartbeatListener> heartbeatListeners =
            new CopyOnWriteArraySet<>();

    private AuthToken authToken;
    private String providerName;

    private HeartbeatManager() {
    }

    /**
     * 초기화한다.
     */
    public void initialize(GamebaseWebSocket requester,
                           ScheduledExecutorService executor, ObserverManager registry) {
        Logger.d(TAG, "initialize()");

        heartbeatRequester = requester;
        scheduler = executor;
        observerRegistry = registry;
        // Resetting to 0 makes isHeartbeatDue true on the next start, since the current time minus
        // 0 far exceeds the term, so the first start after initialize sends a request immediately.
        lastHeartbeatTime = 0;

        // Cancels a schedule left over from an earlier initialize, so start can create a new one
        // on the new executor and socket.
        if (isScheduled()) {
            stop();
        }

        LifecycleTracker tracker = LifecycleTracker.getInstance();
        tracker.addListener(this);
    }

    /**
     * 싱글톤 객체를 반환한다.
     * @return 싱글톤 객체
     */
    public static HeartbeatManager getInstance() {
        return HeartbeatHolder.INSTANCE;
    }

    /**
     * 하트비트 요청 스케줄러를 시작한다.
     */
    public void start() {
        Logger.d(TAG, "start()");

        // Prevents a second fixed-rate task; without this check, repeated foreground events or
        // token results would stack schedules.
        if (isScheduled()) {
            return;
        }

        if (!hasAuthToken()) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        // Example: a heartbeat sent at t, background at t+30s and foreground at t+60s gives 60000,
        // which is not above 120000. Nothing is sent now, and the schedule's first run comes at
        // t+180s.
        if (isHeartbeatDue()) {
            requestHeartbeat();
        }
        startSchedule();
    }

    /**
     * 하트비트 요청 스케줄러를 종료한다. 일시 중지를 위해 호출할 수 있다.
     */
    public void stop() {
        Logger.d(TAG, "stop()");

        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        // The period is measured between task starts, and onHeartbeat runs on the executor's
        // thread rather than the caller's.
        heartbeatFuture = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onHeartbeat();
            }
        }, INTERNAL_HEART_BEAT_TERM, INTERNAL_HEART_BEAT_TERM, TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");
        if (heartbeatFuture != null) {
            // cancel(false) lets a run already in progress finish instead of interrupting it.
            // Clearing the field is what makes isScheduled false, so start can schedule again.
            heartbeatFuture.cancel(false);
            heartbeatFuture = null;
        }
    }

    private boolean isScheduled() {
        return heartbeatFuture != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");

        requestHeartbeat();
    }

    private void handleHeartbeatResponse(ApiResponse response, GamebaseException exception) {
        // handle unexpected case
        if (exception != null) {
            // Transport errors are only logged: lastHeartbeatTime was already set at send time,
            // and no observer is told.
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            return;
        }

        Validate.checkNotNull(response, "response");

        if (response.isSuccessful()) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getJson() + ")");
        }

        // observer callback
        int observerCode;
        // Result codes are mapped whether or not the response succeeded; -1 means no mapped code
        // and suppresses any notification.
        switch (response.getResultCode()) {
            case ErrorCodes.ERROR_4010205:
                observerCode = GamebaseError.BANNED_MEMBER;
                break;
            case ErrorCodes.ERROR_4010204:
                observerCode = GamebaseError.INVALID_MEMBER;
                break;
            default:
                observerCode = -1;
                break;
        }
        if (observerCode != -1) {
            // notify observer listeners
            ObserverData heartbeatData = new ObserverData.Builder("heartbeat")
                    .setCode(observerCode)
                    .build();
            // The same event goes first to ObserverManager, then to heartbeat listeners that also
            // implement ObserverListener.
            observerRegistry.dispatchData(heartbeatData);
            notifyObservers(heartbeatData);
        }
    }

    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        HeartbeatCallback callback = new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step,
                                   @Nullable ApiResponse response, @Nullable GamebaseException exception) {
                handleHeartbeatResponse(response, exception);
            }
        };
        // authToken must be non-null here; start reaches this only after hasAuthToken has passed.
        String memberId = authToken.getUserId();
        String accessToken = authToken.getAccessToken();
        // start does not check providerName, so a missing providerName reaches here and is only
        // logged while the schedule keeps running.
        if (memberId != null && accessToken != null && providerName != null) {
            HeartbeatRequest request = new HeartbeatRequest(memberId, accessToken, providerName);
            heartbeatRequester.request(request, callback);

            // Stamped when the request is sent, not when a reply arrives, so even a failed request
            // holds off the next immediate send in start.
            lastHeartbeatTime = System.currentTimeMillis();
        } else {
            Logger.d(TAG, "Login is required.");
        }
    }

    private boolean isHeartbeatDue() {
        long currentTime = System.currentTimeMillis();
        return currentTime - lastHeartbeatTime > INTERNAL_HEART_BEAT_TERM;
    }


    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        stop();
    }

    @Override
    public void onTokenResult(@NonNull AuthToken authToken, @Nullable String providerName) {
        this.authToken = authToken;
        this.providerName = providerName;
        // Unlike hasAuthToken, this also needs a provider name to start; otherwise any running
        // schedule is stopped, but the token stays stored.
        if (this.authToken.getAccessToken() != null && this.authToken.getUserId() != null && this.providerName != null) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // nothing to do
    }

    private boolean hasAuthToken() {
        return authToken != null && authToken.getUserId() != null && authToken.getAccessToken() != null;
    }

    // region HeartbeatListener

    /**
     * 하트비트 결과 이벤트를 수신하는 리스너 등록
     * @param listener 등록할 리스너 {@link HeartbeatListener}
     */
    public void addListener(HeartbeatListener listener) {
        heartbeatListeners.add(listener);
    }

    /**
     * 등록된 하트비트 결과 이벤트를 수신하는 리스너 제거
     * @param listener 삭제할 리스너 {@link HeartbeatListener}
     */
    public void removeListener(HeartbeatListener listener) {
        heartbeatListeners.remove(listener);
    }

    /**
     * 등록된 하트비트 결과 이벤트를 수신하는 리스너 전체 삭제
     */
    public void clearListeners() {
        heartbeatListeners.clear();
    }

    private void notifyObservers(@NonNull ObserverData observerData) {
        for (HeartbeatListener listener : heartbeatListeners) {
            // Listeners that are only HeartbeatListener are skipped. The set iterates over a
            // snapshot, so a listener may be removed during a callback.
            if (listener instanceof ObserverListener) {
                ((ObserverListener) listener).onObserverData(observerData);
            }
        }
    }

    // endregion
}
