/*
 * Tests the identity state of an initialized SDK. setUserId broadcasts a local intent when the id
 * changes. Installation and device ids stay stable and are persisted in the core's
 * SecurePreferences file. Session and launch ids are distinct. Debug mode decides whether
 * debug-level logs print, while warnings always print.
 */
package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

import com.pridalio.android.util.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user id, the stable ids and debug mode, on one initialized SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastSdkIdsTest {

  @Test
  public void userIdChangesAreBroadcastLocally() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ToastSdk.initialize(app);
    List<Intent> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));

    ToastSdk.setUserId("user-1");
    // Repeating the same id is expected to cause no second broadcast; the null change below is
    // expected to be the second.
    ToastSdk.setUserId("user-1");
    StandIn.await(() -> received.size() == 1);
    assertEquals("user-1", ToastSdk.getUserId());

    // Clearing the id with null is also a change, so it is broadcast and getUserId returns null.
    ToastSdk.setUserId(null);
    StandIn.await(() -> received.size() == 2);
    assertNull(ToastSdk.getUserId());
  }

  @Test
  public void idsAreStableAndPersisted() {
    Application app = RuntimeEnvironment.getApplication();
    // ANDROID_ID is set before initialize so that the device id is derived from it.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
    ToastSdk.initialize(app);
    ToastCore core = ToastCore.getInstance();

    String installationId = core.getInstallationId(app);
    assertEquals(installationId, core.getInstallationId(app));
    // Opening the core's preferences file by name shows the id was persisted there under that key.
    SecurePreferences stored = new SecurePreferences(app, "com.pridalio.ToastCore.Preferences");
    assertEquals(installationId, stored.getString("com.pridalio.InstallationId", null));

    // Expected device id: the name-based (type 3, MD5) UUID of the ANDROID_ID's UTF-8 bytes.
    String expectedDeviceId = UUID.nameUUIDFromBytes(
        "android-id".getBytes(StandardCharsets.UTF_8)).toString();
    assertEquals(expectedDeviceId, core.getDeviceId(app));
    assertEquals(expectedDeviceId, stored.getString("com.pridalio.DeviceId", null));

    assertEquals(core.getSessionId(), core.getSessionId());
    // Creating an activity gives the core a launch id, which must differ from the session id.
    Robolectric.buildActivity(Activity.class).create();
    assertNotNull(core.getLaunchId());
    assertNotEquals(core.getSessionId(), core.getLaunchId());
  }

  @Test
  public void debugModeSetsTheCoreLogLevel() {
    ShadowLog.clear();
    ToastSdk.setDebugMode(true);
    assertTrue(ToastSdk.isDebugMode());
    ToastLog.d("Test", "shown");
    ToastSdk.setDebugMode(false);
    assertFalse(ToastSdk.isDebugMode());
    ToastLog.d("Test", "hidden");
    ToastLog.w("Test", "warning");

    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Test")) {
      messages.add(item.msg);
    }
    // "hidden" is dropped because debug mode is off by then, while the warning still prints.
    assertEquals(List.of("shown", "warning"), messages);
    // The second log entry is the warning, logged at WARN level.
    assertEquals(Log.WARN, ShadowLog.getLogsForTag("Test").get(1).type);
    assertEquals("0.21.0", ToastSdk.getSdkVersion());
  }
}
