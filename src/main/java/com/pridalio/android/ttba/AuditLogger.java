/*
 * Fire-and-forget logging. Each log call queues a task on TaskExecutor that builds a JSON body
 * from the tag, the level's enum name, the message, the SDK version and optional extra fields. The
 * task then POSTs that body to the core URL of the REAL zone. Callers never see a result: errors
 * only produce a warning in the SDK log.
 */
package com.pridalio.android.ttba;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.CoreUrls;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.TaskExecutor;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Json;

import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends the SDK's own audit logs, in the background: POST /core/v1/audit-logs.
 */
public class AuditLogger {

  private static final String TAG = "AuditLogger";

  private final Context context;

  private AuditLogger(Context context) {
    // Holds the application context rather than the one passed in, so the logger does not keep an
    // Activity alive.
    this.context = context.getApplicationContext();
  }

  @NonNull
  public static AuditLogger createLogger(@NonNull Context context) {
    return new AuditLogger(context);
  }

  public void log(@NonNull final String tag, @NonNull final LogLevel level,
                  @NonNull final String message, @Nullable final Map<String, Object> fields) {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject body = new JSONObject()
              .put("tag", tag)
              .put("logLevel", level.name())
              .put("message", message)
              .put("sdkVersion", ToastSdk.getSdkVersion());
          // Json converts nested maps and collections into JSON. A null map leaves the "fields"
          // key out entirely.
          if (fields != null) {
            body.put("fields", new Json(fields).toJsonObject());
          }
          // The returned response is not inspected, so a non-success status counts the same as a
          // sent log.
          HttpClient.execute(DefaultHttpRequest.newBuilder()
              .addHeader("Content-Type", "application/json")
              .setMethod("POST")
              .setUrl(CoreUrls.build(context, ServiceZone.REAL, "/core/v1/audit-logs").toString())
              .setBody(body.toString())
              .build());
        } catch (IOException | JSONException e) {
          // Only I/O and JSON errors are caught here; they are written as a warning and the log is
          // not retried.
          ToastLog.w(TAG, "Audit log failed: " + e);
        }
      }
    });
  }
}
