/*
 * Builds one JSON report of the SDK's identifiers plus the optional device and app fields that the
 * caller has not excluded, and posts it to the core service. The core instance supplies the IDs,
 * and the launch info supplies the restricted flag. The caller passes the exclusion list. It must
 * run off the main thread because it makes a blocking HTTP call. Only a malformed URL reaches the
 * caller. Network and JSON failures are logged and dropped.
 */
package com.pridalio.android.indicator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.CoreUrls;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.analytics.DataField;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.launching.LaunchingInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

/**
 * Uploads the collection indicator: the SDK's ids, and the optional fields that are not excluded.
 * POST /core/v1/indicators.
 */
public class IndicatorUploader {

  private static final String TAG = "IndicatorUploader";

  private final Context context;
  private final ServiceZone serviceZone;

  public IndicatorUploader(@NonNull Context context, @NonNull ServiceZone serviceZone) {
    this.context = context;
    this.serviceZone = serviceZone;
  }

  @WorkerThread
  public void upload(@NonNull LaunchingInfo launchingInfo, @Nullable List<String> excludedFields)
      throws MalformedURLException {
    // Built outside the try, so a bad URL fails before any body is assembled. CoreUrls.build is
    // the only source of the MalformedURLException this method declares.
    String url = CoreUrls.build(context, serviceZone, "/core/v1/indicators").toString();
    try {
      ToastCore core = ToastCore.getInstance();
      // These required IDs are always sent. Only the fields below can be excluded.
      JSONObject body = new JSONObject()
          .put("projectId", core.getProjectId())
          .put("installationId", core.getInstallationId(context))
          .put("deviceId", core.getDeviceId(context))
          .put("sessionId", core.getSessionId())
          .put("launchId", core.getLaunchId())
          .put("sdkVersion", ToastSdk.getSdkVersion())
          .put("restricted", launchingInfo.isRestricted());
      if (isIncluded(DataField.APP_DETAIL, excludedFields)) {
        // Each optional field goes under its DataField value as the key, and that same string is
        // what the exclusion list must contain to leave it out.
        body.put(DataField.APP_DETAIL.getValue(), getAppDetail());
      }
      if (isIncluded(DataField.SCREEN_SIZE, excludedFields)) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sent in pixels as width by height, for example "1080x2340"; the numbers follow the
        // current orientation of the display metrics.
        body.put(DataField.SCREEN_SIZE.getValue(), metrics.widthPixels + "x" + metrics.heightPixels);
      }
      if (isIncluded(DataField.LOCALE, excludedFields)) {
        // Locale.toString gives the language and country joined by an underscore, for example
        // "ko_KR".
        body.put(DataField.LOCALE.getValue(), Locale.getDefault().toString());
      }
      // The response is only logged. An error status is not treated as a failure, and nothing
      // retries it.
      HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
          .addHeader("Content-Type", "application/json")
          .setMethod("POST")
          .setUrl(url)
          .setBody(body.toString())
          .build());
      ToastLog.d(TAG, "Indicator upload: " + response.getCode());
    } catch (MalformedURLException e) {
      // MalformedURLException is a subclass of IOException, so this catch must come first to pass
      // it on instead of having it logged and swallowed below.
      throw e;
    } catch (IOException | JSONException e) {
      ToastLog.w(TAG, "Indicator upload failed: " + e);
    }
  }

  private static boolean isIncluded(DataField field, @Nullable List<String> excludedFields) {
    // A null list excludes nothing. Matching is by exact string, so a field is excluded only when
    // its exact value is listed.
    return excludedFields == null || !excludedFields.contains(field.getValue());
  }

  private JSONObject getAppDetail() throws JSONException {
    // The package name is always present, even when the version lookup below fails.
    JSONObject detail = new JSONObject().put("packageName", context.getPackageName());
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      detail.put("versionName", info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      // The package is this app's own; leave the version out.
    }
    return detail;
  }
}
