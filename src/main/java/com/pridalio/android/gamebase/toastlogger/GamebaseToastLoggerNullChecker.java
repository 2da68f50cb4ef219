/*
 * Static guards sit in front of the GamebaseToastLogger singleton. Each method checks its
 * arguments, and if any required one is null or empty it writes a warning through Logger and
 * returns without calling the singleton. Otherwise it forwards the call. Along the way it adapts a
 * GamebaseCallback to a Kotlin function type, formats messages, and cleans the extra-field maps.
 * The only shared state is the TAG used for the warnings.
 */
package com.pridalio.android.gamebase.toastlogger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.data.CrashListener;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class GamebaseToastLoggerNullChecker {

	private static String TAG = "GamebaseToastLoggerNullChecker";

	public static void initializeWithCallback(final Context context, final GamebaseCallback callback) {
		if (callback == null) {
			Logger.w(TAG, "initialize() failed : callback is null");
			return;
		}

		if (context == null) {
			Logger.w(TAG, "initialize() failed : context is null");
			return;
		}

		// The Kotlin side expects a Function1 returning Unit, so this adapter hands the exception
		// to the Java callback and returns null in place of Unit.
		GamebaseToastLogger.INSTANCE.initializeWithCallback(context, new Function1<GamebaseException, Unit>() {
			@Override
			public Unit invoke(GamebaseException exception) {
				callback.onCallback(exception);
				return null;
			}
		});
	}

	public static void initializeWithConfiguration(Context context, LoggerConfiguration loggerConfiguration) {
		if (context == null) {
			Logger.w(TAG, "initialize() failed : context is null");
			return;
		}

		if (loggerConfiguration == null) {
			Logger.w(TAG, "initialize() failed : loggerConfiguration is null");
			return;
		}

		String appKey = loggerConfiguration.getAppKey();
		// An empty key is refused just like a null one, so a configuration without an app key
		// never reaches the singleton.
		if (appKey == null || appKey.equals("")) {
			Logger.w(TAG, "initialize() failed : appKey is not exist.");
			return;
		}

		GamebaseToastLogger.INSTANCE.initializeWithConfiguration(context, loggerConfiguration);
	}

	public static void logFormatted(@NonNull LogLevel logLevel, String format, Object... args) {
		if (format == null) {
			Logger.w(TAG, "log("+ logLevel.name() +") failed : format is null");
			return;
		}

		// String.format throws when the pattern and arguments disagree, for example "%d" with a
		// String argument. The catch turns that into a warning so a bad log call never propagates
		// an exception. Formatted logs carry an empty extra-field map.
		try {
			GamebaseToastLogger.INSTANCE.log(logLevel, String.format(format, args), new HashMap<String, String>());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "log("+ logLevel.name() +") failed. Exception occurred from String.format(...) : "+ e.getMessage());
		}
	}

	public static void logWithParams(@NonNull LogLevel logLevel, String message, Map<String, String> additionalLogs) {
		// An empty message is rejected as well as a null one.
		if (message == null || message.equals("")) {
			Logger.w(TAG, "log("+ logLevel.name() +") failed : message is null");
			return;
		}

		// A missing map is replaced by an empty one, so the logger always receives a map.
		if (additionalLogs == null) {
			GamebaseToastLogger.INSTANCE.log(logLevel, message, new HashMap<String, String>());
		} else if (additionalLogs.containsKey(null) || additionalLogs.containsValue(null)) {
			// Drop null keys and replace null values with "null"
			Map<String, String> newAdditionalLogs = new HashMap<String, String>();
			// A copy is built only when a null key or value is present. For example, {null:"a",
			// "k":null, "j":"v"} becomes {"k":"null", "j":"v"}.
			for (final String key : additionalLogs.keySet()) {
				if (key == null) {
					continue;
				}
				String value = additionalLogs.get(key);
				newAdditionalLogs.put(key, (value == null ? "null" : value));
			}
			GamebaseToastLogger.INSTANCE.log(logLevel, message, newAdditionalLogs);
		} else {
			// With no nulls present, the caller's own map is passed through without copying.
			GamebaseToastLogger.INSTANCE.log(logLevel, message, additionalLogs);
		}
	}

	public static void setUserField(String field, Object value) {
		if (field == null) {
			Logger.w(TAG, "setUserField() failed : field is null");
			return;
		}

		if (field.equals("")) {
			Logger.w(TAG, "setUserField() failed : field is empty");
			return;
		}

		// A null value is never forwarded, so this path cannot set a field to null.
		if (value == null) {
			Logger.w(TAG, "setUserField() failed : value is null");
			return;
		}

		GamebaseToastLogger.INSTANCE.setUserField(field, value);
	}

	public static void setLoggerListener(LoggerListener loggerListener) {
		if (loggerListener == null) {
			Logger.w(TAG, "setLoggerListener() failed : listener is null");
			return;
		}

		GamebaseToastLogger.INSTANCE.setLoggerListener(loggerListener);
	}

	public static void setCrashListener(CrashListener crashListener) {
		if (crashListener == null) {
			Logger.w(TAG, "setCrashListener() failed : listener is null");
			return;
		}

		GamebaseToastLogger.INSTANCE.setCrashListener(crashListener);
	}
	
}
