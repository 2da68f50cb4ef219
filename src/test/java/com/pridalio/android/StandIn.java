/*
 * Robolectric test helpers. start launches a StandInServer on any free port and writes its base
 * URL into the application's meta-data under ServerUrl.META_KEY, so the SDK resolves its servers
 * there. metaData edits the application's meta-data Bundle in place, so the SDK reads each change
 * on its next lookup. await lets asynchronous work finish by polling a condition while draining
 * the main looper.
 */
package com.pridalio.android;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the stand-in server on loopback and points the SDK's setting at it.
 */
public final class StandIn {

  private StandIn() {
  }

  /** Starts the server and sets the application meta-data: the server setting and more pairs. */
  public static StandInServer start(String... metaData) throws Exception {
    StandInServer server = StandInServer.start(0);
    Bundle bundle = metaData(ServerUrl.META_KEY, server.baseUrl());
    // Arguments are read as key, value pairs, and the loop bound stops an odd trailing key.
    // Example: ("a", "b", "c") puts only a=b.
    for (int i = 0; i + 1 < metaData.length; i += 2) {
      bundle.putString(metaData[i], metaData[i + 1]);
    }
    return server;
  }

  /** Sets one string of the application meta-data. */
  public static Bundle metaData(String key, String value) {
    Application app = RuntimeEnvironment.getApplication();
    PackageInfo info = shadowOf(app.getPackageManager())
        .getInternalMutablePackageInfo(app.getPackageName());
    // An app with no meta-data has a null Bundle, so one is created before the first put.
    if (info.applicationInfo.metaData == null) {
      info.applicationInfo.metaData = new Bundle();
    }
    info.applicationInfo.metaData.putString(key, value);
    return info.applicationInfo.metaData;
  }

  /** Runs the main looper until the condition holds, for at most thirty seconds. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    // Thirty seconds from now, after which the wait fails with an AssertionError.
    long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting for the condition.");
      }
      // Callbacks posted to the main looper, such as UiThreadHelper's, run only when the shadow
      // looper is idled, so each poll drains it.
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }
}
