/*
 * Checks that one audit log sent through AuditLogger reaches the StandInServer core collector with
 * its tag, the level as the text "ERROR", and its fields map intact.
 */
package com.pridalio.android.ttba;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.LogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuditLoggerTest {

  private StandInServer server;

  @After
  public void tearDown() {
    // The server is started inside the test and stopped here after it.
    server.stop();
  }

  @Test
  public void anAuditLogArrivesWithItsFields() throws Exception {
    server = StandIn.start();
    ToastSdk.initialize(RuntimeEnvironment.getApplication());

    // The fields value 400 is an Integer, so it comes back as a JSON number rather than text.
    AuditLogger.createLogger(RuntimeEnvironment.getApplication()).log("toast-push", LogLevel.ERROR,
        "Token registration failed", Collections.<String, Object>singletonMap("code", 400));
    StandIn.await(() -> server.core().auditLogs().size() == 1);

    JsonObject log = server.core().auditLogs().get(0);
    assertEquals("toast-push", log.get("tag").getAsString());
    assertEquals("ERROR", log.get("logLevel").getAsString());
    assertEquals(400, log.getAsJsonObject("fields").get("code").getAsInt());
  }
}
