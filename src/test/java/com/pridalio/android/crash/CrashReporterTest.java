/*
 * Tests crash reporting: with ToastLogger's crash reporter enabled, an uncaught exception on a
 * plain thread reaches the server as one FATAL crash log under the app key. Its body is the
 * exception text. Its userFields join the adapter's map with the thread name and the stack trace.
 */
package com.pridalio.android.crash;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

  private StandInServer server;

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void anUncaughtExceptionIsReportedWithTheAdapterFields() throws Exception {
    server = StandIn.start();
    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    ToastLogger.initialize(ToastLoggerConfiguration.newBuilder()
        .setAppKey("example-app-key")
        .setEnabledCrashReporter(true)
        .build());
    // The map returned here is merged into the crash's userFields alongside the thread name and
    // stack trace.
    ToastLogger.setCrashDataAdapter(() -> {
      Map<String, Object> fields = new HashMap<>();
      fields.put("level", "dungeon-2");
      return fields;
    });

    Thread thread = new Thread(() -> {
      throw new IllegalStateException("boom");
    }, "game-thread");
    thread.start();
    // The assertions follow join with no waiting, so the crash must be sent before the throwing
    // thread ends.
    thread.join();

    assertEquals(1, server.logger().crashes("example-app-key").size());
    JsonObject crash = server.logger().crashes("example-app-key").get(0);
    assertEquals("FATAL", crash.get("logLevel").getAsString());
    // The body is the exception's toString: the class name, a colon and the message.
    assertEquals("java.lang.IllegalStateException: boom", crash.get("body").getAsString());
    JsonObject fields = crash.getAsJsonObject("userFields");
    assertEquals("dungeon-2", fields.get("level").getAsString());
    assertEquals("game-thread", fields.get("thread").getAsString());
    assertTrue(fields.get("stackTrace").getAsString().contains("boom"));
  }
}
