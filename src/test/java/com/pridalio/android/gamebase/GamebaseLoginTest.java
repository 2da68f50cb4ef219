/*
 * Runs the login flows end to end against the StandInServer; each test starts its own server and
 * initializes through GamebaseStandIn.initialize. The first test follows one device's guest
 * through login, the auth getters, a repeated login, logout, and login again. It then
 * re-initializes, logs in with loginForLastLoggedInProvider, and withdraws, after which the
 * device's guest becomes a new member. The second test logs in with a credential the server bans,
 * reads the ban info, then logs in with a normal credential and finds the ban info cleared.
 * credential builds the map that credential login takes; GamebaseMappingTransferTest reuses it.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Guest and credential login, the auth getters, logout, login again after a restart, the login
 * rules, a banned member, and withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLoginTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestLoginLogoutLoginAgainAndWithdraw() throws Exception {
        server = StandIn.start();
        Activity activity = GamebaseStandIn.initialize();

        // A credential without a provider name throws, and leaves no login in progress.
        Map<String, Object> noProvider = Collections.singletonMap("access_token", "token-1");
        // A credential without provider_name throws NullPointerException at once instead of
        // reaching the callback; the guest login that follows shows no login was left in progress.
        assertThrows(NullPointerException.class,
                () -> Gamebase.login(activity, noProvider, new GamebaseStandIn.Result<>()));
        GamebaseStandIn.Result<AuthToken> login = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", login);
        AuthToken token = login.get();
        assertNull(login.error);
        String userId = token.getUserId();
        assertEquals(userId, Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());
        // The guest provider's user ID begins with "GAMEBASE", and the provider profile reports
        // the same ID.
        assertTrue(Gamebase.getAuthProviderUserID("guest").startsWith("GAMEBASE"));
        assertEquals(Gamebase.getAuthProviderUserID("guest"), Gamebase.getAuthProviderProfile("guest").getUserId());
        // A guest login has no provider access token.
        assertNull(Gamebase.getAuthProviderAccessToken("guest"));

        GamebaseStandIn.Result<AuthToken> again = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", again);
        // A second login while one is active is not carried out; the callback gets code 3201
        // instead of a token.
        assertEquals(3201, again.code());

        GamebaseStandIn.Result<Void> logout = new GamebaseStandIn.Result<>();
        Gamebase.logout(activity, logout);
        // Code 0 marks a successful call, and after logout there is no user ID.
        assertEquals(0, logout.code());
        assertNull(Gamebase.getUserID());
        GamebaseStandIn.Result<AuthToken> mapping = new GamebaseStandIn.Result<>();
        Gamebase.addMapping(activity, credential("facebook", "token-1"), mapping);
        // addMapping without a logged-in member fails with code 2.
        assertEquals(2, mapping.code());

        // The same device's guest is the same member; after a restart its token logs in again.
        GamebaseStandIn.Result<AuthToken> relogin = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", relogin);
        // Logging in again as this device's guest returns the same member as before.
        assertEquals(userId, relogin.get().getUserId());
        // Re-initializing drops the current login but keeps what loginForLastLoggedInProvider
        // needs to log the same member back in.
        GamebaseStandIn.initialize();
        assertNull(Gamebase.getUserID());
        GamebaseStandIn.Result<AuthToken> last = new GamebaseStandIn.Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, last);
        assertEquals(userId, last.get().getUserId());
        assertEquals(userId, Gamebase.getUserID());

        GamebaseStandIn.Result<Void> withdraw = new GamebaseStandIn.Result<>();
        Gamebase.withdraw(activity, withdraw);
        assertEquals(0, withdraw.code());
        // After withdraw the gateway no longer holds the member.
        assertNull(server.gateway().member(userId));
        GamebaseStandIn.Result<AuthToken> fresh = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", fresh);
        // With the member gone, the device's guest login creates a different member.
        assertNotEquals(userId, fresh.get().getUserId());
    }

    @Test
    public void credentialLoginAndABannedMember() throws Exception {
        server = StandIn.start();
        Activity activity = GamebaseStandIn.initialize();

        GamebaseStandIn.Result<AuthToken> banned = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, credential("facebook", "banned-token"), banned);
        // The banned credential ends the login with code 7, and the ban's details can be read
        // through getBanInfo.
        assertEquals(7, banned.code());
        BanInfo ban = Gamebase.getBanInfo();
        assertEquals("BANNED-MEMBER", ban.userId);
        assertEquals("PERMANENT", ban.banType);
        assertEquals("Cheating", ban.message);

        GamebaseStandIn.Result<AuthToken> login = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, credential("facebook", "token-1"), login);
        assertEquals(login.get().getUserId(), Gamebase.getUserID());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("facebook"), Gamebase.getAuthMappingList());
        // A successful login clears the ban info left by the earlier banned attempt.
        assertNull(Gamebase.getBanInfo());
    }

    /**
     * Builds the two keys that credential login reads: provider_name and access_token.
     */
    static Map<String, Object> credential(String provider, String accessToken) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", provider);
        credential.put("access_token", accessToken);
        return credential;
    }
}
