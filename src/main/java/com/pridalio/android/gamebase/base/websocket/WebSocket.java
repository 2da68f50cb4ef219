/*
 * Adapts the Java-WebSocket client callbacks to a smaller Listener that also receives the socket,
 * so one listener can serve several connections. The close code and reason are joined into one
 * string, so 1000 and "bye" become "1000 bye". Errors are only logged at warn level and are not
 * passed to the listener.
 */
package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.log.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * One text-frame connection to the gateway (ws or wss), reporting to a listener.
 */
public final class WebSocket extends WebSocketClient {
    public interface Listener {
        void onOpen(WebSocket socket);

        void onMessage(WebSocket socket, String text);

        void onClose(WebSocket socket, String reason);
    }

    private final Listener listener;

    public WebSocket(URI uri, Listener listener) {
        super(uri);
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onOpen(this);
    }

    @Override
    public void onMessage(String text) {
        listener.onMessage(this, text);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onClose(this, code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Logger.w("WebSocket", String.valueOf(ex));
    }
}
