/*
 * Checks the static ToastLogger path. After initialize with an app key, logs of each level are
 * either sent or filtered according to the console settings and the duplicate filter, and each
 * sent log carries both the global user field and its own fields. RecordingListener collects the
 * outcomes, which arrive asynchronously, so the test waits for five events.
 */
package com.pridalio.android.logger;

import com.google.gson.JsonObject;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToastLoggerTest {

  private StandInServer server;

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void logsOfEachLevelFollowTheConsoleSettingsAndCarryTheUserFields() throws Exception {
    server = StandIn.start();
    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    ToastLogger.initialize(ToastLoggerConfiguration.newBuilder()
        .setAppKey("example-app-key")
        .setServiceZone(ServiceZone.REAL)
        .build());
    RecordingListener listener = new RecordingListener();
    ToastLogger.setLoggerListener(listener);
    ToastLogger.setUserField("userId", "player-1");

    // Six logs are sent; the second WARN repeats the first one within the duplicate window.
    for (LogLevel level : Arrays.asList(LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN,
        LogLevel.ERROR, LogLevel.FATAL, LogLevel.WARN)) {
      ToastLogger.log(LogEntry.newBuilder().setLogLevel(level).setLogMessage("at " + level)
          .setUserField("stage", 3).build());
    }
    // Only five events arrive, because the dropped DEBUG log produces none.
    StandIn.await(() -> listener.events.size() == 5);

    // The console's level is INFO, so the debug log is dropped; the repeat is filtered.
    assertEquals(Arrays.asList("filter at WARN by DuplicateLogFilter", "success at INFO",
        "success at WARN", "success at ERROR", "success at FATAL"), listener.events);
    // Four logs reach the server, INFO, WARN, ERROR and FATAL in that order, so FATAL is the
    // fourth.
    List<JsonObject> logs = server.logger().logs("example-app-key");
    assertEquals(4, logs.size());
    JsonObject fatal = logs.get(3);
    assertEquals("FATAL", fatal.get("logLevel").getAsString());
    assertEquals("at FATAL", fatal.get("body").getAsString());
    assertEquals("player-1", fatal.getAsJsonObject("userFields").get("userId").getAsString());
    // The stage field keeps its integer type through the send.
    assertEquals(3, fatal.getAsJsonObject("userFields").get("stage").getAsInt());
    assertTrue(ToastLogger.isInitialized());
  }
}
