/*
 * Tests the GG store service that IapServices.newService builds, using the singleton
 * StoreBillingService store and the server that StandIn.start launches. Each test gets a new
 * service for "iap-app-key", and that service is disposed after the test. setup waits for
 * startSetup, and the tests then set a user and launch flows or queries. Results are checked both
 * on the callbacks and in the server's purchase records. The store's payment records decide
 * whether a flow pays, and purchases it still owns after setUserId show whether they were
 * consumed.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.android.vending.billing.StoreBillingService;
import com.google.gson.JsonObject;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Google store's jobs, from IapServices.newService, against the stand-in store and server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {

  /**
   * A single store instance, shared by the service and the test, which records payments and owned
   * purchases.
   */
  private final StoreBillingService store = StoreBillingService.getInstance();
  /**
   * The update listener may be called from another thread while the test thread polls the size,
   * hence a list that is safe to read and write at once.
   */
  private final List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();
  private StandInServer server;
  private Activity activity;
  private IapService service;

  @Before
  public void setUp() throws Exception {
    // The server is started with a project id property before the SDK is initialized below.
    server = StandIn.start("com.pridalio.sdk.ToastProjectId", "example-project");
    // The SDK is initialized before any service is built, since newService runs right after.
    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    service = newService("iap-app-key");
  }

  @After
  public void tearDown() {
    // dispose runs before the server stops, and it is safe to call again after a test has already
    // disposed the service.
    service.dispose();
    server.stop();
  }

  @Test
  public void setupConnectsToTheStore() throws Exception {
    assertEquals(IapResult.OK, setup().getCode());
  }

  @Test
  public void settingTheUserFinishesTheStoresUnfinishedPurchases() throws Exception {
    // The payment is recorded before setup, so the store already owns an unfinished purchase when
    // the user is set.
    store.recordPaidPurchase("gem_pack");
    setup();
    service.setUserId("returning-user");
    // Setting the user finishes that purchase, and the store's owned inapp list empties once it is
    // consumed.
    StandIn.await(() -> store.ownedPurchases("inapp").isEmpty());

    JsonObject purchase = serverPurchase("returning-user", "gem_pack");
    assertEquals("VERIFY_COMPLETED", purchase.get("status").getAsString());
    // A purchase found this way is NON_RESERVED, while one made through a purchase flow is
    // RESERVED.
    assertEquals("NON_RESERVED", purchase.get("purchaseType").getAsString());
    assertEquals(1.99, purchase.get("price").getAsDouble(), 0.001);
  }

  @Test
  public void productsComeWithStorePricesAndTheUnsellableApart() throws Exception {
    setup();
    List<Object> answer = new ArrayList<>();
    // The listener stores the result, the details and the invalid products in that order, and the
    // casts below rely on it.
    service.queryProductDetails(activity, (result, details, invalid) -> {
      answer.add(result);
      answer.add(details);
      answer.add(invalid);
    });
    StandIn.await(() -> !answer.isEmpty());

    assertEquals(IapResult.OK, ((IapResult) answer.get(0)).getCode());
    @SuppressWarnings("unchecked")
    List<IapProductDetails> details = (List<IapProductDetails>) answer.get(1);
    assertEquals(2, details.size());
    // The order of the details is not fixed, so the test picks gem_pack by id.
    IapProductDetails gems = details.get(details.get(0).getProductId().equals("gem_pack") ? 0 : 1);
    assertEquals(1.99f, gems.getPrice(), 0.001f);
    // The micros are the price times one million: 1.99 becomes 1990000.
    assertEquals(1990000, gems.getPriceAmountMicros());
    assertEquals("USD", gems.getPriceCurrencyCode());
    assertEquals("1001", gems.getProductSequence());
    @SuppressWarnings("unchecked")
    List<IapProduct> invalid = (List<IapProduct>) answer.get(2);
    // remove_ads and old_pack cannot be sold, so they come back apart from the details, in this
    // order.
    assertEquals(2, invalid.size());
    assertEquals("remove_ads", invalid.get(0).getProductId());
    assertEquals("old_pack", invalid.get(1).getProductId());
  }

  @Test
  public void aPurchaseFlowEndsUnpaidUnlessTheTestPaidThenVerifiesAndConsumes() throws Exception {
    setup();
    service.setUserId("buyer");
    service.launchPurchaseFlow(activity, flow("gem_pack"));
    StandIn.await(() -> updates.size() == 1);
    // No payment is recorded, so the flow ends with USER_CANCELED.
    assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());

    store.recordPaidPurchase("gem_pack");
    service.launchPurchaseFlow(activity, flow("gem_pack"));
    StandIn.await(() -> updates.size() == 2);

    IapPurchaseResult result = updates.get(1);
    // The result's text is the assert message, so a failure shows the whole result.
    assertEquals(result.toString(), IapResult.OK, result.getCode());
    IapPurchase purchase = result.getPurchase();
    assertEquals("gem_pack", purchase.getProductId());
    assertEquals("buyer", purchase.getUserId());
    // The extra and the developer payload from flow() come back on the purchase.
    assertEquals("game-payload", purchase.getExtra("gamebasePayload"));
    assertEquals("developer-payload", purchase.getDeveloperPayload());
    JsonObject onServer = serverPurchase("buyer", "gem_pack");
    assertEquals("RESERVED", onServer.get("purchaseType").getAsString());
    assertEquals("VERIFY_COMPLETED", onServer.get("status").getAsString());
    // The purchase is consumed after verification, so the store no longer owns it.
    assertTrue(store.ownedPurchases("inapp").isEmpty());
  }

  @Test
  public void consumablesListTheUsersVerifiedConsumables() throws Exception {
    store.recordPaidPurchase("gem_pack");
    setup();
    service.setUserId("holder");
    List<IapPurchase> purchases = queryPurchases(false);

    assertEquals(1, purchases.size());
    assertEquals("gem_pack", purchases.get(0).getProductId());
    assertEquals("holder", purchases.get(0).getUserId());
  }

  @Test
  public void activatedPurchasesListTheUsersSubscriptions() throws Exception {
    store.recordPaidPurchase("vip_month");
    setup();
    service.setUserId("subscriber");
    // The subscription reaches the server after setUserId, so the test waits for it before
    // querying.
    StandIn.await(() -> hasServerPurchase("subscriber", "vip_month"));
    List<IapPurchase> purchases = queryPurchases(true);

    assertEquals(1, purchases.size());
    assertEquals("vip_month", purchases.get(0).getProductId());
    assertTrue(purchases.get(0).getExpiryTime() > System.currentTimeMillis());
  }

  @Test
  public void disposeForgetsTheUserAndDropsLaterResults() throws Exception {
    setup();
    service.setUserId("leaver");
    service.dispose();
    // dispose also clears the user id.
    assertNull(service.getUserId());

    service.launchPurchaseFlow(activity, flow("gem_pack"));
    // The sleep and the idled main looper give a late result time to arrive, and none may reach
    // the listener.
    Thread.sleep(500);
    ShadowLooper.idleMainLooper();
    assertTrue(updates.isEmpty());
  }

  @Test
  public void serverRefusalsMapToTheResultsOfTheCode() throws Exception {
    assertEquals(IapResult.DEVELOPER_ERROR, queryProductsWith("unknown-app-key"));
    // The server's refusals for an unknown key and a disabled key map to these two results.
    assertEquals(IapResult.INACTIVATED_APP, queryProductsWith("disabled-app-key"));
  }

  private IapService newService(String appKey) {
    // Every purchase update goes into updates, which is where the flow tests read their results.
    return IapServices.newService(IapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
        .setAppKey(appKey)
        .setStoreCode("GG")
        .setServiceZone(ServiceZone.REAL)
        .setPurchasesUpdatedListener(updates::addAll)
        .build());
  }

  private IapResult setup() throws InterruptedException {
    List<IapResult> results = new ArrayList<>();
    // Only the first setup result is returned.
    service.startSetup(results::add);
    StandIn.await(() -> !results.isEmpty());
    return results.get(0);
  }

  private static IapPurchaseFlowParams flow(String productId) {
    return IapPurchaseFlowParams.newBuilder()
        .setProductId(productId)
        .setDeveloperPayload("developer-payload")
        .putExtra("gamebasePayload", "game-payload")
        .build();
  }

  private List<IapPurchase> queryPurchases(boolean activated) throws InterruptedException {
    List<IapResult> results = new ArrayList<>();
    List<IapPurchase> purchases = new ArrayList<>();
    // A null list counts as empty. Purchases are added before the result, so once the wait sees a
    // result, the purchases are already in place.
    IapService.PurchasesResponseListener listener = (result, list) -> {
      purchases.addAll(list != null ? list : Collections.<IapPurchase>emptyList());
      results.add(result);
    };
    if (activated) {
      service.queryActivatedPurchases(activity, listener);
    } else {
      service.queryConsumablePurchases(activity, listener);
    }
    StandIn.await(() -> !results.isEmpty());
    // The first result's text is the assert message.
    assertEquals(results.get(0).toString(), IapResult.OK, results.get(0).getCode());
    return purchases;
  }

  private int queryProductsWith(String appKey) throws InterruptedException {
    List<IapResult> results = new ArrayList<>();
    // A fresh service with no setup call, so the refusal comes straight from the server for that
    // key.
    newService(appKey).queryProductDetails(activity, (result, details, invalid) -> results.add(result));
    StandIn.await(() -> !results.isEmpty());
    return results.get(0).getCode();
  }

  /**
   * Scans every purchase on the server and returns true for the first that matches both the user
   * and the product.
   */
  private boolean hasServerPurchase(String userId, String productId) {
    for (JsonObject purchase : server.iap().purchases()) {
      if (purchase.get("userId").getAsString().equals(userId)
          && purchase.get("productId").getAsString().equals(productId)) {
        return true;
      }
    }
    return false;
  }

  private JsonObject serverPurchase(String userId, String productId) {
    for (JsonObject purchase : server.iap().purchases()) {
      if (purchase.get("userId").getAsString().equals(userId)
          && purchase.get("productId").getAsString().equals(productId)) {
        return purchase;
      }
    }
    // Throws instead of returning null, so a test that expects a purchase fails with a message
    // naming the product and the user.
    throw new AssertionError("No purchase of " + productId + " for " + userId);
  }
}
