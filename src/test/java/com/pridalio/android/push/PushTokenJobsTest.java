/*
 * Runs the token jobs of ToastPush against a shared StandInServer: registering, querying,
 * unregistering and updating a token, plus re-registering when Firebase issues a new one. Before
 * each test, setUp sets user id "user-1", initializes with country KR and language ko, and wipes
 * both the stored FCM token in PushPreferences and the server's token map for APP_KEY, so every
 * test starts unregistered. Callbacks arrive asynchronously: register and query copy the
 * callback's two arguments into an array and wait until it is set. The last tests check each
 * failure's result code and how ApiResponse decides success.
 */
package com.pridalio.android.push;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.pridalio.android.ServerUrl;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.push.api.ApiResponse;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.internal.PushPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The token jobs of ToastPush against the stand-in push server, and their error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenJobsTest {

  private static final String APP_KEY = "example-push-appkey";
  /**
   * Static and reused across tests, started by the first setUp and stopped after the class.
   */
  private static StandInServer server;

  private Application app;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    if (server == null) {
      server = StandIn.start();
    } else {
      StandIn.metaData(ServerUrl.META_KEY, server.baseUrl());
    }
    ToastSdk.initialize(app);
    // A user id is needed to register; the failure test shows a null id gives
    // USER_ID_NOT_REGISTERED.
    ToastSdk.setUserId("user-1");
    initialize(APP_KEY);
    // Removing the stored token and clearing the server's map keeps a token from an earlier test
    // from counting here.
    PushPreferences.getPreferences(app).removeToken(app, "FCM");
    server.push().tokens(APP_KEY).clear();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private void initialize(String appKey) {
    ToastPush.initialize("FCM",
        ToastPushConfiguration.newBuilder(app, appKey).setCountry("KR").setLanguage("ko").build());
  }

  /** Registers with ads allowed and returns the callback's result and token. */
  private Object[] register() throws InterruptedException {
    AtomicReference<Object[]> answer = new AtomicReference<>();
    ToastPush.registerToken(app, ToastPushAgreement.newBuilder(true).setAllowAdvertisements(true).build(),
        (result, token) -> answer.set(new Object[] {result, token}));
    StandIn.await(() -> answer.get() != null);
    return answer.get();
  }

  /**
   * Returns {PushResult, TokenInfo}, with null info when no token is stored.
   */
  private Object[] query() throws InterruptedException {
    AtomicReference<Object[]> answer = new AtomicReference<>();
    ToastPush.queryTokenInfo(app, (result, info) -> answer.set(new Object[] {result, info}));
    StandIn.await(() -> answer.get() != null);
    return answer.get();
  }

  @Test
  public void registerTokenStoresItAndTheServerHoldsIt() throws Exception {
    Object[] answer = register();
    assertEquals(PushResultCode.OK, ((PushResult) answer[0]).getCode());
    String token = (String) answer[1];

    // The server keys tokens by token string; uid, country and isAdAgreement come from the SDK
    // user id, the configuration and the agreement.
    JsonObject held = server.push().tokens(APP_KEY).get(token);
    assertEquals("user-1", held.get("uid").getAsString());
    assertEquals("KR", held.get("country").getAsString());
    assertTrue(held.get("isAdAgreement").getAsBoolean());
    PushPreferences preferences = PushPreferences.getPreferences(app);
    assertEquals(token, preferences.getToken(app, "FCM"));
    assertTrue(preferences.getAgreement(app, "FCM").allowAdvertisements());
  }

  @Test
  public void queryTokenInfoNeedsAStoredTokenThenAnswersTheServersInfo() throws Exception {
    Object[] answer = query();
    // With no stored token the query fails locally with TOKEN_NOT_REGISTERED and gives no info.
    assertEquals(PushResultCode.TOKEN_NOT_REGISTERED, ((PushResult) answer[0]).getCode());
    assertNull(answer[1]);

    String token = (String) register()[1];
    TokenInfo info = (TokenInfo) query()[1];
    assertEquals(token, info.getToken());
    assertEquals("user-1", info.getUserId());
    assertEquals("ko", info.getLanguage());
    assertTrue(info.getAgreement().allowNotifications());
    assertNotNull(info.getActivatedDateTime());
  }

  @Test
  public void unregisterTokenDropsItOnTheServerAndLocally() throws Exception {
    String token = (String) register()[1];
    AtomicReference<PushResult> answer = new AtomicReference<>();
    ToastPush.unregisterToken(app, (result, tokenId) -> answer.set(result));
    StandIn.await(() -> answer.get() != null);

    assertTrue(answer.get().isSuccess());
    assertFalse(server.push().tokens(APP_KEY).containsKey(token));
    assertNull(PushPreferences.getPreferences(app).getToken(app, "FCM"));
  }

  @Test
  public void updateTokenInfoReRegistersWithTheChangedFields() throws Exception {
    String token = (String) register()[1];
    AtomicReference<TokenInfo> answer = new AtomicReference<>();
    // Only the country is changed; the answer keeps the user id and the server updates the record
    // under the same token.
    ToastPush.updateTokenInfo(app, UpdateTokenInfoParams.newBuilder().setCountry("JP").build(),
        (result, info) -> answer.set(info));
    StandIn.await(() -> answer.get() != null);

    assertEquals("JP", answer.get().getCountry());
    assertEquals("user-1", answer.get().getUserId());
    assertEquals("JP", server.push().tokens(APP_KEY).get(token).get("country").getAsString());
  }

  @Test
  public void newTokenReRegistersForTheStoredUser() throws Exception {
    String old = (String) register()[1];
    String token = FirebaseMessaging.getInstance().issueNewToken();

    // onNewToken re-registers the new token for the stored user "user-1" without any register call
    // from the test.
    Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onNewToken(token);
    StandIn.await(() -> server.push().tokens(APP_KEY).containsKey(token));
    assertEquals("user-1", server.push().tokens(APP_KEY).get(token).get("uid").getAsString());
    assertNotEquals(old, token);
    // Stored once the server's answer is in, which comes after the server holds the token.
    StandIn.await(() -> token.equals(PushPreferences.getPreferences(app).getToken(app, "FCM")));
  }

  @Test
  public void failuresAnswerTheirOwnCodes() throws Exception {
    // Each failure is checked in turn, restoring state before the next so only one cause applies.
    ToastSdk.setUserId(null);
    assertEquals(PushResultCode.USER_ID_NOT_REGISTERED, ((PushResult) register()[0]).getCode());
    ToastSdk.setUserId("user-1");

    // The server rejects an unknown app key: the result is API_SERVER_ERROR, with no token, and
    // its cause is a ToastPushException whose code is 4.
    initialize("unknown-appkey");
    Object[] answer = register();
    assertEquals(PushResultCode.API_SERVER_ERROR, ((PushResult) answer[0]).getCode());
    assertNull(answer[1]);
    assertEquals(4, ((ToastPushException) ((PushResult) answer[0]).getCause()).getCode());

    // An unsupported push type makes initialize throw and leaves ToastPush uninitialized, so
    // register answers NOT_INITIALIZE; setUp initializes again for the next test.
    assertThrows(IllegalArgumentException.class, () -> ToastPush.initialize("APNS",
        ToastPushConfiguration.newBuilder(app, APP_KEY).build()));
    assertFalse(ToastPush.isInitialized());
    assertEquals(PushResultCode.NOT_INITIALIZE, ((PushResult) register()[0]).getCode());
  }

  @Test
  public void apiResponseJudgesByTheResultCode() {
    // A 503 response gives code -4 and a message built from status and reason, "HTTP 503
    // Unavailable".
    ApiResponse httpError = new ApiResponse(new DefaultHttpResponse(503, "Unavailable", ""));
    assertEquals(-4, new ToastPushException(httpError).getCode());
    assertEquals("HTTP 503 Unavailable", httpError.getMessage());
    // A 200 whose body is not JSON gives code -3.
    assertEquals(-3, new ApiResponse(new DefaultHttpResponse(200, "OK", "<html>")).getCode());
    String header = "{\"header\":{\"isSuccessful\":false,\"resultCode\":0,\"resultMessage\":\"x\"}}";
    // The header says isSuccessful false, yet resultCode 0 makes the response successful, so
    // success follows the result code.
    assertTrue(new ApiResponse(new DefaultHttpResponse(200, "OK", header)).isSuccessful());
  }
}
