/*
 * Tests the normal start. initialize alone sends nothing. The first created and started activity
 * makes the core upload one indicator, carrying the project id, appDetail and locale, and send one
 * event. A later activity triggers no further indicator.
 */
package com.pridalio.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;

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
public class ToastSdkStartUpTest {

  private StandInServer server;

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void startUpFetchesLaunchInfoAndUploadsTheIndicatorOnce() throws Exception {
    server = StandIn.start("com.pridalio.sdk.ToastProjectId", "example-project");

    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    // Nothing is uploaded before an activity exists.
    assertTrue(server.core().indicators().isEmpty());

    Robolectric.buildActivity(Activity.class).create().start();
    StandIn.await(() -> server.core().events().size() == 1);

    // Checked right after the event arrives, so the indicator must have been received by then.
    assertEquals(1, server.core().indicators().size());
    JsonObject indicator = server.core().indicators().get(0);
    assertEquals("example-project", indicator.get("projectId").getAsString());
    assertTrue(indicator.has("appDetail"));
    assertTrue(indicator.has("locale"));
    assertEquals("nbi", server.core().events().get(0).get("name").getAsString());

    // The next activity does not activate again.
    Robolectric.buildActivity(Activity.class).create();
    // Gives a repeated upload time to arrive before the count is checked again.
    Thread.sleep(300);
    assertEquals(1, server.core().indicators().size());
  }
}
