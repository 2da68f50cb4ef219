/*
 * Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. It sells the
 * products listed under "ongate" in stubs/data/standin.json and answers on the main thread. A
 * purchase ends unpaid (insufficient cash, 60001); only a test's own call (recordPayment) pays.
 */
package com.nhn.android.ongate;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.server.StandInServer;

public final class Ongate {

  private static final Handler main = new Handler(Looper.getMainLooper());
  private static OngateConfiguration configuration;
  private static String userId;
  private static OngatePurchaseUpdatedListener listener;
  private static final Set<String> payments = new HashSet<>();
  private static final List<OngatePurchase> purchases = new ArrayList<>();

  private Ongate() {
  }

  public static synchronized void initialize(OngateConfiguration configuration) {
    Ongate.configuration = configuration;
    userId = configuration.userId;
  }

  public static synchronized void registerPurchaseUpdateListener(OngatePurchaseUpdatedListener listener) {
    Ongate.listener = listener;
  }

  public static synchronized void setUserId(String userId) {
    Ongate.userId = userId;
  }

  public static void setDebugMode(boolean debugMode) {
  }

  public static synchronized void queryProductDetails(final OngateProductDetailsCallback callback) {
    final OngateResult result = check();
    final List<OngateProduct> products = result.getCode() == 0 ? catalogue() : null;
    main.post(new Runnable() {
      @Override
      public void run() {
        callback.onProductDetailsResponse(result, products);
      }
    });
  }

  public static synchronized void launchPurchaseFlow(OngatePurchaseFlowParams params) {
    OngateResult checked = check();
    OngatePurchase purchase = null;
    int code = checked.getCode();
    String message = checked.getMessage();
    OngateProduct product = null;
    for (OngateProduct candidate : catalogue()) {
      if (candidate.getProductId().equals(params.productId) && candidate.isActivated()) {
        product = candidate;
      }
    }
    if (code == 0 && product == null) {
      code = 40003;
      message = "Unknown product " + params.productId;
    } else if (code == 0 && !payments.remove(params.productId)) {
      code = 60001;
      message = "Insufficient cash.";
    } else if (code == 0) {
      purchase = new OngatePurchase(product, String.valueOf(purchases.size() + 1), userId,
          UUID.randomUUID().toString());
      purchases.add(purchase);
    }
    final OngatePurchaseResult result = new OngatePurchaseResult(code, message, purchase);
    final OngatePurchaseUpdatedListener target = listener;
    main.post(new Runnable() {
      @Override
      public void run() {
        if (target != null) {
          target.onPurchaseUpdated(result);
        }
      }
    });
  }

  /** The user's paid purchases. */
  public static synchronized void queryConsumablePurchases(final OngatePurchasesCallback callback) {
    final OngateResult result = check();
    final List<OngatePurchase> owned = new ArrayList<>();
    for (OngatePurchase purchase : purchases) {
      if (purchase.getUserId().equals(userId)) {
        owned.add(purchase);
      }
    }
    main.post(new Runnable() {
      @Override
      public void run() {
        callback.onPurchasesResponse(result, result.getCode() == 0 ? owned : null);
      }
    });
  }

  /** A test's own call: the user pays at the next purchase of this product. */
  public static synchronized void recordPayment(String productId) {
    payments.add(productId);
  }

  private static OngateResult check() {
    if (configuration == null) {
      return new OngateResult(40001, "Ongate is not initialized.");
    }
    if (userId == null || userId.isEmpty()) {
      return new OngateResult(40004, "No Ongate user.");
    }
    return new OngateResult(0, "Success.");
  }

  private static List<OngateProduct> catalogue() {
    List<OngateProduct> products = new ArrayList<>();
    try {
      String data = new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA_FILE)),
          StandardCharsets.UTF_8);
      JSONArray array = new JSONObject(data).getJSONObject("ongate").getJSONArray("products");
      for (int i = 0; i < array.length(); i++) {
        products.add(new OngateProduct(array.getJSONObject(i)));
      }
    } catch (Exception e) {
      throw new IllegalStateException("No Ongate catalogue in " + StandInServer.DEFAULT_DATA_FILE, e);
    }
    return products;
  }
}
