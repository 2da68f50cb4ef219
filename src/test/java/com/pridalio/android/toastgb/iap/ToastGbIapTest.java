/*
 * Tests ToastGbIap across the store codes GG, ONESTORE and ONGATE, against a StandInServer and the
 * OneStoreBilling class from standin.store. Because ToastGbIap keeps its modules for the whole
 * class, every setUp initializes it with the same configuration and user "alice". The ONGATE extra
 * data is split: AppID comes with the configuration, UserID is added afterwards through
 * setExtraData. Requests answer through listeners, so productsOf and purchasesOf copy the
 * listener's arguments into small holder objects and wait for them.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;

import com.nhn.android.ongate.Ongate;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.toastgb.iap.module.IapModule;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;
import standin.store.OneStoreBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * ToastGbIap keeps its modules for the whole class: every test initializes it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastGbIapTest {

  /**
   * A new server per test, stopped in tearDown.
   */
  private StandInServer server;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    server = StandIn.start();
    ToastSdk.initialize(RuntimeEnvironment.getApplication());
    ToastSdk.setUserId("alice");
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
        .setAppKey("iap-app-key")
        .setServiceZone(ToastGbServiceZone.REAL)
        .addStore("GG")
        .addStore("ONESTORE")
        .addStore("ONGATE")
        .setExtraData("ONGATE", Collections.<String, Object>singletonMap("AppID", "ongate-app"))
        .build());
    // Added after initialize, joining the AppID given in the configuration.
    ToastGbIap.setExtraData("ONGATE", Collections.<String, Object>singletonMap("UserID", "alice"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void initializeMakesAModulePerStoreCodeAndAnUnknownCodeIsNotSupported() throws Exception {
    assertTrue(ToastGbIap.isInitialized());

    // An unknown store code answers FEATURE_NOT_SUPPORTED with the not-supported-module message.
    ToastGbIapResult unknown = productsOf("XSTORE").result;
    assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, unknown.getCode());
    assertEquals(ToastGbIapResult.NOT_SUPPORTED_MODULE_MESSAGE, unknown.getMessage());
    // Lowercase "onestore" is also unsupported, so store codes must match exactly.
    assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, productsOf("onestore").result.getCode());
    assertTrue(productsOf("ONGATE").result.isSuccess());
  }

  @Test
  public void listsTheValidAndInvalidProductsOfAStore() throws Exception {
    Products onestore = productsOf("ONESTORE");
    // ONESTORE lists three valid products, gem_pack first at 1100 KRW, and old_pack as invalid.
    assertEquals(3, onestore.valid.size());
    assertEquals("gem_pack", onestore.valid.get(0).getProductId());
    assertEquals(1100f, onestore.valid.get(0).getPrice(), 0f);
    assertEquals("KRW", onestore.valid.get(0).getCurrency());
    assertEquals("old_pack", onestore.invalid.get(0).getProductId());

    Products ongate = productsOf("ONGATE");
    assertEquals("2001", ongate.valid.get(0).getProductSeq());
    // The product's string form is JSON; 5500000000 exceeds the int range, so it is read with
    // getLong.
    assertEquals(5500000000L, new JSONObject(ongate.valid.get(1).toString()).getLong("priceAmountMicros"));
    assertEquals("old_pack", ongate.invalid.get(0).getProductId());
  }

  @Test
  public void aPurchaseEndsUnpaidUnlessPaidAndOneRunsAtATime() throws Exception {
    AtomicReference<ToastGbIapResult> first = new AtomicReference<>();
    ToastGbIap.purchase(activity, "ONESTORE", params("gem_pack"), (store, result, purchase) -> first.set(result));
    try {
      // A second purchase while the first is running throws ToastGbInProgressException at once
      // instead of queuing.
      ToastGbIap.purchase(activity, "ONESTORE", params("gem_pack"), (store, result, purchase) -> { });
      fail("A second purchase ran while one was in progress.");
    } catch (ToastGbInProgressException expected) {
      // The first purchase is still running.
    }
    StandIn.await(() -> first.get() != null);
    // With no payment recorded, the purchase ends USER_CANCELED.
    assertEquals(ToastGbIapResult.USER_CANCELED, first.get().getCode());

    // Recording a payment first makes the next gem_pack purchase succeed, carrying store code
    // ONESTORE and user "alice".
    OneStoreBilling.recordPayment("gem_pack");
    AtomicReference<ToastGbIapPurchase> paid = new AtomicReference<>();
    ToastGbIap.purchase(activity, "ONESTORE", params("gem_pack"), (store, result, purchase) -> paid.set(purchase));
    StandIn.await(() -> paid.get() != null);
    assertEquals("ONESTORE", paid.get().getStoreCode());
    assertEquals("alice", paid.get().getUserId());
  }

  @Test
  public void ongateResultCodesAreConverted() throws Exception {
    AtomicReference<ToastGbIapResult> unpaid = new AtomicReference<>();
    ToastGbIap.purchase(activity, "ONGATE", params("gem_pack"), (store, result, purchase) -> unpaid.set(result));
    StandIn.await(() -> unpaid.get() != null);
    // An ONGATE purchase without cash answers ONGATE_INSUFFICIENT_CASH, and an unknown product
    // PRODUCT_UNAVAILABLE.
    assertEquals(ToastGbIapResult.ONGATE_INSUFFICIENT_CASH, unpaid.get().getCode());

    AtomicReference<ToastGbIapResult> unknown = new AtomicReference<>();
    ToastGbIap.purchase(activity, "ONGATE", params("no_such_pack"), (store, result, purchase) -> unknown.set(result));
    StandIn.await(() -> unknown.get() != null);
    assertEquals(ToastGbIapResult.PRODUCT_UNAVAILABLE, unknown.get().getCode());
  }

  @Test
  public void listsTheUnconsumedPurchasesAndActivatedOnesOnlyForGoogle() throws Exception {
    // A paid purchase left unconsumed, which the consumable listing then returns.
    OneStoreBilling.recordPaidPurchase("gem_pack", null);
    Purchases consumables = purchasesOf("ONESTORE", false);
    assertTrue(consumables.result.isSuccess());
    assertEquals("gem_pack", consumables.list.get(0).getProductId());

    Purchases activated = purchasesOf("ONESTORE", true);
    // Activated purchases are not supported for ONESTORE, and the list is null; GG answers them
    // successfully.
    assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, activated.result.getCode());
    assertNull(activated.list);
    assertTrue(purchasesOf("GG", true).result.isSuccess());
  }

  @Test
  public void theUserFollowsTheSdkUser() throws Exception {
    // An unconsumed paid purchase exists before the user changes.
    OneStoreBilling.recordPaidPurchase("remove_ads", null);

    // Changing the SDK user reaches the IAP module: the server then records one purchase for
    // "bob", while the store still lists one inapp purchase.
    ToastSdk.setUserId("bob");

    StandIn.await(() -> server.iap().purchases().size() == 1);
    assertEquals("bob", server.iap().purchases().get(0).get("userId").getAsString());
    assertEquals(1, new JSONArray(OneStoreBilling.getPurchases("inapp")).length());
  }

  @Test
  public void aStoreModuleWithoutOngateDataIsMadeAndDisposesToUninitialized() throws Exception {
    // Lets the shared GG module's first setup finish its user's purchases on its one worker.
    purchasesOf("GG", true);
    // A separate container holding only GG, with its extra data under GG and no ONGATE data; it is
    // built outside ToastGbIap, so disposing it does not touch the shared modules.
    IapModule module = IapModuleContainer.create(ToastGbIapConfiguration.newBuilder(activity)
        .setAppKey("iap-app-key")
        .addStore("GG")
        .setExtraData("GG", Collections.<String, Object>singletonMap("UserID", "alice"))
        .build()).get("GG");
    module.initialize();
    module.dispose();
    assertFalse(module.isInitialized());
  }

  private static ToastGbIapPurchaseFlowParams params(String productId) {
    return ToastGbIapPurchaseFlowParams.newBuilder().setProductId(productId).build();
  }

  /**
   * Waits for the listener and returns its result, valid and invalid lists together.
   */
  private Products productsOf(String storeCode) throws InterruptedException {
    AtomicReference<Products> products = new AtomicReference<>();
    ToastGbIap.requestProductDetails(activity, storeCode,
        (store, result, valid, invalid) -> products.set(new Products(result, valid, invalid)));
    StandIn.await(() -> products.get() != null);
    return products.get();
  }

  private Purchases purchasesOf(String storeCode, boolean activated) throws InterruptedException {
    AtomicReference<Purchases> purchases = new AtomicReference<>();
    ToastGbIapPurchasesResponseListener listener =
        (store, result, list) -> purchases.set(new Purchases(result, list));
    // Activated purchases and consumable purchases use two different requests with the same
    // listener.
    if (activated) {
      ToastGbIap.requestActivatedPurchases(activity, storeCode, listener);
    } else {
      ToastGbIap.requestConsumablePurchases(activity, storeCode, listener);
    }
    StandIn.await(() -> purchases.get() != null);
    return purchases.get();
  }

  /**
   * Holds the listener's arguments so the test thread can read them after the wait.
   */
  private static final class Products {
    final ToastGbIapResult result;
    final List<ToastGbIapProduct> valid;
    final List<ToastGbIapProduct> invalid;

    Products(ToastGbIapResult result, List<ToastGbIapProduct> valid, List<ToastGbIapProduct> invalid) {
      this.result = result;
      this.valid = valid;
      this.invalid = invalid;
    }
  }

  /**
   * Holds the purchases listener's result and list; the list is null when the request is not
   * supported.
   */
  private static final class Purchases {
    final ToastGbIapResult result;
    final List<ToastGbIapPurchase> list;

    Purchases(ToastGbIapResult result, List<ToastGbIapPurchase> list) {
      this.result = result;
      this.list = list;
    }
  }
}
