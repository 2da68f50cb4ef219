/*
 * Holds the process-wide SDK state: the application context, the project id and service zone read
 * from manifest metadata, and the identifiers other code asks for. initialize stores the context,
 * reads the metadata, marks the app-details scope ready, builds a ToastCoreProcessor only when a
 * project id was found, and then starts activity tracking. The first created activity triggers
 * onActivated, which makes a launch id and activates the processor. Installation and device ids
 * are persisted in SecurePreferences under this object's monitor, while the user id is guarded by
 * a separate lock and announced by a local broadcast when it changes.
 */
package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.util.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class ToastCore {

  public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

  private static final String TAG = "ToastCore";

  private static final String PROJECT_ID_META_KEY = "com.pridalio.sdk.ToastProjectId";
  private static final String SERVICE_ZONE_META_KEY = "com.pridalio.sdk.launching.ServiceZone";

  private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";
  private static final String INSTALLATION_ID_KEY = "com.pridalio.InstallationId";
  private static final String DEVICE_ID_KEY = "com.pridalio.DeviceId";

  @Nullable
  private Context appContext;
  @Nullable
  private ToastCoreProcessor processor;

  @Nullable
  private SecurePreferences preferences;

  @Nullable
  private String projectId;
  @NonNull
  private ServiceZone serviceZone = ServiceZone.REAL;
  @Nullable
  private String installationId;
  @Nullable
  private String sessionId;
  @Nullable
  private String launchId;
  @Nullable
  private String deviceId;

  /**
   * Guards only userId, so setUserId and getUserId never wait on the synchronized id getters that
   * hold this object's monitor.
   */
  private final Object lock = new Object();
  @Nullable
  private String userId;

  private ToastCore() {
  }

  /**
   * Holder is loaded on the first call, so the single instance is created lazily, and the JVM's
   * class initialization makes that creation thread-safe.
   */
  public static ToastCore getInstance() {
    return Holder.INSTANCE;
  }

  void initialize(@NonNull Context context) {
    appContext = context.getApplicationContext();

    readMetaData(context);
    // The application details are read now, so the work that needs them may run.
    TaskExecutor.getInstance().setReady(ToastCoreProcessor.APP_DETAILS_SCOPE);
    // With no project id the processor stays null, and setOptionalPolicies and onActivated then do
    // nothing beyond the launch id.
    if (!TextUtils.isEmpty(projectId)) {
      processor = new ToastCoreProcessor(appContext, projectId, serviceZone);
    }

    // The cast requires the application context to be an Application instance; anything else
    // throws ClassCastException here. Tracking starts once the processor exists, so an activity
    // that already exists activates it.
    trackActivities((Application) appContext);
  }

  @NonNull
  public Context getApplicationContext() {
    // Null until initialize runs, so callers such as setUserId throw IllegalStateException before
    // initialization.
    if (appContext == null) {
      throw new IllegalStateException(
          "You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
    }
    return appContext;
  }

  void setOptionalPolicies(@Nullable List<String> policies) {
    if (processor != null) {
      processor.setOptionalPolicies(policies);
    }
  }

  @Nullable
  public String getProjectId() {
    return projectId;
  }

  @NonNull
  public synchronized String getInstallationId(@NonNull Context context) {
    if (installationId == null) {
      SecurePreferences preferences = getPreferences(context);
      // Returns the stored id if there is one, otherwise a fresh random UUID; writing it back
      // every time persists a new id on the first call, so later processes reuse it.
      installationId = preferences.getString(INSTALLATION_ID_KEY, generateUuid());
      preferences.putString(INSTALLATION_ID_KEY, installationId);
    }
    return installationId;
  }

  @NonNull
  public synchronized String getSessionId() {
    // Unlike the installation and device ids, this is kept only in memory, so each process gets a
    // new session id.
    if (sessionId == null) {
      sessionId = generateUuid();
    }
    return sessionId;
  }

  @Nullable
  public String getLaunchId() {
    return launchId;
  }

  @NonNull
  public synchronized String getDeviceId(@NonNull Context context) {
    if (deviceId == null) {
      SecurePreferences preferences = getPreferences(context);
      deviceId = preferences.getString(DEVICE_ID_KEY, null);
      if (deviceId == null) {
        UUID uuid = null;
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
          try {
            // nameUUIDFromBytes builds a name-based MD5 UUID, so the same Android ID always yields
            // the same device id, even if the stored value is lost.
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        // An empty Android ID or a failed encoding falls back to a random UUID, which is then
        // stored like the derived one.
        deviceId = (uuid == null) ? generateUuid() : uuid.toString();
        preferences.putString(DEVICE_ID_KEY, deviceId);
      }
    }
    return deviceId;
  }

  public void setUserId(@Nullable String userId) {
    synchronized (lock) {
      // TextUtils.equals treats two nulls as equal, so setting the current value again, null
      // included, sends no broadcast.
      if (!TextUtils.equals(this.userId, userId)) {
        this.userId = userId;
        Intent intent = new Intent(USER_ID_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
      }
    }
  }

  @Nullable
  public String getUserId() {
    synchronized (lock) {
      return userId;
    }
  }

  @NonNull
  private synchronized SecurePreferences getPreferences(@NonNull Context context) {
    // Created on first use; the id getters call this while already holding the same monitor, which
    // Java allows because the lock is reentrant.
    if (preferences == null) {
      preferences = new SecurePreferences(context, PREFERENCES_NAME);
    }
    return preferences;
  }

  private void trackActivities(Application application) {
    ActivityLifecycleTracker.startTracking(application);

    // If an activity was created before initialize, activation happens at once; otherwise a
    // one-shot callback waits for the first onActivityCreated and unregisters itself, so it
    // triggers onActivated only once.
    if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
      onActivated();
    } else {
      ActivityLifecycleTracker.registerActivityLifecycleCallbacks(
          new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity) {
              ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
              onActivated();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
          }
      );
    }
  }

  private void onActivated() {
    // Every activation makes a new launch id before the processor is activated.
    launchId = generateUuid();
    if (processor != null) {
      processor.activate();
    }
  }

  private static String generateUuid() {
    return UUID.randomUUID().toString();
  }

  private static class Holder {
    private static final ToastCore INSTANCE = new ToastCore();
  }

  private void readMetaData(@NonNull Context context) {
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      // It should not happen.
      return;
    }

    // Missing metadata leaves projectId null and serviceZone at REAL.
    if (applicationInfo == null || applicationInfo.metaData == null) {
      return;
    }

    Object projectIdValue = applicationInfo.metaData.get(PROJECT_ID_META_KEY);
    // Only String values are taken; a value of another type, such as a number, is ignored.
    if (projectIdValue instanceof String) {
      this.projectId = (String) projectIdValue;
    }

    Object serviceZoneValue = applicationInfo.metaData.get(SERVICE_ZONE_META_KEY);
    if (serviceZoneValue instanceof String) {
      // toServiceZone is given REAL as the default for a string it does not map.
      this.serviceZone = ServiceZone.toServiceZone((String) serviceZoneValue, ServiceZone.REAL);
    }
  }
}
