/*
 * Declares the push contract: set up, register, and query settings, each taking an option map.
 * Every callback type extends PushCallback, so each reports failure through onFailure and adds its
 * own success method.
 */
package com.pridalio.android.gamebase.base.push;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface Pushable {

    interface PushCallback {
        void onFailure(GamebaseException exception);
    }

    interface RegisterCallback extends PushCallback {
        void onRegistered();
    }

    interface SettingCallback extends PushCallback {
        void onSettingsUpdated(boolean pushEnabled, boolean adEnabled);
    }

    interface QueryCallback extends PushCallback {
        void onQueried(PushConfiguration configuration);
    }

    void init();

    void registerPush(@NonNull Map<String, Object> option, @NonNull RegisterCallback callback);

    void queryPush(@NonNull Map<String, Object> option, @NonNull QueryCallback callback);
}
