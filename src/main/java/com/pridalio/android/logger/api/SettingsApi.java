/*
 * Fetches logger settings over HTTP on a worker thread. The three-argument fetch builds the URL
 * from the API version, service zone and app key and hands it to the URL overload. That overload
 * sends a SettingsRequest through HttpClient, logs the request and the response, and returns the
 * parsed settings. A malformed URL, an I/O or JSON error, or an unsuccessful response all surface
 * as SettingsException.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

public class SettingsApi {

    private static final String TAG = "SettingsApi";

    @WorkerThread
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static SettingsResult fetch(
            @NonNull ApiVersion apiVersion,
            @NonNull ServiceZone serviceZone,
            @NonNull String appKey
    ) throws SettingsException {
        try {
            URL url = SettingsUrlBuilder.build(apiVersion, serviceZone, appKey);
            return fetch(url);
        } catch (MalformedURLException e) {
            // The exception's toString becomes the message and the original is kept as the cause.
            throw new SettingsException(e.toString(), e);
        }
    }

    @WorkerThread
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static SettingsResult fetch(@NonNull URL url) throws SettingsException {
        // The thread check runs before any request is built or sent.
        Validate.runningOnWorkerThread(SettingsApi.class.getCanonicalName() + "#call() " +
                "method should be called from the worker thread");

        try {
            SettingsRequest request = new SettingsRequest(url);
            ToastLog.d(TAG, "Settings request: " + request);

            SettingsResponse response = send(request);
            ToastLog.d(TAG, "Settings response: " + response);

            if (!response.isSuccessful()) {
                // Worked example: message "Not Found" with code 404 gives "Not Found (404)"; %d
                // uses the default locale's digits.
                String message = String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getCode());
                throw new SettingsException(message);
            }

            return response.getSettings();
        } catch (IOException | JSONException e) {
            // I/O and JSON failures are wrapped the same way as a bad URL, so callers handle a
            // single exception type.
            throw new SettingsException(e.toString(), e);
        }
    }

    @WorkerThread
    @SuppressWarnings("ConstantConditions")
    @NonNull
    private static SettingsResponse send(@NonNull SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsResponse.class);
    }
}
