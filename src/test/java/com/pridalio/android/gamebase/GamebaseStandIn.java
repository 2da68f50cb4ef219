/*
 * Shared setup for this package's tests. It initializes the core SDK, sets up
 * GamebaseInitProvider, initializes Gamebase on a fresh Robolectric activity with a fixed app id,
 * and turns callback results into blocking waits. Result implements both callback interfaces, so
 * one object serves data callbacks and plain completion callbacks. Callers read its code or data
 * only after get has waited for the callback.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: initializes the game layer against the stand-in gateway, and waits for results.
 */
final class GamebaseStandIn {
    static final String APP_ID = "example-gamebase-app";

    private GamebaseStandIn() {
    }

    /**
     * Does the host's part (the core start-up, then the provider that starts with the process),
     * initializes on a new activity and returns it once launching has answered.
     */
    static Activity initialize() throws InterruptedException {
        // These two steps must come before Gamebase.initialize. GamebaseRulesTest shows initialize
        // reporting an error when the provider is missing.
        ToastSdk.initialize(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initialize(activity, configuration().build());
        return activity;
    }

    static GamebaseConfiguration.Builder configuration() {
        // Returns the builder itself, so callers can adjust it before build, while every caller
        // shares APP_ID.
        return GamebaseConfiguration.newBuilder(APP_ID, "1.0.0", "GG");
    }

    static void initialize(Activity activity, GamebaseConfiguration configuration) throws InterruptedException {
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, configuration, result);
        // This blocks until the initialize callback runs but does not check its error; callers
        // needing the outcome use Result.code instead.
        result.get();
    }

    /** One callback's result, awaited on the main looper. */
    static final class Result<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        /**
         * The fields are volatile because the callback may run on another thread than the test
         * waiting in get. done is written last, so a reader that sees it true also sees data and
         * error.
         */
        volatile boolean done;
        volatile T data;
        volatile GamebaseException error;

        @Override
        public void onCallback(T data, GamebaseException exception) {
            this.data = data;
            this.error = exception;
            this.done = true;
        }

        @Override
        public void onCallback(GamebaseException exception) {
            // A plain callback reports through the data form with null data.
            onCallback(null, exception);
        }

        T get() throws InterruptedException {
            StandIn.await(() -> done);
            return data;
        }

        int code() throws InterruptedException {
            get();
            // Once get has waited, 0 means the callback carried no error; otherwise the
            // exception's code is returned.
            return (error == null) ? 0 : error.getCode();
        }
    }
}
