/*
 * Wraps one WebSocketClient as a process-wide singleton that sends requests with a timeout and
 * retries, and turns server push messages into ServerPushData for ServerPushManager. initialize
 * builds the client and picks the retry executor, and connect, request and the rest depend on it.
 * request starts a daemon Timer stored under the request id in a concurrent map, then sends.
 * Whichever of the timeout task or the final response removes that entry first delivers the
 * callback, and the other finds nothing and stays silent. Failed sends that may still retry are
 * resent 500 ms later on the executor without restarting the timer, so all retries share one
 * timeout.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.init.InitStepListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;
import com.pridalio.android.gamebase.response.RetryableRequest;
import com.pridalio.android.gamebase.response.WebSocketClient;
import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GamebaseWebSocket {
    private static final String TAG = "GamebaseWebSocket";

    /**
     * Milliseconds from request() until the timeout error fires; it covers the first send and
     * every retry of that request, and being static it applies to every request.
     */
    private static long requestTimeoutMillis = 10000L;

    private WebSocketClient webSocket;

    /**
     * Pending requests keyed by request id; an entry being present means its callback has not
     * fired yet. A concurrent map because each timeout task runs on its own Timer thread while
     * responses and retries arrive on other threads.
     */
    private final Map<String, Timer> timers = new ConcurrentHashMap<>();

    /**
     * Used only to delay retries; set by initialize.
     */
    private ScheduledExecutorService executor;

    /**
     * The JVM's class initialization creates the single instance on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final GamebaseWebSocket instance = new GamebaseWebSocket();
    }

    public static GamebaseWebSocket getInstance() {
        return SingletonHolder.instance;
    }

    private GamebaseWebSocket() {
    }

    /**
     * Must run before connect() or request(), which rely on webSocket. Calling it again
     * disconnects and replaces the client. A null executor keeps the pool there is, or gets a
     * 4-thread pool, used only for retries.
     */
    public void initialize(String webSocketUrl, @Nullable ScheduledExecutorService executor) {
        // Closes any earlier client before the field is replaced; on the first call webSocket is
        // null and this only logs.
        disconnect();
        webSocket = new WebSocketClient.Builder()
                .setUrl(webSocketUrl)
                .build();
        if (executor != null) {
            this.executor = executor;
        } else if (this.executor == null) {
            this.executor = new ScheduledThreadPoolExecutor(4);
        }
    }

    public void connect(final @Nullable InitStepListener initStepListener) {
        Logger.d(TAG, "connect()");
        // Before initialize there is no client, so the call returns and the listener is never
        // notified.
        if (webSocket == null) {
            return;
        }

        webSocket.connect(initStepListener);
    }

    public void disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect");

        if (webSocket == null) {
            return;
        }

        webSocket.disconnect();
    }

    public boolean isConnected() {
        if (webSocket == null) {
            Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return webSocket.isConnected();
    }

    public void request(@NonNull final RetryableRequest request, @Nullable final HeartbeatCallback callback) {
        Logger.d(TAG, "request()");

        // A daemon timer, so a pending timeout does not keep the JVM alive; each request gets its
        // own timer thread.
        Timer timer = new Timer(true);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the first remover reports: if the response already took the entry, this
                // does nothing. Example: response at 3 s removes and cancels the timer, so the 10
                // s task never reports; with no response by 10 s, error 101 is sent with the
                // client's current step.
                if (timers.remove(request.getRequestId()) != null) {
                    if (callback != null) {
                        callback.onResponse(webSocket.getCurrentStep(), null,
                                GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebSocket", 101));
                    }
                }
            }
        }, requestTimeoutMillis);

        // The entry must exist before sending, or a response arriving at once would find no entry
        // and be dropped.
        timers.put(request.getRequestId(), timer);

        sendRequest(request, callback);
    }

    /**
     * Used for the first send and again for each retry, always with the caller's original
     * callback.
     */
    private void sendRequest(@NonNull final RetryableRequest request, @Nullable final HeartbeatCallback callback) {
        webSocket.send(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse apiResponse, @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d(TAG, "[" + step.getName() + "] Request failed");
                    // With retries left, the error is hidden from the caller and a resend is
                    // scheduled 500 ms later; the timer keeps running. Once retries run out, the
                    // error falls through and is delivered like any response.
                    if (request.isRetryAvailable()) {
                        request.increaseRetryCount();
                        Logger.d(TAG, "Request retry (" + request.getRetryCount() + ")");
                        scheduleRetry(request, callback, 500);
                        return;
                    }
                }

                // Removing and cancelling the timer claims the callback; if the timeout already
                // took the entry, this late response is dropped.
                Timer timer = timers.remove(request.getRequestId());
                if (timer != null) {
                    timer.cancel();

                    if (callback != null) {
                        callback.onResponse(step, apiResponse, error);
                    }
                }
            }
        });
    }

    /**
     * Needs the executor set by initialize; the resend goes through sendRequest, so it follows the
     * same retry rules.
     */
    private ScheduledFuture scheduleRetry(@NonNull final RetryableRequest request, @Nullable final HeartbeatCallback callback, final long delayMillis) {
        return executor.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, callback);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Copies push fields and flags from the response into ServerPushData, with the full JSON as
     * extra data, and hands it to ServerPushManager; nothing here checks the type or acts on the
     * flags.
     */
    public void handleServerPush(ApiResponse apiResponse) {
        Logger.d(TAG, "Message from server: " + apiResponse.getJson());

        String type = apiResponse.getServerPushType();
        String version = apiResponse.getServerPushVersion();
        String pushStamp = apiResponse.getServerPushStamp();
        String message = apiResponse.getResult();
        boolean disconnect = apiResponse.isServerPushDisconnect();
        boolean stopHeartbeat = apiResponse.isServerPushStopHeartbeat();
        boolean usePopup = apiResponse.isServerPushPopup();
        boolean logout = apiResponse.isServerPushLogout();
        Map<String, Object> popupMap = apiResponse.getPopup();
        String extraData = apiResponse.getJson();

        ServerPushData data = new ServerPushData.Builder(type, pushStamp, version, message)
                .setDisconnect(disconnect)
                .setStopHeartbeat(stopHeartbeat)
                .setPopup(usePopup)
                .setLogout(logout)
                .setPopupMap(popupMap)
                .setExtraData(extraData)
                .build();

        ServerPushManager.getInstance().onServerPush(data);
    }
}
