/*
 * Supplies only a push-type string; PushService declares the same method and adds token requests.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;

/**
 * Names a push type, for {@link ToastPush#initialize(PushProvider, ToastPushConfiguration)}.
 */
@Deprecated
public interface PushProvider {
    @NonNull
    String getPushType();
}
