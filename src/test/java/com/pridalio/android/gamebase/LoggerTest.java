/*
 * Sends a log at every level through each Logger form (plain text, format with arguments, and text
 * with a parameter map). It then checks what the StandIn logger collector and the LoggerListener
 * receive. Initializing from resources fails first; a LoggerConfiguration with an explicit app key
 * is then used. The user field set before logging must appear on every collected log, and map
 * parameters land in the same userFields object.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void everyLevelInEveryFormReachesTheCollector() throws Exception {
        // The server lives in a local here, so it is stopped in finally rather than in an @After
        // method.
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            // The app key comes from the game's resources here, and this game defines none.
            AtomicReference<GamebaseException[]> fromResources = new AtomicReference<>();
            Gamebase.Logger.initialize(activity, e -> fromResources.set(new GamebaseException[] {e}));
            assertEquals(3, fromResources.get()[0].getCode());

            // Initializing with an explicit key sends the later logs to the collector under
            // example-app-key.
            Gamebase.Logger.initialize(activity, new LoggerConfiguration("example-app-key", "real", false));
            List<String> heard = new CopyOnWriteArrayList<>();
            // Successful and filtered entries are both recorded, so a log that was filtered would
            // still show up in heard.
            Gamebase.Logger.setLoggerListener(new LoggerListener() {
                @Override
                public void onSuccess(LogEntry logEntry) {
                    heard.add(logEntry.getLogLevel() + " " + logEntry.getLogMessage());
                }

                @Override
                public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                    heard.add("filtered " + logEntry.getLogLevel());
                }

                @Override
                public void onSave(LogEntry logEntry) {
                }

                @Override
                public void onError(LogEntry logEntry, GamebaseException exception) {
                }
            });
            // This is set before any log, so every collected entry carries it.
            Gamebase.Logger.setUserField("server", "asia-1");
            Map<String, String> params = Collections.singletonMap("stage", "3");
            // There are fifteen calls, five levels times three forms. Holding back the three debug
            // ones leaves 12.
            Gamebase.Logger.info("plain");
            Gamebase.Logger.warn("format %d", 2);
            Gamebase.Logger.error("params", params);
            Gamebase.Logger.fatal("plain");
            Gamebase.Logger.fatal("format %d", 5);
            Gamebase.Logger.fatal("params", params);
            Gamebase.Logger.debug("format %d", 1);
            Gamebase.Logger.info("format %d", 2);
            Gamebase.Logger.warn("plain");
            Gamebase.Logger.error("plain");
            Gamebase.Logger.debug("plain");
            Gamebase.Logger.debug("params", params);
            Gamebase.Logger.info("params", params);
            Gamebase.Logger.warn("params", params);
            Gamebase.Logger.error("format %d", 4);

            // The console's level, INFO, holds the debug logs back.
            StandIn.await(() -> server.logger().logs("example-app-key").size() == 12 && heard.size() == 12);
            // Format arguments are applied before sending, so "format %d" with 2 arrives as
            // "format 2".
            assertTrue(heard.contains("WARN format 2"));
            JsonObject withParams = null;
            for (JsonObject log : server.logger().logs("example-app-key")) {
                assertEquals("asia-1", log.getAsJsonObject("userFields").get("server").getAsString());
                // This picks the ERROR log sent with the map; its stage parameter ends up in
                // userFields next to server.
                if (log.get("body").getAsString().equals("params") && log.get("logLevel").getAsString().equals("ERROR")) {
                    withParams = log;
                }
            }
            assertEquals("3", withParams.getAsJsonObject("userFields").get("stage").getAsString());
        } finally {
            server.stop();
        }
    }
}
