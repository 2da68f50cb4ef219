/*
 * Drives the ONESTORE IapService end to end against a StandInServer and the purchase state held by
 * OneStoreBilling. setUp builds the service with a listener that appends every purchase update to
 * updates, and setup() connects to the store, blocking until startSetup reports a result. Service
 * calls are asynchronous, so each step waits on a condition with StandIn.await. The last tests
 * call the store error mapping and the PurchaseLookup payload readers directly, without a
 * connection.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.error.IapErrorMapper;
import com.pridalio.android.security.Hash;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import standin.store.OneStoreBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OneStoreIapServiceTest {

  private StandInServer server;
  private IapService service;
  private Activity activity;
  /**
   * Filled by the listener while the test thread reads it; tests poll its size to learn how many
   * purchase updates have arrived.
   */
  private final List<IapPurchaseResult> updates = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = StandIn.start();
    Context app = RuntimeEnvironment.getApplication();
    ToastSdk.initialize(app);
    // A started activity is passed to calls that need a host activity, such as the purchase flow
    // and the queries.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    service = IapServices.newService(IapConfiguration.newBuilder(app)
        .setAppKey("iap-app-key")
        .setStoreCode("ONESTORE")
        .setServiceZone(ServiceZone.REAL)
        .setPurchasesUpdatedListener(updates::addAll)
        .build());
  }

  @After
  public void tearDown() {
    // The service is disposed before the server stops; disposeEndsTheStoreConnection has already
    // disposed it by then, so dispose must tolerate a second call.
    service.dispose();
    server.stop();
  }

  @Test
  public void setupConnectsToTheStore() throws Exception {
    assertTrue(setup().isSuccess());
  }

  @Test
  public void settingTheUserFinishesStorePurchasesAndLegacyOnes() throws Exception {
    // The first paid purchase becomes the legacy record: it is read from the store, consumed
    // there, and its JSON is kept in the preferences file under old-1.
    OneStoreBilling.recordPaidPurchase("gem_pack", null);
    JSONObject legacy = heldPurchases().getJSONObject(0);
    OneStoreBilling.consume(new JSONObject(legacy.getString("purchaseData")).getString("purchaseToken"));
    legacyStore().edit().putString("old-1", legacy.toString()).commit();
    // A second paid purchase stays in the store unconsumed, so setting the user must finish
    // purchases from both sources.
    OneStoreBilling.recordPaidPurchase("gem_pack", null);
    setup();

    // No update event is awaited here; success is judged by the server holding two purchases and
    // the legacy store being empty.
    service.setUserId("bob");

    // The consumed legacy record and the held store purchase both reach the server, which gives
    // the count of 2.
    StandIn.await(() -> server.iap().purchases().size() == 2 && legacyStore().getAll().isEmpty());
    assertEquals(0, heldPurchases().length());
    // The first purchase on the server carries the user that was set after setup.
    assertEquals("bob", server.iap().purchases().get(0).get("userId").getAsString());
  }

  @Test
  public void listsTheProductsWithTheirPricesInKrw() throws Exception {
    setup();
    AtomicReference<List<IapProductDetails>> valid = new AtomicReference<>();
    AtomicReference<List<IapProduct>> invalid = new AtomicReference<>();

    // Valid and invalid products arrive in one callback, so once valid is set, invalid is set too.
    service.queryProductDetails(activity, (result, details, invalidProducts) -> {
      valid.set(details);
      invalid.set(invalidProducts);
    });

    StandIn.await(() -> valid.get() != null);
    assertEquals(3, valid.get().size());
    IapProductDetails gems = valid.get().get(0);
    assertEquals("gem_pack", gems.getProductId());
    // The store price of 1100 KRW reads back as a float with no fraction.
    assertEquals(1100f, gems.getPrice(), 0f);
    assertEquals("KRW", gems.getPriceCurrencyCode());
    assertEquals("vip_month", valid.get().get(1).getProductId());
    // 5500000000 micros is 5500 KRW, which is above the int maximum of 2147483647, so the amount
    // must come back as a long.
    assertEquals(5500000000L, valid.get().get(1).getPriceAmountMicros());
    // old_pack comes back in the invalid list rather than among the three valid products.
    assertEquals(1, invalid.get().size());
    assertEquals("old_pack", invalid.get().get(0).getProductId());
  }

  @Test
  public void aPurchaseEndsUnpaidUnlessPaidThenIsVerifiedAndConsumed() throws Exception {
    setup();
    service.setUserId("alice");
    IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder().setProductId("gem_pack").build();

    // No payment has been recorded yet, so the first flow must end with USER_CANCELED as the first
    // update.
    service.launchPurchaseFlow(activity, params);
    StandIn.await(() -> updates.size() == 1);
    assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());

    // With a payment recorded, the same flow completes, is verified, and is then consumed, so no
    // purchase stays held in the store.
    OneStoreBilling.recordPayment("gem_pack");
    service.launchPurchaseFlow(activity, params);
    StandIn.await(() -> updates.size() == 2);

    IapPurchase purchase = updates.get(1).getPurchase();
    assertTrue(updates.get(1).toString(), updates.get(1).isSuccess());
    assertEquals("gem_pack", purchase.getProductId());
    assertEquals("alice", purchase.getUserId());
    // A purchase made through the flow reports the RESERVED type.
    assertEquals("RESERVED", purchase.getPurchaseType());
    assertEquals(0, heldPurchases().length());
  }

  @Test
  public void listsTheUnconsumedConsumables() throws Exception {
    // The paid purchase exists before setup and is found as an unconsumed consumable; it is
    // reported with the user that is set afterwards.
    OneStoreBilling.recordPaidPurchase("gem_pack", null);
    setup();
    AtomicReference<List<IapPurchase>> purchases = new AtomicReference<>();

    service.setUserId("carol");
    service.queryConsumablePurchases(activity, (result, list) -> purchases.set(list));

    StandIn.await(() -> purchases.get() != null);
    assertEquals(1, purchases.get().size());
    assertEquals("carol", purchases.get().get(0).getUserId());
  }

  @Test
  public void disposeEndsTheStoreConnection() throws Exception {
    setup();
    service.dispose();
    AtomicReference<IapResult> result = new AtomicReference<>();

    // A query after dispose still calls back, but with SERVICE_DISCONNECTED instead of product
    // details.
    service.queryProductDetails(activity, (r, details, invalid) -> result.set(r));

    StandIn.await(() -> result.get() != null);
    assertEquals(IapResult.SERVICE_DISCONNECTED, result.get().getCode());
  }

  @Test
  public void aReservedPurchaseOfAnotherUserIsNotVerifiedAndStaysInTheStore() throws Exception {
    // The payload reserves the purchase for alice, but bob is set as the user before setup, so
    // verification must refuse it.
    String payload = PurchaseLookup.createPayload("iap-app-key", "AUTO_RENEWABLE", "alice", "1")
        .getDeveloperPayload();
    OneStoreBilling.recordPaidPurchase("vip_month", payload);
    service.setUserId("bob");

    setup();

    // Waits for the audit log that records the refusal; the purchase must then still be in the
    // auto list, and nothing must have reached the server.
    StandIn.await(() -> server.core().auditLogs().stream().anyMatch(log ->
        log.toString().contains("another user")));
    assertEquals(1, new JSONArray(OneStoreBilling.getPurchases("auto")).length());
    assertTrue(server.iap().purchases().isEmpty());
  }

  @Test
  public void storeResultsMapToIapResultCodes() {
    // Each pair is a store response code and the expected IapResult code: 0, 1 and 7 keep their
    // number; 9 to 12 map into 301 to 304 (9 becomes 304, 10 becomes 301); 13 becomes -1; 1001 and
    // 1003 both become 5; the unknown 42 becomes 6.
    int[][] codes = {{0, 0}, {1, 1}, {7, 7}, {9, 304}, {10, 301}, {11, 302}, {12, 303}, {13, -1},
        {1001, 5}, {1003, 5}, {42, 6}};
    for (int[] code : codes) {
      assertEquals("store code " + code[0], code[1],
          IapErrorMapper.fromOneStoreResult(OneStoreResult.fromResponseCode(code[0])).getCode());
    }
  }

  @Test
  public void aPayloadIsReadByItsKindAndMatchesOnlyItsUserAndAppKey() throws Exception {
    String payload = PurchaseLookup.createPayload("iap-app-key", "CONSUMABLE", "alice", "1001")
        .getDeveloperPayload();
    ReservedPurchasePayload reserved = PurchaseLookup.findReservedPayload(purchaseWith(payload));
    // getPayload returns the payment sequence that was the last argument to createPayload.
    assertEquals("1001", reserved.getPayload());
    // matchesHash needs both the user and the app key to match, and changing either one makes it
    // fail.
    assertTrue(reserved.matchesHash("alice", "iap-app-key"));
    assertFalse(reserved.matchesHash("bob", "iap-app-key"));
    assertFalse(reserved.matchesHash("alice", "other-app-key"));

    // A user-token payload with a hashed uId, not a reserved payload, so the reserved reader and
    // the purchase-info reader return null and only findUserToken reads it.
    String token = new JSONObject().put("pS", "ff").put("p", "10").put("uId", Hash.md5("alice"))
        .toString();
    assertNull(PurchaseLookup.findReservedPayload(purchaseWith(token)));
    assertNull(PurchaseLookup.findPurchaseInfo(purchaseWith(token)));
    assertTrue(PurchaseLookup.findUserToken(purchaseWith(token)).checkUid("alice"));
    // A purchase with no developer payload yields no user token rather than an exception.
    assertNull(PurchaseLookup.findUserToken(purchaseWith(null)));
  }

  /**
   * Builds a OneStorePurchase whose JSON holds only a product id and the given developer payload.
   */
  private static OneStorePurchase purchaseWith(String developerPayload) throws Exception {
    return new OneStorePurchase(new JSONObject().put("productId", "gem_pack")
        .put("developerPayload", developerPayload).toString(), "signature");
  }

  /**
   * Starts setup and blocks until the callback delivers a result, so store calls made afterwards
   * run only once the connection attempt has ended.
   */
  private IapResult setup() throws InterruptedException {
    AtomicReference<IapResult> result = new AtomicReference<>();
    service.startSetup(result::set);
    StandIn.await(() -> result.get() != null);
    return result.get();
  }

  /**
   * Reads the store's unconsumed purchases of the inapp kind as JSON; the auto kind is read
   * separately.
   */
  private static JSONArray heldPurchases() throws Exception {
    return new JSONArray(OneStoreBilling.getPurchases("inapp"));
  }

  /**
   * The preferences file that keeps older purchase records by key; the service empties it once it
   * has handled those records.
   */
  private static android.content.SharedPreferences legacyStore() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.pridalio.iap.onestore.purchases", Context.MODE_PRIVATE);
  }
}
