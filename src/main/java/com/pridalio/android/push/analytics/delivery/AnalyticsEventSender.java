/*
 * Delivers one analytics event to the collector with a JSON POST and reports whether the server
 * accepted it. send() derives the URL from the event's app key and service zone and posts the
 * event's request body. Delivery counts as done only when the HTTP status is successful and the
 * response header's isSuccessful flag is true. Server-side and HTTP failures go both to the push
 * log and, through logFailure, to the audit logger with the request details.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServerUrl;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one event; the queue's worker makes a new sender for every attempt and puts
 * the event back when send returns false.
 */
class AnalyticsEventSender {

    private static final String TAG = "ttka";

    @NonNull
    private final Context context;

    @NonNull
    private final AnalyticsEvent event;

    AnalyticsEventSender(@NonNull Context context, @NonNull AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    /**
     * Performs network I/O, so it must run off the main thread. It returns false rather than
     * throwing for I/O errors and unparsable responses.
     */
    @WorkerThread
    boolean send() {
        boolean success = false;
        try {
            // The zone string must equal a ServiceZone constant name exactly; otherwise valueOf
            // throws IllegalArgumentException, which this method does not catch.
            ServiceZone zone = ServiceZone.valueOf(event.getServiceZone());
            String url = ServerUrl.resolve(context, DeliveryUrlBuilder.buildUrl(event.getAppKey(), zone));
            String body = event.toRequestBody();

            HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .setMethod("POST")
                    .setUrl(url)
                    .setBody(body)
                    .build());

            // Starts as the HTTP verdict; for a successful status it is then replaced by the
            // header flag, so a 200 whose header says isSuccessful false still counts as a
            // failure.
            success = response.isSuccessful();
            if (success) {
                String responseBody = response.getBody();

                JSONObject header = new JSONObject(responseBody).getJSONObject("header");
                int resultCode = header.getInt("resultCode");
                String resultMessage = header.getString("resultMessage");
                success = header.getBoolean("isSuccessful");

                if (!success) {
                    // For example, resultCode 500 and resultMessage "busy" produce a message
                    // ending in code[500] message[busy].
                    String failureMessage = String.format(Locale.getDefault(),
                            "fail to send analytics data because of server error" +
                                    " : code[%d] message[%s]",
                            resultCode,
                            resultMessage);

                    logFailure(failureMessage, url, body, responseBody);
                    PushLog.e(TAG, failureMessage);
                }
            } else {
                String failureMessage = String.format(Locale.getDefault(),
                        "fail to send analytics data because of http error : %s",
                        ToStringUtils.httpErrorMessage(response));
                // No response body is passed here, unlike the server-error case above.
                logFailure(failureMessage, url, body, null);
                PushLog.e(TAG, failureMessage);
            }
        } catch (IOException e) {
            PushLog.e(TAG, "fail to send analytics data", e);
        } catch (JSONException e) {
            // A 2xx answer whose body does not parse is no delivery either, so the event is
            // re-queued.
            success = false;
            PushLog.e(TAG, "fail to parse server response from push analytics", e);
        }

        return success;
    }

    private void logFailure(@NonNull String message,
                            @NonNull String url,
                            @NonNull String requestBody,
                            @Nullable String responseBody) {
        PushAuditLogger.logErrorWithRequest(context, "ANALYTICS", message,
                url, requestBody, responseBody);
    }

}
