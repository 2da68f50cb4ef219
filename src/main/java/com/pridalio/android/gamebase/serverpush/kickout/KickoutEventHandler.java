/*
 * Carries out a kickout push. It registers the push's callback under its stamp, then stops the
 * heartbeat, logs out and disconnects as the flags ask. After that it either reports at once or
 * opens KickoutAlertActivity. On the popup path the activity later passes the stamp back through
 * the static resolver, and notifyCallback removes and runs the matching callback. pendingCallbacks
 * and resolver are static, so every handler instance the factory creates shares them.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.HeartbeatManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushTask {
    /**
     * Maps each stamp to its callback for kickouts not yet finished. A stamp stays here from
     * handle() until notifyCallback removes it, and while it is present a repeat push with that
     * stamp is dropped.
     */
    private static Map<String, ServerPushCallback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Every constructor reassigns this, so the activity resolves through the most recently created
     * handler. Removal by stamp still finds the right entry because the map is shared.
     */
    private static Callback resolver;
    public String userId;
    public Context context;
    private String currentStamp;

    public KickoutEventHandler(ServerPushData serverPushData) {
        super(serverPushData);
        // The user id is captured here at construction, not when handle() runs.
        this.userId = Gamebase.getUserID();
        this.context = GamebaseSystemInfo.getInstance().getApplicationContext();

        resolver = new Callback() {
            @Override
            public void onResolved(String stamp) {
                notifyCallback(stamp);
            }
        };
    }

    public static Callback getResolver() {
        return resolver;
    }

    @Override
    public void handle(@NonNull ServerPushCallback callback) {
        // A stamp that is still pending is ignored until its callback has been resolved.
        synchronized (this) {
            String stamp = serverPushData.stamp;

            // The check and the put sit in one block so a stamp is registered once. Example: stamp
            // "s1" arrives and is stored, and a second "s1" push before resolution returns here
            // without invoking its callback.
            if (pendingCallbacks.containsKey(stamp)) {
                Logger.d("KickoutEventHandler", "KickoutMessage is already arrived and is on the process.This event is ignored until all processes will be finished.");
                return;
            }

            currentStamp = stamp;
            pendingCallbacks.put(stamp, callback);
        }

        // With no user id nothing below runs and no callback is invoked here, so the stamp stays
        // in pendingCallbacks.
        if (userId == null) {
            return;
        }

        // Heartbeat stop, logout and disconnect all run before the popup decision, so they happen
        // whether or not a popup is shown.
        stopHeartbeat();
        logoutIfNeeded();
        disconnectIfNeeded();

        if (!isPopupEnabled()) {
            Logger.d("KickoutEventHandler", "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            notifyCallback(currentStamp);
            return;
        }

        showKickoutPopup();
    }

    private void notifyCallback(String stamp) {
        // remove() makes resolution one-shot: a second call for the same stamp finds nothing and
        // does nothing.
        ServerPushCallback callbackToCall = pendingCallbacks.remove(stamp);

        if (callbackToCall != null) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            callbackToCall.onResult(getResult());
        }
    }

    private void showKickoutPopup() {
        // Without a context no activity can start, so the callback is completed here instead of
        // after the popup.
        if (context == null) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            notifyCallback(currentStamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        try {
            alertTitle = getPopupText("title");
            alertMessage = getPopupText("message");
            alertButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
        } catch (Exception e) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");
            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        Intent kickoutActivityIntent = new Intent(context, KickoutAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not an Activity. setFlags replaces any earlier flags, and addFlags then adds to them.
        kickoutActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        kickoutActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kickoutActivityIntent.putExtra("alertTitle", alertTitle);
        kickoutActivityIntent.putExtra("alertMessage", alertMessage);
        kickoutActivityIntent.putExtra("alertButtonText", alertButtonText);
        // The stamp travels with the activity so its onDestroy resolves exactly this callback.
        kickoutActivityIntent.putExtra("stamp", currentStamp);

        context.startActivity(kickoutActivityIntent);
    }

    private String getPopupText(String key) throws Exception {
        String displayLanguage = Gamebase.getDisplayLanguageCode();
        // A null popupMap returns an empty string instead of throwing. The popup then shows an
        // empty title and message with the localized button text.
        if (serverPushData.popupMap == null) {
            return "";
        }

        String serverPushDefaultLanguage = (String) serverPushData.popupMap.get("defaultLanguage");
        Map<String, Object> messages = (Map<String, Object>) serverPushData.popupMap.get("messages");

        // Tries the display language first, then the push's default language. Example: display
        // "ko", messages holding only "en" and defaultLanguage "en" gives the "en" map. If neither
        // language is present, textMessage is null and the get below throws, which
        // showKickoutPopup catches.
        Map<String, String> textMessage = (Map<String, String>) messages.get(displayLanguage);
        if (textMessage == null) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the text with displayLanguage(" + displayLanguage + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage(" + displayLanguage + "), server push default language(" + serverPushDefaultLanguage + ") will be set.");
            textMessage = (Map<String, String>) messages.get(serverPushDefaultLanguage);
        }

        return textMessage.get(key);
    }

    private void disconnectIfNeeded() {
        if (serverPushData.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private void stopHeartbeat() {
        if (serverPushData.isStopHeartbeat) {
            HeartbeatManager.getInstance().stop();
        }
    }

    private boolean isPopupEnabled() {
        return serverPushData.isPopup;
    }

    private void logoutIfNeeded() {
        if (serverPushData.isLogout) {
            // A null context skips only the logout; handle() still goes on to disconnect and the
            // popup step.
            if (context == null) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }

            Gamebase.logout(null, null);
        }
    }

    /**
     * The constructor's resolver implements this, and KickoutAlertActivity calls it with the stamp
     * it received.
     */
    public interface Callback {
        void onResolved(String stamp);
    }
}
