/*
 * Covers account mapping and account transfer against the StandInServer; each test starts its own
 * server. In the mapping test, one member holds facebook "token-b" while the device's guest adds
 * and removes facebook "token-a". The guest is then refused "token-b" and takes it with the
 * forcing key that came with the refusal, which empties the other member's auth list. In the
 * transfer test, a facebook member queries, issues and renews a transfer account. The device then
 * logs out and logs in as a guest, and a transfer with the new password brings the facebook member
 * back, now also mapped to guest.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.server.StandInServer;

import static com.pridalio.android.gamebase.GamebaseLoginTest.credential;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Mapping (add, forcibly, remove) and account transfer (query, issue, renew, transfer).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseMappingTransferTest {

    /**
     * Started by each test and stopped after it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mappingAddForciblyAndRemove() throws Exception {
        server = StandIn.start();
        Activity activity = GamebaseStandIn.initialize();
        // Another member holds the facebook account "token-b".
        String other = login(activity, credential("facebook", "token-b"));
        logout(activity);
        GamebaseStandIn.Result<AuthToken> loggedOut = new GamebaseStandIn.Result<>();
        // Adding a mapping by provider name while logged out fails with code 2.
        Gamebase.addMapping(activity, "facebook", loggedOut);
        assertEquals(2, loggedOut.code());
        // A null credential means the device's guest, who must be a different member.
        String guest = login(activity, null);
        assertNotEquals(other, guest);

        GamebaseStandIn.Result<AuthToken> added = new GamebaseStandIn.Result<>();
        Gamebase.addMapping(activity, credential("facebook", "token-a"), added);
        added.get();
        // The mapping list keeps the order of mapping: guest first, then facebook.
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());

        GamebaseStandIn.Result<Void> removed = new GamebaseStandIn.Result<>();
        Gamebase.removeMapping(activity, "facebook", removed);
        assertEquals(0, removed.code());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());

        GamebaseStandIn.Result<AuthToken> refused = new GamebaseStandIn.Result<>();
        Gamebase.addMapping(activity, credential("facebook", "token-b"), refused);
        // "token-b" already belongs to the other member, so a plain addMapping is refused with
        // code 3302.
        assertEquals(3302, refused.code());
        // The refusal carries a JSON string as an extra; the forcing key is read out of it.
        String ticket = (String) refused.error.getExtra("forcingMappingTicket");
        String forcingKey = new JSONObject(ticket).getString("forcingMappingKey");
        GamebaseStandIn.Result<AuthToken> forced = new GamebaseStandIn.Result<>();
        Gamebase.addMappingForcibly(activity, credential("facebook", "token-b"), forcingKey, forced);
        assertEquals(guest, forced.get().getUserId());
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
        // The forced mapping moved facebook away from the other member, whose authList is now
        // empty.
        assertEquals(0, server.gateway().member(other).getAsJsonArray("authList").size());
    }

    @Test
    public void transferAccountMovesAMemberToThisDevice() throws Exception {
        server = StandIn.start();
        Activity activity = GamebaseStandIn.initialize();
        String member = login(activity, credential("facebook", "token-t"));

        GamebaseStandIn.Result<TransferAccountInfo> none = new GamebaseStandIn.Result<>();
        Gamebase.queryTransferAccount(none);
        // Before any transfer account has been issued, the query fails with code 8.
        assertEquals(8, none.code());
        GamebaseStandIn.Result<TransferAccountInfo> issued = new GamebaseStandIn.Result<>();
        Gamebase.issueTransferAccount(issued);
        // The issued account's ID is kept for the transfer at the end.
        String id = issued.get().getAccount().getId();
        GamebaseStandIn.Result<TransferAccountInfo> queried = new GamebaseStandIn.Result<>();
        Gamebase.queryTransferAccount(queried);
        assertEquals(id, queried.get().getAccount().getId());

        GamebaseStandIn.Result<TransferAccountInfo> invalid = new GamebaseStandIn.Result<>();
        Gamebase.renewTransferAccount(new TransferAccountRenewConfiguration(
                RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "pass word"), invalid);
        assertEquals(3, invalid.code());
        GamebaseStandIn.Result<TransferAccountInfo> noPassword = new GamebaseStandIn.Result<>();
        Gamebase.renewTransferAccount(new TransferAccountRenewConfiguration(
                RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, null), noPassword);
        assertEquals(3, noPassword.code());
        GamebaseStandIn.Result<TransferAccountInfo> renewed = new GamebaseStandIn.Result<>();
        Gamebase.renewTransferAccount(new TransferAccountRenewConfiguration(
                RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "new-pass1"), renewed);
        // The renewed account reports the password that was accepted.
        assertEquals("new-pass1", renewed.get().getAccount().getPassword());

        // Another device: not logged in, or logged in as a guest.
        logout(activity);
        String guest = login(activity, null);
        assertNotEquals(member, guest);
        GamebaseStandIn.Result<AuthToken> wrong = new GamebaseStandIn.Result<>();
        // The old password no longer matches after the renewal, so the transfer fails with code 8.
        Gamebase.transferAccountWithIdPLogin(id, "old-pass", wrong);
        assertEquals(8, wrong.code());
        GamebaseStandIn.Result<AuthToken> transferred = new GamebaseStandIn.Result<>();
        Gamebase.transferAccountWithIdPLogin(id, "new-pass1", transferred);
        assertEquals(member, transferred.get().getUserId());
        assertEquals(member, Gamebase.getUserID());
        // The last provider stays "guest", the session the transfer was made from, and guest is
        // added after facebook in the moved member's mappings.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("facebook", "guest"), Gamebase.getAuthMappingList());
    }

    /** Logs in as the device's guest, or with the credential; returns the user ID. */
    private static String login(Activity activity, java.util.Map<String, Object> credential)
            throws InterruptedException {
        GamebaseStandIn.Result<AuthToken> result = new GamebaseStandIn.Result<>();
        // A null credential selects a guest login; anything else is sent as a credential login.
        if (credential == null) {
            Gamebase.login(activity, "guest", result);
        } else {
            Gamebase.login(activity, credential, result);
        }
        return result.get().getUserId();
    }

    private static void logout(Activity activity) throws InterruptedException {
        GamebaseStandIn.Result<Void> result = new GamebaseStandIn.Result<>();
        Gamebase.logout(activity, result);
        // The logout must succeed, with code 0, before the test continues.
        assertEquals(0, result.code());
    }
}
