/*
 * Receives Firebase Cloud Messaging callbacks for the push library. An incoming message is
 * wrapped, converted to the library's push message and posted with its sender ID. A refreshed
 * token is registered again through RegisterTokenFlow, but only when stored preferences already
 * hold an app key, a service zone, an agreement for this push type and a user ID.
 */
package com.pridalio.android.push.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushMessageHandler;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.internal.PushPreferences;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageReceiver";

    /**
     * Both callbacks are final, so subclasses cannot change message handling or token
     * registration.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        final FcmMessageWrapper fcmMessage = new FcmMessageWrapper(remoteMessage);
        ToastPushMessageHandler.post(this, fcmMessage.toPushMessage(this), remoteMessage.getFrom());
    }

    @Override
    public final void onNewToken(String token) {

        FirebasePushService firebasePushService = new FirebasePushService(this);
        PushPreferences prefs = PushPreferences.getPreferences(this);
        String appKey = prefs.getAppKey();
        ServiceZone serviceZone = prefs.getServiceZone();
        ToastPushAgreement agreement = prefs.getAgreement(this, firebasePushService.getPushType());

        // If any of these settings has not been stored yet, the new token is not registered and is
        // only logged at info level, as on a first token before initialization.
        if (TextUtils.isEmpty(appKey) || serviceZone == null || agreement == null) {
            PushLog.i(TAG, "It's the first time that you get a token. " +
                    "Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        String userId = prefs.getUserId();
        // Registration needs a user, so with no stored user ID the token is dropped with a
        // warning.
        if (TextUtils.isEmpty(userId)) {
            PushLog.w(TAG, "User that registered a token is no one");
            return;
        }

        new RegisterTokenFlow(this, firebasePushService, userId, agreement,
                new RegisterTokenCallback() {
                    @Override
                    public void onRegister(@NonNull PushResult result, @Nullable String token) {
                        // The callback only logs the outcome; a failed result is not retried here.
                        PushLog.i(TAG, String.format(
                                "onNewToken,token=%s,result=%s",
                                token, result.toString()
                        ));
                    }
                }).execute();
    }
}
