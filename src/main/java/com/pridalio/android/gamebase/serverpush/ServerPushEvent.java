/*
 * Declares the callback through which a game receives each server push message.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * A game's receiver of server pushes, called on the main thread.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
