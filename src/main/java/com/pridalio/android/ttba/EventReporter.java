/*
 * Static, uninstantiable sender of one usage event per call. report queues a task on TaskExecutor
 * that builds a JSON body from the given name, ToastCore's project and installation ids, and the
 * SDK version. The task POSTs that body to the core URL of the REAL zone. Failures surface only as
 * a warning, never to the caller.
 */
package com.pridalio.android.ttba;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.CoreUrls;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.TaskExecutor;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reports the start of an SDK module as a usage event, in the background:
 * POST /core/v1/events.
 */
public final class EventReporter {

  private static final String TAG = "EventReporter";

  private EventReporter() {
  }

  public static void report(@NonNull final Context context, @NonNull final String name) {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // The ids are read when the task runs, not when report is called, so they reflect the
          // core's state at send time.
          JSONObject body = new JSONObject()
              .put("name", name)
              .put("projectId", ToastCore.getInstance().getProjectId())
              .put("installationId", ToastCore.getInstance().getInstallationId(context))
              .put("sdkVersion", ToastSdk.getSdkVersion());
          // The response is not checked, so an error status is treated like a delivered event.
          HttpClient.execute(DefaultHttpRequest.newBuilder()
              .addHeader("Content-Type", "application/json")
              .setMethod("POST")
              .setUrl(CoreUrls.build(context, ServiceZone.REAL, "/core/v1/events").toString())
              .setBody(body.toString())
              .build());
        } catch (IOException | JSONException e) {
          // I/O and JSON failures drop the event after this warning; there is no retry.
          ToastLog.w(TAG, "Event report failed: " + e);
        }
      }
    });
  }
}
