/*
 * Tests InternalReportManager, which sends the SDK's own stability reports. versionOf builds a
 * manager for one zone and blocks until it has chosen its settings. save writes the encrypted
 * preference that the manager reads from. The first test plays saved against bundled settings
 * through their appKeyVersion. The second test clears the saved settings, fails initialize three
 * times with an unknown app id, and then logs below and at the level, expecting exactly two report
 * bodies on the server.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.logger.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kotlin.Unit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * Which settings the SDK's own report takes, and which reports and levels it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StabilityReportRulesTest {

    /**
     * Each call builds a fresh manager, so it reads whatever settings save wrote just before.
     */
    private static long versionOf(String zone) throws Exception {
        InternalReportManager manager = new InternalReportManager(RuntimeEnvironment.getApplication(), null, zone);
        // The manager stores its settings once it has chosen them: wait for that, so that the next
        // save is not overwritten.
        CountDownLatch stored = new CountDownLatch(1);
        manager.runWhenInitialized(m -> {
            stored.countDown();
            return Unit.INSTANCE;
        });
        stored.await();
        // The version is read only after initialization, so it reflects the saved-versus-bundled
        // choice.
        return manager.getAppKeyVersion();
    }

    /**
     * The JSON maps one zone name to its settings. The string is rebuilt on each call, so it
     * replaces any settings saved for another zone.
     */
    private static void save(String zone, int version) {
        PreferencesUtil.putEncryptedString("internal_report_configuration", "{\"" + zone + "\":{\"appKey\":\"saved\","
                + "\"appKeyVersion\":" + version + ",\"initFailCount\":1,\"logLevel\":\"INFO\",\"useFlag\":true}}");
    }

    @Test
    public void savedSettingsOfTheZoneWinUnlessOlderThanTheBundledOnes() throws Exception {
        // The host is set up before any preference is written.
        GameLayer.host();
        save("beta", 5);
        // Saved beta version 5 wins, and saved version 1 also wins, so the bundled beta version is
        // at most 1.
        assertEquals(5, versionOf("beta"));
        save("beta", 1);
        assertEquals(1, versionOf("beta"));
        save("alpha", 0);
        // Saved alpha version 0 loses, and the manager reports 1, which is the bundled alpha
        // version.
        assertEquals(1, versionOf("alpha"));
    }

    @Test
    public void initFailuresAreReportedWhenTheyReachTheLimitAndLowLevelsStayHome() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            // An empty configuration leaves only the bundled settings, which for the real zone
            // report after three failures.
            PreferencesUtil.putEncryptedString("internal_report_configuration", "");
            GamebaseConfiguration unknownApp = GamebaseConfiguration.newBuilder("unknown-app", "1.0", "GG").build();
            AtomicInteger failures = new AtomicInteger();
            // The bundled real settings report the third failure in a row.
            for (int i = 1; i <= 3; i++) {
                Gamebase.initialize(activity, unknownApp, (info, e) -> failures.incrementAndGet());
                int expected = i;
                // The stored count goes 1, 2 and then 0 (3 % 3). The third failure is reported and
                // the counter restarts.
                StandIn.await(() -> failures.get() == expected
                        && PreferencesUtil.getEncryptedInt("init_failed_initialize_count", -1) == expected % 3);
            }
            InternalReportManager manager = new InternalReportManager(activity, null, "real");
            // DEBUG is below the INFO level of the bundled real settings, so it must not be sent.
            manager.log(LogLevel.DEBUG, "Test", "BELOW_THE_LEVEL", Collections.emptyMap());
            manager.log(LogLevel.INFO, "Test", "AT_THE_LEVEL", Collections.emptyMap());
            StandIn.await(() -> bodies(server).size() == 2);
            assertEquals(Set.of("GB_INIT_FAILED_MULTIPLE_TIMES", "AT_THE_LEVEL"), new HashSet<>(bodies(server)));
            // The size is asserted again after the set compare, so a duplicate body would also
            // fail the test.
            assertEquals(2, bodies(server).size());
        } finally {
            server.stop();
        }
    }

    /**
     * Lists the body of every log the server received under the stability app key, in order of
     * arrival.
     */
    private static List<String> bodies(StandInServer server) {
        return server.logger().logs("stability-app-key").stream().map(l -> l.get("body").getAsString())
                .collect(Collectors.toList());
    }
}
