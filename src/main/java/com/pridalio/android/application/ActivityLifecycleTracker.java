/*
 * Registers one Application callback per process and forwards each lifecycle event to the SDK's
 * listeners. It keeps two counts: activities created and not yet destroyed, and activities started
 * and not yet stopped, which isForeground reads. Listeners sit in a copy-on-write list, so a
 * listener can register or unregister from inside a callback without disturbing the loop in
 * progress.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the application's activities through one registration and fans the events out to the
 * SDK's own listeners.
 */
public final class ActivityLifecycleTracker {

  public interface ActivityLifecycleCallbacks {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
  }

  private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
  private static boolean tracking;
  private static int createdCount;
  private static int startedCount;

  private ActivityLifecycleTracker() {
  }

  public static synchronized void startTracking(@NonNull Application application) {
    // Blocks a second registration, which would double every event and every count.
    if (tracking) {
      return;
    }
    tracking = true;
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Incremented before the listeners run, so a listener already sees this activity in
        // getCreatedActivityCount.
        createdCount++;
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityCreated(activity);
        }
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
        // When one activity hands over to another, the new start comes before the old stop, so the
        // count goes 1, 2, 1 and never passes through zero.
        startedCount++;
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityStarted(activity);
        }
      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityResumed(activity);
        }
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityPaused(activity);
        }
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
        // Decremented before the listeners run, so a listener reading isForeground on the last
        // stop already gets false.
        startedCount--;
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityStopped(activity);
        }
      }

      // Save-state is not forwarded, because the listener interface has no such event.
      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
        createdCount--;
        for (ActivityLifecycleCallbacks callback : callbacks) {
          callback.onActivityDestroyed(activity);
        }
      }
    });
  }

  public static int getCreatedActivityCount() {
    return createdCount;
  }

  public static boolean isForeground() {
    return startedCount > 0;
  }

  public static void registerActivityLifecycleCallbacks(
      @NonNull ActivityLifecycleCallbacks callback) {
    callbacks.add(callback);
  }

  public static void unregisterActivityLifecycleCallbacks(
      @NonNull ActivityLifecycleCallbacks callback) {
    callbacks.remove(callback);
  }
}
