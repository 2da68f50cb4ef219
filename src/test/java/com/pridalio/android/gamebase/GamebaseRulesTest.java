/*
 * Checks, mostly without a running game, how ApiResponse reads a reply header with its server-push
 * and auth-policy parts, how a refused reply becomes a client GamebaseException, which renewal
 * configurations AuthTransfer accepts, and which codes initialize and login return when the SDK is
 * not ready. The first three tests build literal JSON or configurations and call the parsers
 * directly. The last test starts the StandIn server and the application, and its two halves depend
 * on their order: the first initialize runs before GamebaseInitProvider is set up, and the second
 * runs after the server has stopped.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.AuthTransfer;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.response.ApiResponse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game layer's jobs rest on: reply parsing, error codes, transfer validation, and the
 * errors before and at initialize.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseRulesTest {

    @Test
    public void aReplyNeedsItsHeaderAndAServerPushNeedsAllItsFields() throws Exception {
        // Construction throws JSONException when the top-level header object is absent, so a body
        // holding only a result field is never accepted.
        assertThrows(JSONException.class, () -> new ApiResponse("{\"result\":\"x\"}"));

        // This serverPush object has no logout field, and the asserts below show the whole push is
        // then ignored: isServerPushed is false and the type is null.
        ApiResponse reply = new ApiResponse("{\"header\":{\"isSuccessful\":true,\"resultCode\":0,"
                + "\"resultMessage\":\"SUCCESS\",\"serverPush\":{\"type\":\"appKickout\",\"version\":\"1\","
                + "\"stamp\":\"s\",\"disconnect\":true,\"stopHeartbeat\":true,\"popup\":false}}}");
        assertFalse(reply.isServerPushed());
        assertNull(reply.getServerPushType());
        assertNull(reply.getTransactionId());
        // With no authPolicy in the header, resetAuthToken reads true and
        // resetLastLoggedInProvider reads false. These asserts fix those defaults.
        assertTrue(reply.isResetAuthToken());
        assertFalse(reply.isResetLastLoggedInProvider());

        // This is the same push with logout added, so it is now accepted. The authPolicy block
        // sets resetAuthToken to false, which overrides the default true seen above.
        ApiResponse push = new ApiResponse("{\"header\":{\"isSuccessful\":true,\"resultCode\":0,"
                + "\"resultMessage\":\"SUCCESS\",\"serverPush\":{\"type\":\"appKickout\",\"version\":\"1\","
                + "\"stamp\":\"s\",\"disconnect\":true,\"stopHeartbeat\":false,\"popup\":false,\"logout\":true},"
                + "\"authPolicy\":{\"resetAuthToken\":false}}}");
        assertTrue(push.isServerPushed());
        assertEquals("appKickout", push.getServerPushType());
        assertTrue(push.isServerPushLogout());
        // Each flag comes from its own field: stopHeartbeat is false here even though disconnect
        // is true.
        assertFalse(push.isServerPushStopHeartbeat());
        assertFalse(push.isResetAuthToken());
    }

    @Test
    public void aRefusalBecomesTheClientCodeWithTheReplysExtras() throws Exception {
        // The reply is refused: isSuccessful is false with a server result code. The header also
        // holds a transaction id and a traceError naming the domain, and errorExtras holds one
        // object and one plain string.
        ApiResponse banned = new ApiResponse("{\"header\":{\"isSuccessful\":false,\"resultCode\":-4010205,"
                + "\"resultMessage\":\"Banned\",\"transactionId\":\"t1\",\"traceError\":{\"productId\":\"gateway\"}},"
                + "\"errorExtras\":{\"ticket\":{\"key\":\"k\"},\"plain\":\"v\"}}");
        // The outer code depends on both the result code and the API name passed second. For
        // -4010205 on login it is 7, while the server code and the traceError domain stay on the
        // cause.
        GamebaseException error = banned.createException("where", "login");
        assertEquals(7, error.getCode());
        assertEquals(-4010205, ((GamebaseException) error.getCause()).getCode());
        assertEquals("gateway", ((GamebaseException) error.getCause()).getDomain());
        assertEquals("t1", error.getExtra("transactionId"));
        // The object-valued extra comes back as JSON text, the plain string extra is dropped, and
        // the transaction id is added as an extra.
        assertEquals("{\"key\":\"k\"}", error.getExtra("ticket"));
        assertNull(error.getExtra("plain"));

        // The API name takes part in the mapping, so these pairs give 6 and 3302. A result code
        // with no mapping for the API falls back to SERVER_ERROR.
        assertEquals(6, GamebaseError.newClientErrorCode(-4010204, "heartbeat"));
        assertEquals(3302, GamebaseError.newClientErrorCode(-4040301, "addMapping"));
        assertEquals(GamebaseError.SERVER_ERROR, GamebaseError.newClientErrorCode(-1, "login"));
        // A null error counts as success, and isCanceled holds for code 3001 but not for 3.
        assertTrue(GamebaseError.isSuccess(null));
        assertTrue(GamebaseError.isCanceled(GamebaseError.newError("d", 3001)));
        assertFalse(GamebaseError.isCanceled(GamebaseError.newError("d", 3)));
    }

    @Test
    public void aRenewalNeedsAValidPasswordUnlessTheGatewayMakesIt() {
        AuthTransfer transfer = new AuthTransfer(null, "v1.2.1", "app");
        // AUTO mode passes with neither id nor password. MANUAL mode with a null password fails,
        // and a MANUAL id-and-password pair passes.
        assertTrue(transfer.isValidRenewConfiguration(
                new TransferAccountRenewConfiguration(RenewalModeType.AUTO, RenewalTargetType.PASSWORD, null, null)));
        assertFalse(transfer.isValidRenewConfiguration(
                new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, null)));
        assertTrue(transfer.isValidRenewConfiguration(
                new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, "id", "abc123!")));
        // A MANUAL password containing a space is rejected.
        assertFalse(transfer.isValidRenewConfiguration(
                new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "pass word")));
    }

    @Test
    public void callsBeforeInitializeAndAnInitializeWithoutTheGatewayFail() throws Exception {
        // The server is up and the core SDK is initialized, but GamebaseInitProvider has not been
        // set up yet, and this initialize is expected to report code 32.
        StandInServer server = StandIn.start();
        ToastSdk.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseStandIn.Result<LaunchingInfo> early = new GamebaseStandIn.Result<>();
        Gamebase.initialize(activity, GamebaseStandIn.configuration().build(), early);
        assertEquals(32, early.code());
        // After that failed initialize, login reports code 1 and no user id is set.
        GamebaseStandIn.Result<AuthToken> login = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", login);
        assertEquals(1, login.code());
        assertNull(Gamebase.getUserID());

        // The server stops before the provider is set up, so this initialize runs with the
        // provider present but no gateway. It reports 110 and leaves isInitialized false.
        server.stop();
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        GamebaseStandIn.Result<LaunchingInfo> down = new GamebaseStandIn.Result<>();
        Gamebase.initialize(activity, GamebaseStandIn.configuration().build(), down);
        assertEquals(110, down.code());
        assertFalse(Gamebase.isInitialized());
    }
}
