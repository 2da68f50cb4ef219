/*
 * Guards run before calls to a ToastPushManager, which is passed in and may be null. A null
 * manager is reported as NOT_INITIALIZED, while null arguments are reported as INVALID_PARAMETER.
 * Errors go back through the caller's callback rather than only to the log. Arguments are checked
 * before the manager, so a bad argument is reported even when nothing is initialized.
 */
package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

public class GamebaseToastPushNullChecker {

	public static void registerPush(ToastPushManager manager, final Activity activity, final PushConfiguration pushConfiguration, final GamebaseCallback callback) {
		// The callback is optional here. When it is null, failures are dropped silently, with no
		// warning logged.
		if (activity == null) {
			if (callback != null) {
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : activity is null"));
			}
			return;
		}

		if (pushConfiguration == null) {
			if (callback != null) {
				callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "registerPush() failed : pushConfiguration is null"));
			}
			return;
		}

		if (manager == null) {
			if (callback != null) {
				callback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED));
			}
			return;
		}

		manager.registerPush(activity, pushConfiguration, callback);
	}

	public static void queryPush(ToastPushManager manager, final Activity activity, final GamebaseDataCallback<PushConfiguration> dataCallback) {
		// The callback is checked first because every later failure can only be reported through
		// it. Without one, the only trace is a warning.
		if (dataCallback == null) {
			Logger.w("GamebaseToastPushNullChecker", "queryPush() failed : callback is null");
			return;
		}

		if (activity == null) {
			// A failed query passes null in place of the PushConfiguration, alongside the error.
			dataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.INVALID_PARAMETER, "queryPush() failed : activity is null"));
			return;
		}

		if (manager == null) {
			dataCallback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", GamebaseError.NOT_INITIALIZED));
			return;
		}

		manager.queryPushConfiguration(activity, dataCallback);
	}
	
}
