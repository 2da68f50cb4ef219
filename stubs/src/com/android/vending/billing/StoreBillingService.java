/*
 * Stand-in for the Google Play store's billing service: not the real store. It knows the products
 * of the stand-in server's data file (stubs/data/standin.json, "iap"), and every purchase flow ends
 * unpaid. Only a test's own calls make one paid. recordPaidPurchase records a held purchase: the
 * store owns it until it is consumed, and the next purchase flow of that product hands it over with
 * the flow's developer payload. recordPayment pays for the next purchase flow of that product,
 * which the store owns only from then on. Receipts are signed with the data file's store key, which
 * the stand-in purchase server checks.
 */
package com.android.vending.billing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StoreBillingService {

  public static final int OK = 0;
  public static final int USER_CANCELED = 1;
  public static final int BILLING_UNAVAILABLE = 3;
  public static final int ITEM_UNAVAILABLE = 4;
  public static final int ITEM_NOT_OWNED = 8;

  private static StoreBillingService instance;

  private final JsonObject catalogue;
  private final List<Owned> owned = new ArrayList<>();
  /** Products whose next purchase flow is paid. */
  private final Set<String> payments = new HashSet<>();
  private int orders;

  private StoreBillingService(JsonObject catalogue) {
    this.catalogue = catalogue;
  }

  /** The store of this device; its state lasts as long as the process. */
  public static synchronized StoreBillingService getInstance() {
    if (instance == null) {
      try {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/standin.json")),
            StandardCharsets.UTF_8);
        instance = new StoreBillingService(
            JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("iap"));
      } catch (IOException e) {
        throw new IllegalStateException("The store's data file can't be read.", e);
      }
    }
    return instance;
  }

  /** A receipt: the purchase data as the store signed it; no data when the code is not OK. */
  public static final class Receipt {
    public final int code;
    public final String data;
    public final String signature;

    Receipt(int code, String data, String signature) {
      this.code = code;
      this.data = data;
      this.signature = signature;
    }
  }

  private static final class Owned {
    final String productId;
    final String type;
    final String token = UUID.randomUUID().toString();
    final String orderId;
    boolean awaitingFlow = true;
    Receipt receipt;

    Owned(String productId, String type, String orderId) {
      this.productId = productId;
      this.type = type;
      this.orderId = orderId;
    }
  }

  /** "inapp" and "subs" are sold. */
  public int supports(String type) {
    return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
  }

  /** The details, as JSON text, of the products of this type among the given ids. */
  public synchronized List<String> products(String type, List<String> productIds) {
    List<String> details = new ArrayList<>();
    for (JsonElement element : catalogue.getAsJsonArray("products")) {
      JsonObject product = element.getAsJsonObject();
      String id = product.get("id").getAsString();
      if (productIds.contains(id) && type.equals(typeOf(product))) {
        long micros = product.get("priceMicros").getAsLong();
        String currency = product.get("currency").getAsString();
        JsonObject json = new JsonObject();
        json.addProperty("productId", id);
        json.addProperty("type", type);
        json.addProperty("title", product.get("title").getAsString());
        json.addProperty("description", product.get("description").getAsString());
        json.addProperty("price_amount_micros", micros);
        json.addProperty("price_currency_code", currency);
        // Play formats price for the user's locale with a currency sign; this stub writes the
        // currency code, a space and two decimals, so 990000 micros in USD gives "USD 0.99".
        json.addProperty("price", String.format(Locale.US, "%s %.2f", currency, micros / 1e6));
        if (product.has("period")) {
          json.addProperty("subscriptionPeriod", product.get("period").getAsString());
        }
        details.add(json.toString());
      }
    }
    return details;
  }

  /** A purchase flow: unpaid, unless a test recorded a paid purchase of the product. */
  public synchronized Receipt purchase(String productId, String type, String developerPayload) {
    if (find(productId, type) == null) {
      return new Receipt(ITEM_UNAVAILABLE, null, null);
    }
    // Play answers ITEM_ALREADY_OWNED (7) while a bought product is not consumed; this stub has no
    // such code, so a repeat flow ends unpaid, or owns a second purchase after recordPayment.
    for (Owned purchase : owned) {
      if (purchase.productId.equals(productId) && purchase.awaitingFlow) {
        purchase.awaitingFlow = false;
        purchase.receipt = sign(purchase, developerPayload);
        return purchase.receipt;
      }
    }
    if (payments.remove(productId)) {
      Owned purchase = own(productId, type, developerPayload);
      purchase.awaitingFlow = false;
      return purchase.receipt;
    }
    return new Receipt(USER_CANCELED, null, null);
  }

  /** The receipts of the owned purchases of this type. */
  public synchronized List<Receipt> ownedPurchases(String type) {
    List<Receipt> receipts = new ArrayList<>();
    for (Owned purchase : owned) {
      if (purchase.type.equals(type)) {
        receipts.add(purchase.receipt);
      }
    }
    return receipts;
  }

  public synchronized int consume(String purchaseToken) {
    for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
      if (it.next().token.equals(purchaseToken)) {
        it.remove();
        return OK;
      }
    }
    return ITEM_NOT_OWNED;
  }

  /** A test's own call: the user has paid for the product, without a developer payload. */
  public synchronized Receipt recordPaidPurchase(String productId) {
    return own(productId, typeOf(known(productId)), null).receipt;
  }

  /** A test's own call: the user pays in the next purchase flow of the product. */
  public synchronized void recordPayment(String productId) {
    known(productId);
    payments.add(productId);
  }

  /** The product of a test's call, which must be in the catalogue. */
  private JsonObject known(String productId) {
    JsonObject product = find(productId, null);
    if (product == null) {
      throw new IllegalArgumentException("Unknown product " + productId);
    }
    return product;
  }

  private Owned own(String productId, String type, String developerPayload) {
    Owned purchase = new Owned(productId, type, "GPA.0000-" + (++orders));
    purchase.receipt = sign(purchase, developerPayload);
    owned.add(purchase);
    return purchase;
  }

  private JsonObject find(String productId, String type) {
    for (JsonElement element : catalogue.getAsJsonArray("products")) {
      JsonObject product = element.getAsJsonObject();
      if (product.get("id").getAsString().equals(productId)
          && (type == null || type.equals(typeOf(product)))) {
        return product;
      }
    }
    return null;
  }

  private static String typeOf(JsonObject product) {
    return product.get("type").getAsString().endsWith("AUTO_RENEWABLE") ? "subs" : "inapp";
  }

  private Receipt sign(Owned purchase, String developerPayload) {
    // Unlike Play's purchase data, this JSON has no packageName or purchaseState.
    JsonObject data = new JsonObject();
    data.addProperty("orderId", purchase.orderId);
    data.addProperty("productId", purchase.productId);
    data.addProperty("purchaseTime", System.currentTimeMillis());
    data.addProperty("purchaseToken", purchase.token);
    if (developerPayload != null) {
      data.addProperty("developerPayload", developerPayload);
    }
    String text = data.toString();
    try {
      // Play signs purchase data with RSA (SHA1withRSA), which the app checks with its public key;
      // this stub uses HMAC-SHA256 over a shared key from the data file.
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(catalogue.get("storeKey").getAsString()
          .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return new Receipt(OK, text,
          Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
