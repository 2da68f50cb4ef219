/*
 * Tests the restricted start path. With the project id "restricted-project", no indicator is
 * uploaded after initialize, even with an activity present. After setOptionalPolicies allows
 * "appDetail", exactly one indicator is uploaded, carrying appDetail and neither screenSize nor
 * locale.
 */
package com.pridalio.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.pridalio.android.application.ActivityLifecycleTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkOptionalPoliciesTest {

  private StandInServer server;

  @After
  public void tearDown() {
    // tearDown stops the server unconditionally, so every test must assign it.
    server.stop();
  }

  @Test
  public void restrictedLaunchWaitsForPoliciesAndSendsOnlyTheAllowedFields() throws Exception {
    // Points the SDK at the server and sets the project-id meta-data.
    server = StandIn.start("com.pridalio.sdk.ToastProjectId", "restricted-project");
    // Activities are tracked and one exists before the core starts: the core activates at once.
    ActivityLifecycleTracker.startTracking(RuntimeEnvironment.getApplication());
    Robolectric.buildActivity(Activity.class).create();
    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    // Gives an early upload time to arrive before asserting that none did.
    Thread.sleep(300);
    assertTrue(server.core().indicators().isEmpty());

    List<String> policies = new ArrayList<>();
    policies.add("appDetail");
    ToastSdk.setOptionalPolicies(policies);
    // await drains the main looper until the single indicator has been received.
    StandIn.await(() -> server.core().indicators().size() == 1);

    JsonObject indicator = server.core().indicators().get(0);
    assertTrue(indicator.has("appDetail"));
    assertFalse(indicator.has("screenSize"));
    assertFalse(indicator.has("locale"));
  }
}
