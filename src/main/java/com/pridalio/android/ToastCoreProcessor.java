/*
 * Fetches launching information in the background and, depending on whether it is restricted,
 * uploads a collection indicator that excludes the optional data fields the app has not allowed.
 * activate and setOptionalPolicies share the active flag and optionalPolicies under this object's
 * monitor. activate sends once, using policies set before it. setOptionalPolicies sends again only
 * after activation, and only for restricted info. Fetching happens only when the app-details scope
 * is ready, and the upload is queued under that same scope on TaskExecutor.
 */
package com.pridalio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ttba.EventReporter;
import com.pridalio.android.analytics.DataField;
import com.pridalio.android.indicator.IndicatorUploader;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.launching.LaunchingInfoFetcher;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ToastCoreProcessor {
  private static final String TAG = "ToastCoreProcessor";

  static final String APP_DETAILS_SCOPE = "appDetails";

  @NonNull
  private final Context context;
  @NonNull
  private final IndicatorUploader uploader;
  @NonNull
  private final LaunchingInfoFetcher fetcher;

  private boolean active;
  @Nullable
  private List<String> optionalPolicies;

  ToastCoreProcessor(@NonNull Context context, @NonNull String projectId,
                     @NonNull ServiceZone serviceZone) {
    Validate.notNull(projectId, "Project Id cannot be null or empty.");

    this.context = context;
    this.uploader = new IndicatorUploader(context, serviceZone);
    this.fetcher = new LaunchingInfoFetcher(context, serviceZone, projectId);
    this.active = false;
  }

  synchronized void activate() {
    ToastLog.d(TAG, "Processor has been activated.");

    active = true;
    // Policies set from now on are sent by setOptionalPolicies, so only those set before count.
    final List<String> policies = optionalPolicies;

    requestLaunchInfo(new Callback() {
      @Override
      public void onResult(@Nullable LaunchingInfo launchInfo) {
        // Null means the fetch did not run or returned nothing, so nothing is sent.
        if (launchInfo == null) {
          return;
        }
        List<String> fields = null;
        // For unrestricted info, fields stays null, which sendCollectionIndicator treats as
        // excluding nothing; for restricted info without policies, sending waits for
        // setOptionalPolicies.
        if (launchInfo.isRestricted()) {
          if (policies == null) {
            // 옵셔널 정책(항목)이 결정되지 않았습니다.
            return;
          }
          fields = policies;

        }
        sendCollectionIndicator(launchInfo, fields);
      }
    });
  }

  synchronized void setOptionalPolicies(@Nullable List<String> policies) {
    ToastLog.d(TAG, "Optional policies is set.");

    optionalPolicies = policies;
    // A null list becomes empty, meaning no optional field was allowed, so all three fields are
    // excluded later.
    if (optionalPolicies == null) {
      optionalPolicies = Collections.emptyList();
    }

    if (!active) {
      ToastLog.d(TAG, "Processor is not yet active.");
      // 아직 activate 되지 않았습니다.
      return;
    }

    requestLaunchInfo(new Callback() {
      @Override
      public void onResult(@Nullable LaunchingInfo launchInfo) {
        if (launchInfo == null || !launchInfo.isRestricted()) {
          return;
        }
        // Reads the field when the callback runs, so a newer list set in the meantime is the one
        // sent.
        sendCollectionIndicator(launchInfo, optionalPolicies);
      }
    });
  }

  private void requestLaunchInfo(@NonNull final Callback callback) {
    runInBackground(new Runnable() {
      @Override
      public void run() {
        LaunchingInfo launchInfo = null;
        // When the app-details scope is not ready, the callback still runs, with null, and both
        // callers then skip sending.
        if (isAppDetailsReady()) {
          ToastLog.d(TAG, "Request launch information.");
          launchInfo = fetcher.fetch();
        }
        callback.onResult(launchInfo);
      }
    });
  }

  private void sendCollectionIndicator(@NonNull final LaunchingInfo launchInfo,
                                       @Nullable final List<String> policies) {
    runWithAppDetails(new Runnable() {
      @Override
      public void run() {
        try {
          ToastLog.d(TAG, "Transfer the collection indicator.");

          List<String> excludedFields = null;
          // The excluded fields are the three optional ones minus those the policies allow; for
          // example, policies holding only the LOCALE value leave APP_DETAIL and SCREEN_SIZE
          // excluded, and an empty list excludes all three.
          if (policies != null) {
            excludedFields = new ArrayList<>(Arrays.asList(
                DataField.APP_DETAIL.getValue(),
                DataField.SCREEN_SIZE.getValue(),
                DataField.LOCALE.getValue()
            ));
            excludedFields.removeAll(policies);
          }

          ToastLog.d(TAG, "Exclude fields: " + ((excludedFields != null)
              ? excludedFields.toString() : null));

          uploader.upload(launchInfo, excludedFields);

          // Reached only after upload returns without throwing; a MalformedURLException skips the
          // event report and is only printed.
          EventReporter.report(context, "nbi");
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
    });
  }

  private boolean isAppDetailsReady() {
    return TaskExecutor.getInstance().isReady(context, APP_DETAILS_SCOPE);
  }

  private void runWithAppDetails(@NonNull Runnable callback) {
    TaskExecutor.getInstance().execute(context, APP_DETAILS_SCOPE, callback);
  }

  private void runInBackground(@NonNull Runnable callback) {
    TaskExecutor.getInstance().execute(callback);
  }

  private interface Callback {
    void onResult(@Nullable LaunchingInfo launchInfo);
  }
}
