/*
 * Checks what the analytics and purchase calls send to the StandInServer. Before each test, setUp
 * starts the server, initializes without popups and logs in a guest; tearDown stops the server
 * afterwards. requests picks the gateway's recorded requests whose header apiId matches, keeping
 * them in arrival order, so a test can count one API's calls and read them in turn. The first test
 * follows game user data and a level-up into two setUserMeta calls. The second follows a failed
 * purchase into the logs the SDK writes under the key "stability-app-key".
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private StandInServer server;
    private Activity activity;
    /**
     * The guest's user ID from setUp; the first setUserMeta request must carry it in its header.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = GameLayer.host();
        GameLayer.initialize(activity, false);
        userId = GameLayer.loginAsGuest(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads every recorded request each time it is called. A request without a header or an apiId
     * makes the filter throw instead of skipping that request.
     */
    private List<JsonObject> requests(String apiId) {
        return server.gateway().requests().stream()
                .filter(r -> r.getAsJsonObject("header").get("apiId").getAsString().equals(apiId))
                .collect(Collectors.toList());
    }

    @Test
    public void userDataAndLevelUpGoOutAsUserMeta() throws Exception {
        GameUserData userData = new GameUserData(10);
        userData.channelId = "ch-1";
        Gamebase.Analytics.setGameUserData(userData);
        Gamebase.Analytics.traceLevelUp(new LevelUpData(11, 1700000000000L));
        // Both calls send their requests in the background, so the test waits until exactly two
        // setUserMeta requests are recorded before reading them.
        StandIn.await(() -> requests("setUserMeta").size() == 2);

        // Index 0 is the user-data call and index 1 the level-up, because requests keeps the order
        // of arrival.
        JsonObject meta = requests("setUserMeta").get(0);
        assertEquals(userId, meta.getAsJsonObject("header").get("userId").getAsString());
        JsonObject userMeta = meta.getAsJsonObject("parameter").getAsJsonObject("userMetaData");
        assertEquals(10, userMeta.get("userLevel").getAsInt());
        assertEquals("ch-1", userMeta.get("channelId").getAsString());
        JsonObject levelUp = requests("setUserMeta").get(1).getAsJsonObject("parameter").getAsJsonObject("userMetaData");
        assertEquals(11, levelUp.get("userLevel").getAsInt());
        assertEquals(1700000000000L, levelUp.get("levelUpTime").getAsLong());
        // channelId was only set on the user data, yet the level-up request carries it too: the
        // channel is repeated in later user meta.
        assertEquals("ch-1", levelUp.get("channelId").getAsString());
    }

    @Test
    public void theSdkReportsItsOwnLoginAndPurchaseErrorUnderTheStabilityAppKey() throws Exception {
        AtomicReference<Object> purchased = new AtomicReference<>();
        // Item 1001 is requested, and the callback keeps only the error, which the wait below
        // expects to arrive.
        Gamebase.Purchase.requestPurchase(activity, 1001, (receipt, e) -> purchased.set(e));
        StandIn.await(() -> purchased.get() != null);

        // The logs are sent apart from the purchase callback, so the test waits again, this time
        // for at least two: the login success from setUp and the purchase failure.
        StandIn.await(() -> server.logger().logs("stability-app-key").size() >= 2);
        List<JsonObject> logs = server.logger().logs("stability-app-key");
        // If no log has this body, findFirst().get() throws NoSuchElementException, which fails
        // the test.
        JsonObject login = logs.stream().filter(l -> l.get("body").getAsString().equals("GB_AUTH_LOGIN_SUCCESS")).findFirst().get();
        assertEquals("guest", login.getAsJsonObject("userFields").get("GBLoginIDP").getAsString());
        JsonObject purchase = logs.stream().filter(l -> l.get("body").getAsString().equals("GB_IAP_PURCHASE_FAILED")).findFirst().get();
        assertEquals("ERROR", purchase.get("logLevel").getAsString());
        JsonObject fields = purchase.getAsJsonObject("userFields");
        // The item was passed as the int 1001 but is logged as the string "1001".
        assertEquals("1001", fields.get("GBItemSeq").getAsString());
        assertEquals("iap-app-key", fields.get("GBTCIapAppKey").getAsString());
        assertEquals(GameLayer.APP_ID, fields.get("GBProjectAppID").getAsString());
        // Only the presence of the exception field is checked, not its text.
        assertTrue(fields.has("txtGBException"));
    }
}
