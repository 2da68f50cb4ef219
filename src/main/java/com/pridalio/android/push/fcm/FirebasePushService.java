/*
 * Implements PushService for FCM by asking FirebaseMessaging for the current token and passing the
 * outcome to a RequestTokenCallback. The token request is asynchronous, and the callback runs from
 * the Task's completion listener.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushResultCode;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RequestTokenCallback;

/**
 * {@link PushService} of FCM: the token comes from {@link FirebaseMessaging}.
 */
public class FirebasePushService implements PushService {

    /**
     * The context is accepted but not used.
     */
    public FirebasePushService(@NonNull Context context) {
    }

    @NonNull
    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull final RequestTokenCallback callback) {
        // Without an executor argument, the listener runs on the main thread once the Task
        // completes. requestToken itself returns at once.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    // On success the callback gets the token string with a success result.
                    callback.onReceive(PushResult.newSuccess(), task.getResult());
                } else {
                    // On failure the token is null, and the Task's exception is kept as the cause.
                    callback.onReceive(new PushResult(PushResultCode.PROVIDER_SDK_ERROR,
                            "Failed to get a token from FCM", task.getException()), null);
                }
            }
        });
    }
}
