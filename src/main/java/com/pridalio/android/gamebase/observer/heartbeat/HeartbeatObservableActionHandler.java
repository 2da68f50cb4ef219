/*
 * Handles heartbeat events and may show a ban alert before answering. handle tags each call with a
 * random UUID stamp and parks the callback in a static map. The callback then fires through
 * resolve, either at once or, for a banned member with the popup enabled, when
 * HeartbeatAlertActivity is destroyed and reports the stamp through the static ban callback.
 * Because resolve removes the entry, each stamp is answered at most once.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HeartbeatObservableActionHandler extends ObservableActionHandler {
    /**
     * Static so the activity can reach it. Every new handler replaces it, so stamps reported by
     * the activity resolve through the most recently built handler.
     */
    private static HeartbeatCallback banCallback;
    /**
     * Shared across handlers and keyed by stamp. ConcurrentHashMap rejects null values, so handle
     * needs a non-null callback.
     */
    private static Map<String, ObservableActionHandler.ResultCallback> pendingCallbacks = new ConcurrentHashMap<>();

    private String stamp;
    public boolean enableBanPopup;
    public Context context;

    public HeartbeatObservableActionHandler(@NonNull ObserverData data) {
        super(data);
        enableBanPopup = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());
        context = GamebaseSystemInfo.getInstance().getApplicationContext();

        banCallback = new HeartbeatCallback() {
            @Override
            public void onStamp(String stamp) {
                resolve(stamp);
            }
        };
    }

    public static HeartbeatCallback getBanCallback() {
        return banCallback;
    }

    @Override
    public void handle(@NonNull ResultCallback callback) {
        String stamp = UUID.randomUUID().toString();
        this.stamp = stamp;
        // The callback is stored before any branch so resolve can find it, whether it runs now or
        // after the alert closes.
        pendingCallbacks.put(stamp, callback);

        if (!enableBanPopup) {
            Logger.d("HeartbeatObservableActionHandler", "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
            resolve(stamp);
            return;
        }

        // Only BANNED_MEMBER opens the popup. Any other code resolves at once.
        if (data.code != GamebaseError.BANNED_MEMBER) {
            Logger.d("HeartbeatObservableActionHandler", "Heartbeat code is " + data.code + ". Showing Alert would be passed.");
            resolve(stamp);
            return;
        }

        showBanPopup();
    }

    private void resolve(String stamp) {
        // remove returns null for a stamp that was already resolved or never stored, so a second
        // report of the same stamp does nothing.
        ObservableActionHandler.ResultCallback callback = pendingCallbacks.remove(stamp);

        if (callback != null) {
            Logger.d("HeartbeatObservableActionHandler", "Resolving heartbeat callback.");
            callback.onMessage(createMessage());
        }
    }

    private void showBanPopup() {

        // Without a context no activity can start, so the callback is resolved now; otherwise it
        // would never fire.
        if (context == null) {
            Logger.e("HeartbeatObservableActionHandler", "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
            resolve(stamp);
            return;
        }

        String banAlertTitle;
        String banAlertMessage;
        String banAlertButtonText;

        try {
            banAlertTitle = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title");
            banAlertMessage = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message");
            banAlertButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");

        } catch (Exception e) {
            Logger.i("HeartbeatObservableActionHandler", "ServerPushMessage does not have a matched text. Set default text.");
            banAlertTitle = "";
            banAlertMessage = "YOU ARE BANNED USER.";
            banAlertButtonText = "OK";
        }

        Intent intent = new Intent(context, HeartbeatAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required when starting an activity from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", banAlertTitle);
        intent.putExtra("alertMessage", banAlertMessage);
        intent.putExtra("alertButtonText", banAlertButtonText);
        intent.putExtra("stamp", stamp);

        context.startActivity(intent);
    }

    /**
     * Both the general popup switch and the ban popup switch must be on. A missing configuration
     * or popup configuration counts as off.
     */
    private boolean isBanPopupEnabled(GamebaseConfiguration configuration) {
        if ((configuration == null) || (configuration.getUIPopupConfiguration() == null)) {
            return false;
        }

        UIPopupConfiguration uiPopupConfiguration = configuration.getUIPopupConfiguration();
        return uiPopupConfiguration.enablePopup && uiPopupConfiguration.enableBanPopup;
    }

    public interface HeartbeatCallback {
        void onStamp(String stamp);
    }
}
