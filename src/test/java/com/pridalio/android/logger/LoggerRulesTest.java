/*
 * Checks how console settings and delivery failures decide what happens to a log.
 * ConsoleSettings.update fetches settings for an app key and keeps them for times when the console
 * cannot be reached; keys that were never fetched fall back to defaults. Loggers report each log
 * through RecordingListener as sent, saved or lost, and saved logs go out after a later send
 * succeeds. Each test starts a StandInServer, and stopping it makes the console and collector
 * unreachable.
 */
package com.pridalio.android.logger;

import android.app.Application;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.settings.ConsoleSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerRulesTest {

  private Application app;
  private StandInServer server;

  @Before
  public void setUp() throws Exception {
    server = StandIn.start();
    app = RuntimeEnvironment.getApplication();
    ToastSdk.initialize(app);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Makes a logger with only an app key and no service zone, then attaches the listener.
   */
  private Logger newLogger(String appKey, RecordingListener listener) {
    Logger logger = LoggerManager.getInstance().newLogger(app,
        new LoggerConfiguration.Builder().setAppKey(appKey).build());
    logger.setLoggerListener(listener);
    return logger;
  }

  /**
   * update runs on a worker thread that is joined before returning, so the settings are complete
   * when the test reads them.
   */
  private void update(ConsoleSettings settings, String appKey) throws InterruptedException {
    Thread worker = new Thread(() -> settings.update(app, ApiVersion.V1, ServiceZone.REAL, appKey));
    worker.start();
    worker.join();
  }

  @Test
  public void consoleSettingsWinAndAreKeptForWhenTheConsoleCannotBeReached() throws Exception {
    ConsoleSettings console = new ConsoleSettings();
    update(console, "stability-app-key");
    assertEquals(LogLevel.INFO, console.getLogLevel());
    assertFalse(console.isLogFileEnabled());

    // With the server stopped, a new ConsoleSettings for the same key still reads INFO and no log
    // file from what the first update kept, together with a flush count of 1.
    server.stop();
    ConsoleSettings offline = new ConsoleSettings();
    update(offline, "stability-app-key");
    assertEquals(LogLevel.INFO, offline.getLogLevel());
    assertFalse(offline.isLogFileEnabled());
    assertEquals(1, offline.getBufferFlushCount());

    // other-app-key was never fetched, so the defaults apply: DEBUG level and log file enabled.
    ConsoleSettings neverFetched = new ConsoleSettings();
    update(neverFetched, "other-app-key");
    assertEquals(LogLevel.DEBUG, neverFetched.getLogLevel());
    assertTrue(neverFetched.isLogFileEnabled());
  }

  @Test
  public void anUnknownAppKeyFallsBackToTheDefaultsAndSavesWhatTheCollectorRefuses()
      throws Exception {
    RecordingListener listener = new RecordingListener();
    // The collector refuses this key, so the log is reported as saved, not as sent or lost.
    newLogger("unknown-app-key", listener).debug("NORMAL", "refused", null);
    StandIn.await(() -> listener.events.size() == 1);
    assertEquals("save refused", listener.events.get(0));
  }

  @Test
  public void aLogThatCannotBeSentOrSavedIsAnError() throws Exception {
    RecordingListener listener = new RecordingListener();
    Logger logger = newLogger("stability-app-key", listener);
    logger.info("NORMAL", "sent", null);
    StandIn.await(() -> listener.events.size() == 1);
    // After a log has gone through, stopping the server turns the next log into an error rather
    // than a save.
    server.stop();
    logger.info("NORMAL", "lost", null);
    StandIn.await(() -> listener.events.size() == 2);
    assertEquals(Arrays.asList("success sent", "error lost"), listener.events);
  }

  @Test
  public void savedLogsAreSentAfterTheNextSendThatGetsThrough() throws Exception {
    RecordingListener listener = new RecordingListener();
    Logger logger = newLogger("example-app-key", listener);
    logger.info("NORMAL", "first", null);
    StandIn.await(() -> listener.events.size() == 1);
    // The port is kept so the server can restart at the address the logger already sends to.
    int port = URI.create(server.baseUrl()).getPort();
    server.stop();
    logger.info("NORMAL", "kept", null);
    StandIn.await(() -> listener.events.size() == 2);

    // After the restart, sending next also sends the saved kept log, so the server ends with two
    // logs and kept is the second one.
    server = StandInServer.start(port);
    logger.info("NORMAL", "next", null);
    StandIn.await(() -> listener.events.size() == 3
        && server.logger().logs("example-app-key").size() == 2);
    assertEquals(Arrays.asList("success first", "save kept", "success next"), listener.events);
    assertEquals("kept", server.logger().logs("example-app-key").get(1).get("body").getAsString());
  }
}
