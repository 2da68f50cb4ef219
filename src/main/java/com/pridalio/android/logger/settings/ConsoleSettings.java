/*
 * Fills the inherited logger settings fields from the server configuration returned by
 * ConsoleApi.requestSettings, under the settings name "Console". update tries that remote fetch
 * first. On success it saves this object under the app key. On failure it loads the stored
 * settings, or falls back to DefaultSettings if none load, and passes the result to applySettings.
 * The fetch is annotated to run on a worker thread, and update calls it directly.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.ConsoleApi;
import com.pridalio.android.logger.api.ConsoleConfig;
import com.pridalio.android.logger.api.SettingsException;
import com.pridalio.android.util.Validate;

import org.json.JSONException;

public class ConsoleSettings extends BaseSettings {
    private static final String CONSOLE_NAME = "Console";

    public ConsoleSettings() {
        super(CONSOLE_NAME);
    }

    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion version,
                       @NonNull ServiceZone serviceZone, @NonNull String appKey) {
        // getSettingsFromConsole reports failure as false rather than throwing, so a failed
        // request or malformed response falls through to the stored or default settings instead of
        // propagating.
        if (getSettingsFromConsole(version, serviceZone, appKey)) {
            try {
                SettingsLoader.saveConsoleSettings(context, appKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LoggerSettings loggerSettings = null;
            try {
                loggerSettings = SettingsLoader.loadSettings(context, appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both a null return from loadSettings and a JSONException that leaves loggerSettings
            // null end up here, so applySettings always receives a non-null object.
            if (loggerSettings == null) {
                loggerSettings = new DefaultSettings();
            }
            applySettings(loggerSettings);
        }
    }

    @WorkerThread
    private boolean getSettingsFromConsole(@NonNull ApiVersion version, @NonNull ServiceZone serviceZone,
                                           @NonNull String appKey) {
        Validate.runningOnWorkerThread(ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the worker thread");

        try {
            // A SettingsException or JSONException from the request or from any getter below jumps
            // to the catch and makes the method return false.
            ConsoleConfig config = ConsoleApi.requestSettings(version, serviceZone, appKey);
            logEnabled = config.isLogEnabled();
            logLevel = config.getLogLevel();
            logFileEnabled = config.isLogFileEnabled();
            logFileMaxSize = config.getLogFileMaxSize();

            ConsoleConfig.ConsoleLogConfig logConfig = config.getLogConfig();
            sendEnabled = logConfig.isSendEnabled();
            sendDelay = logConfig.getSendDelay();

            ConsoleConfig.ConsoleSendConfig send = config.getSendConfig();
            sendIntervalMillis = send.getSendIntervalMillis();
            sendRetryCount = send.getSendRetryCount();

            ConsoleConfig.ConsoleBufferConfig buffer = config.getBufferConfig();
            bufferSize = buffer.getBufferSize();
            bufferFlushCount = buffer.getBufferFlushCount();
            // bufferTimeout is read from the top-level config, not from the buffer sub-config like
            // the two fields above it.
            bufferTimeout = config.getBufferTimeout();

            maxRetainDays = config.getMaxRetainDays();
            return true;
        } catch (SettingsException|JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
