/*
 * Stand-in for the OneStore store's billing service: not the real store. It runs in the app's
 * process, sells the products listed under "onestore" in stubs/data/standin.json and keeps the
 * purchases it holds in memory, their receipts signed with the data file's "iap" store key. A
 * purchase screen ends unpaid (user canceled) and no purchase is held; only a test's own call
 * (recordPayment, recordPaidPurchase) makes one paid.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandInServer;

public final class OneStoreBilling {

  private static final int OK = 0;
  private static final int USER_CANCELED = 1;
  private static final int ITEM_UNAVAILABLE = 4;
  private static final int ITEM_ALREADY_OWNED = 7;
  private static final int ITEM_NOT_OWNED = 8;

  private static JSONObject data;
  private static final Set<String> payments = new HashSet<>();
  /** Held purchases by purchase token. */
  private static final Map<String, JSONObject> held = new LinkedHashMap<>();

  private OneStoreBilling() {
  }

  /** Whether the store can bill now: it is installed and its user is logged in. */
  public static synchronized int checkBilling() {
    // Always OK in this stub, whatever the device state; the real store answers with an error code
    // when it is not installed or its user is not logged in.
    return OK;
  }

  /** The products of one store type ("inapp" or "auto") among the IDs: [{productId, title, price}]. */
  public static synchronized String getProducts(String type, List<String> productIds) {
    JSONArray found = new JSONArray();
    for (String productId : productIds) {
      JSONObject product = product(productId, type);
      if (product != null) {
        found.put(product);
      }
    }
    return found.toString();
  }

  /**
   * The purchase screen: {"code"}, plus the purchase's "purchaseData" and "signature" when paid.
   * It is paid only if a test recorded a payment for this product.
   */
  public static synchronized String purchase(String productId, String type, String developerPayload) {
    int code;
    JSONObject answer = new JSONObject();
    if (product(productId, type) == null) {
      code = ITEM_UNAVAILABLE;
    } else if (heldProduct(productId)) {
      code = ITEM_ALREADY_OWNED;
    } else if (payments.remove(productId)) {
      code = OK;
      put(answer, hold(productId, type, developerPayload));
    } else {
      code = USER_CANCELED;
    }
    put(answer, "code", code);
    return answer.toString();
  }

  /** The held purchases of one store type: [{purchaseData, signature}]. */
  public static synchronized String getPurchases(String type) {
    JSONArray found = new JSONArray();
    for (JSONObject data : held.values()) {
      if (type.equals(data.optString("productType"))) {
        JSONObject purchase = new JSONObject();
        put(purchase, data);
        found.put(purchase);
      }
    }
    return found.toString();
  }

  public static synchronized int consume(String purchaseToken) {
    return held.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
  }

  /** A test's own call: the user pays at the next purchase screen of this product. */
  public static synchronized void recordPayment(String productId) {
    payments.add(productId);
  }

  /** A test's own call: the store holds a paid purchase that the app has not finished. */
  public static synchronized void recordPaidPurchase(String productId, String developerPayload) {
    for (String type : new String[] {"inapp", "auto"}) {
      if (product(productId, type) != null) {
        hold(productId, type, developerPayload);
        return;
      }
    }
    throw new IllegalArgumentException("Unknown product " + productId);
  }

  private static JSONObject hold(String productId, String type, String developerPayload) {
    String token = UUID.randomUUID().toString();
    JSONObject data = new JSONObject();
    put(data, "orderId", "ONESTORE." + (held.size() + 1) + "." + token.substring(0, 8));
    put(data, "productId", productId);
    put(data, "productType", type);
    put(data, "purchaseTime", System.currentTimeMillis());
    put(data, "purchaseToken", token);
    put(data, "developerPayload", developerPayload);
    held.put(token, data);
    return data;
  }

  private static boolean heldProduct(String productId) {
    for (JSONObject data : held.values()) {
      if (productId.equals(data.optString("productId"))) {
        return true;
      }
    }
    return false;
  }

  private static JSONObject product(String productId, String type) {
    JSONArray products = catalogue();
    for (int i = 0; i < products.length(); i++) {
      JSONObject product = products.optJSONObject(i);
      if (productId.equals(product.optString("productId")) && type.equals(product.optString("type"))) {
        return product;
      }
    }
    return null;
  }

  private static JSONArray catalogue() {
    return data().optJSONObject("onestore").optJSONArray("products");
  }

  /** The data file: the "onestore" catalogue and the "iap" store key that signs receipts. */
  private static JSONObject data() {
    if (data == null) {
      try {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_DATA_FILE)),
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new IllegalStateException("Can't read " + StandInServer.DEFAULT_DATA_FILE, e);
      }
    }
    return data;
  }

  /** The purchase data as the store sends it, signed with the store key. */
  private static void put(JSONObject purchase, JSONObject data) {
    String purchaseData = data.toString();
    try {
      // The signature here is an HMAC-SHA256 over the purchase data with a shared key, unlike the
      // real store, which signs with its private RSA key so that apps verify with the store's
      // public key.
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(data().optJSONObject("iap").optString("storeKey")
          .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      put(purchase, "purchaseData", purchaseData);
      put(purchase, "signature", Base64.getEncoder().encodeToString(
          mac.doFinal(purchaseData.getBytes(StandardCharsets.UTF_8))));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void put(JSONObject o, String key, Object value) {
    try {
      o.put(key, value);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
