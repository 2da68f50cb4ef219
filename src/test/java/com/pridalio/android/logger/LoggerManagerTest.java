/*
 * Checks that LoggerManager keeps one Logger per app key, and that a logger made through it sends
 * logs to the server under that key. The first newLogger call registers the logger, getLogger
 * returns that same object, and a second newLogger for the same key throws IllegalStateException.
 * The logger then sends an error log with user fields, and its listener reports success.
 */
package com.pridalio.android.logger;

import android.app.Application;

import com.google.gson.JsonObject;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoggerManagerTest {

  private StandInServer server;

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void aNamedLoggerLogsUnderItsOwnAppKey() throws Exception {
    server = StandIn.start();
    Application app = RuntimeEnvironment.getApplication();
    ToastSdk.initialize(app);
    LoggerConfiguration configuration = new LoggerConfiguration.Builder()
        .setAppKey("stability-app-key")
        .setServiceZone(ServiceZone.REAL)
        .build();
    Logger logger = LoggerManager.getInstance().newLogger(app, configuration);
    // getLogger returns the registered instance itself, not another logger.
    assertSame(logger, LoggerManager.getInstance().getLogger("stability-app-key"));
    try {
      // Registration is keyed on the app key, so even an identical configuration is refused.
      LoggerManager.getInstance().newLogger(app, configuration);
      fail("A second logger for the app key was made.");
    } catch (IllegalStateException expected) {
      // The stability report then takes the existing logger.
    }

    RecordingListener listener = new RecordingListener();
    // The listener is set before logging so that the outcome of the send is recorded.
    logger.setLoggerListener(listener);
    logger.setUserField("GBLastLoggedInUserID", "user-9");
    Map<String, Object> fields = new HashMap<>();
    fields.put("storeCode", "GG");
    logger.error("Purchase", "GB_IAP_PURCHASE_FAILED", fields);
    // Sending is asynchronous; the listener event has to arrive before the server's logs are read.
    StandIn.await(() -> listener.events.size() == 1);

    assertEquals("success GB_IAP_PURCHASE_FAILED", listener.events.get(0));
    JsonObject log = server.logger().logs("stability-app-key").get(0);
    assertEquals("Purchase", log.get("logType").getAsString());
    assertEquals("ERROR", log.get("logLevel").getAsString());
    // The fields passed with the call and the logger's own user field arrive together under
    // userFields.
    assertEquals("GG", log.getAsJsonObject("userFields").get("storeCode").getAsString());
    assertEquals("user-9",
        log.getAsJsonObject("userFields").get("GBLastLoggedInUserID").getAsString());
  }
}
