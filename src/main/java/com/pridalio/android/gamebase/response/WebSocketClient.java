/*
 * Keeps at most one WebSocket to the gateway and sends every request over it. send stores the
 * callback under the request id, then calls connect with a listener that sends once the socket is
 * open. connect queues that listener while the socket is still opening, or calls it at once when
 * the socket is already open. onOpen releases the queued listeners, and onMessage matches replies
 * by transactionId. onClose clears the socket and fails everything waiting, so the next send opens
 * a new connection.
 */
package com.pridalio.android.gamebase.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.init.InitStepListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

import org.json.JSONException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gateway connection. It connects on demand, sends each request as JSON, hands each reply to
 * the callback of the request whose id it echoes, and hands a server push to
 * {@link GamebaseWebSocket#handleServerPush}. A lost connection fails what is pending with 110.
 */
public final class WebSocketClient implements WebSocket.Listener {
    private static final String TAG = "WebSocketClient";
    private static final String DOMAIN = "com.pridalio.android.gamebase.response.WebSocketClient";

    private final String url;
    private WebSocket socket;
    /**
     * The last stage reached, CONNECT or REQUEST, which onClose passes to the callbacks it fails.
     * It is shared by all requests, so it holds whatever the latest call set.
     */
    private volatile InitStep currentStep = InitStep.CONNECT;
    private final List<InitStepListener> connectListeners = new ArrayList<>();
    /**
     * Pending replies by request id. It is a concurrent map because send, onMessage and onClose
     * remove entries without holding the lock.
     */
    private final Map<String, HeartbeatCallback> callbacks = new ConcurrentHashMap<>();

    private WebSocketClient(String url) {
        this.url = url;
    }

    public static final class Builder {
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebSocketClient build() {
            return new WebSocketClient(url);
        }
    }

    /**
     * Reports the connect step to the listener once the socket is open, or with error 110.
     */
    public void connect(@Nullable InitStepListener listener) {
        currentStep = InitStep.CONNECT;
        synchronized (this) {
            // "Not connected" covers both having no socket and having a socket still opening. In
            // either case the listener waits for onOpen or onClose, and a new socket is made only
            // when none exists.
            if (!isConnected()) {
                if (listener != null) {
                    connectListeners.add(listener);
                }
                if (socket == null) {
                    Logger.d(TAG, "connect(" + url + ")");
                    socket = new WebSocket(URI.create(url), this);
                    socket.connect();
                }
                return;
            }
        }
        // The socket is already open, so the listener is told at once, outside the lock, and it
        // may call back into this client.
        if (listener != null) {
            listener.onInitStep(InitStep.CONNECT, null);
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    @NonNull
    public InitStep getCurrentStep() {
        return currentStep;
    }

    public void send(@NonNull final RetryableRequest request, @NonNull HeartbeatCallback callback) {
        // The callback is stored before connecting, so a close at any point finds it and fails it.
        callbacks.put(request.getRequestId(), callback);
        connect(new InitStepListener() {
            @Override
            public void onInitStep(InitStep step, @Nullable GamebaseException exception) {
                currentStep = InitStep.REQUEST;
                // A send that throws becomes error 110. The stored callback is then removed and
                // told, the same way as after a failed connect.
                try {
                    if (exception == null) {
                        socket.send(request.toJsonString());
                        return;
                    }
                } catch (RuntimeException e) {
                    exception = GamebaseError.newError(DOMAIN, 110, e);
                }
                // Removing the callback before calling it means that only one path, this one,
                // onMessage or onClose, ever tells it.
                HeartbeatCallback pending = callbacks.remove(request.getRequestId());
                if (pending != null) {
                    pending.onResponse(InitStep.REQUEST, null, exception);
                }
            }
        });
    }

    @Override
    public void onOpen(WebSocket opened) {
        // The listeners are taken under the lock but called outside it. An open event from a
        // socket that has since been replaced releases no one.
        for (InitStepListener listener : takeConnectListeners(opened)) {
            listener.onInitStep(InitStep.CONNECT, null);
        }
    }

    @Override
    public void onMessage(WebSocket from, String text) {
        ApiResponse response;
        try {
            response = new ApiResponse(text);
        } catch (JSONException e) {
            Logger.w(TAG, "Unreadable message: " + text);
            return;
        }
        String transactionId = response.getTransactionId();
        // A reply with no transactionId, or with an id that has already been answered or failed,
        // finds no callback.
        HeartbeatCallback callback = (transactionId != null) ? callbacks.remove(transactionId) : null;
        if (callback != null) {
            callback.onResponse(InitStep.REQUEST, response, null);
        }
        // Checked separately from the callback match, so one message can both answer a request and
        // be handled as a push.
        if (response.isServerPushed()) {
            GamebaseWebSocket.getInstance().handleServerPush(response);
        }
    }

    @Override
    public void onClose(WebSocket closed, String reason) {
        Logger.d(TAG, "closed: " + reason);
        List<InitStepListener> listeners;
        synchronized (this) {
            // Ignores a close from a socket that is no longer current, so a late event cannot
            // clear the live socket or fail its requests.
            if (closed != socket) {
                return;
            }
            socket = null;
            listeners = new ArrayList<>(connectListeners);
            connectListeners.clear();
        }
        for (InitStepListener listener : listeners) {
            listener.onInitStep(InitStep.CONNECT, GamebaseError.newErrorWithAppendMessage(DOMAIN, 110, reason));
        }
        // Fails every pending callback with the last stage reached, including requests already
        // sent and still waiting. Each one is removed before it is called, so it is told only
        // once.
        for (String requestId : callbacks.keySet()) {
            HeartbeatCallback callback = callbacks.remove(requestId);
            if (callback != null) {
                callback.onResponse(currentStep, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 110, reason));
            }
        }
    }

    private synchronized List<InitStepListener> takeConnectListeners(WebSocket opened) {
        List<InitStepListener> listeners = new ArrayList<>();
        if (opened == socket) {
            listeners.addAll(connectListeners);
            connectListeners.clear();
        }
        return listeners;
    }
}
