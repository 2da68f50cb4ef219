/*
 * Makes one blocking GET for the project's launch info and parses the answer into LaunchingInfo.
 * Every failure, whether a bad URL, a network error, an error status or an unreadable body, is
 * logged and returned as null, so callers need only a null check.
 */
package com.pridalio.android.launching;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.CoreUrls;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the core launch info of a project: GET /core/v1/projects/{projectId}/launching.
 */
public class LaunchingInfoFetcher {

  private static final String TAG = "LaunchingInfoFetcher";

  private final Context context;
  private final ServiceZone serviceZone;
  private final String projectId;

  public LaunchingInfoFetcher(@NonNull Context context, @NonNull ServiceZone serviceZone,
                              @NonNull String projectId) {
    this.context = context;
    this.serviceZone = serviceZone;
    this.projectId = projectId;
  }

  /**
   * @return the launch info, or null when the server could not be reached or answered an error.
   */
  @WorkerThread
  @Nullable
  public LaunchingInfo fetch() {
    try {
      // Uri.encode escapes characters such as "/" or spaces in the project ID so that it stays a
      // single path segment.
      String path = "/core/v1/projects/" + Uri.encode(projectId) + "/launching";
      HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
          .setMethod("GET")
          .setUrl(CoreUrls.build(context, serviceZone, path).toString())
          .build());
      // Any non-successful status ends here with null, before the body is parsed.
      if (!response.isSuccessful()) {
        ToastLog.w(TAG, "Launch info failed: " + response.getCode() + " " + response.getMessage());
        return null;
      }
      return LaunchingInfo.from(response.getBody());
    } catch (IOException | JSONException e) {
      ToastLog.w(TAG, "Launch info failed: " + e);
      return null;
    }
  }
}
