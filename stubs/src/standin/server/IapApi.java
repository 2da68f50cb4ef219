/*
 * Stand-in server, purchase (IAP) part: not the real service. Answers the purchase server calls of
 * the SDK's mobill client from the data file's "iap" apps and products and from its own memory of
 * reservations and purchases. Each call's signature is checked the way the client signs it, and
 * each store receipt against the stand-in store's key.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IapApi {

  /** The server's result codes, as the client's MobillResultConverter reads them. */
  static final int INVALID_APP = 4001;
  static final int PRODUCT_UNAVAILABLE = 4004;
  static final int VERIFY_FAILED = 4100;
  static final int ALREADY_CONSUMED = 4101;

  private static final long SUBSCRIPTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

  private final JsonObject iap;
  private final AtomicLong sequences = new AtomicLong(1000);
  private final Map<String, JsonObject> reservations = new ConcurrentHashMap<>();
  /** By payment sequence; each keeps its app, store token and status beside what the SDK reads. */
  private final Map<String, JsonObject> purchases = new ConcurrentHashMap<>();

  IapApi(StandInServer server) {
    this.iap = server.data().getAsJsonObject("iap");
    server.route("/sdk/v2.1/", this::handle);
  }

  private StandInServer.Response handle(StandInServer.Request request) {
    String appKey = request.header("X-NHN-TCIAP-AppKey");
    JsonObject app = appKey != null ? iap.getAsJsonObject("apps").getAsJsonObject(appKey) : null;
    if (app == null || !signatureMatches(request, appKey)) {
      return failure(INVALID_APP, "Unknown app key or bad signature.");
    }
    String[] path = request.path;
    String call = path.length > 2 ? path[2] + ":" + request.method : "";
    String userId = request.query("userKey");
    synchronized (this) {
      switch (call) {
        case "products:GET":
          return products(app, appKey);
        case "reservation:POST":
          return reserve(appKey, path[3], request.json());
        case "payment:POST":
          return path.length > 4 ? verifyReserved(appKey, path[4], request.json())
              : verifyNonReserved(appKey, path[3], request.json());
        case "consumables:GET":
          return list(appKey, path[3], userId, false);
        case "subscriptions:GET":
          return list(appKey, null, userId, true);
        case "status:POST":
        case "consume:POST":
          return changeStatus(appKey, request.json(), path[2].equals("consume"));
        default:
          return StandInServer.Response.notFound(request.uri.getPath());
      }
    }
  }

  private StandInServer.Response products(JsonObject app, String appKey) {
    JsonArray details = new JsonArray();
    for (JsonElement element : iap.getAsJsonArray("products")) {
      JsonObject product = element.getAsJsonObject();
      JsonObject detail = new JsonObject();
      for (String key : new String[] {"id", "sequence", "type", "title", "activated"}) {
        detail.add(key, product.get(key));
      }
      details.add(detail);
    }
    JsonObject data = new JsonObject();
    data.add("appEnabled", app.get("enabled"));
    data.add("packageName", app.get("packageName"));
    data.add("productDetails", details);
    return success(data);
  }

  private StandInServer.Response reserve(String appKey, String storeCode, JsonObject body) {
    JsonObject product = product(body.get("productId"));
    if (product == null || !product.get("activated").getAsBoolean()) {
      return failure(PRODUCT_UNAVAILABLE, "The product is not on sale.");
    }
    JsonObject reservation = body.deepCopy();
    reservation.addProperty("appKey", appKey);
    reservation.addProperty("storeCode", storeCode);
    reservation.addProperty("paymentSeq", String.valueOf(sequences.incrementAndGet()));
    reservation.addProperty("accessToken", UUID.randomUUID().toString());
    reservations.put(reservation.get("paymentSeq").getAsString(), reservation);
    JsonObject data = new JsonObject();
    data.add("paymentSeq", reservation.get("paymentSeq"));
    data.add("accessToken", reservation.get("accessToken"));
    return success(data);
  }

  private StandInServer.Response verifyReserved(String appKey, String paymentSeq, JsonObject body) {
    JsonObject reservation = reservations.get(paymentSeq);
    if (reservation == null || !reservation.get("appKey").getAsString().equals(appKey)) {
      return failure(VERIFY_FAILED, "No such reservation.");
    }
    return verify(reservation, body);
  }

  private StandInServer.Response verifyNonReserved(String appKey, String storeCode, JsonObject body) {
    JsonObject reservation = body.deepCopy();
    reservation.addProperty("appKey", appKey);
    reservation.addProperty("storeCode", storeCode);
    reservation.addProperty("paymentSeq", String.valueOf(sequences.incrementAndGet()));
    reservation.addProperty("accessToken", UUID.randomUUID().toString());
    return verify(reservation, body);
  }

  /** A receipt is verified once; the same receipt for the same buyer gets the same purchase. */
  private StandInServer.Response verify(JsonObject reservation, JsonObject body) {
    JsonObject receipt;
    try {
      receipt = JsonParser.parseString(body.get("receipt").getAsString()).getAsJsonObject();
    } catch (RuntimeException e) {
      return failure(VERIFY_FAILED, "The receipt can't be read.");
    }
    JsonObject product = product(reservation.get("productId"));
    if (product == null || !receiptSigned(body) || !product.get("id").equals(receipt.get("productId"))) {
      return failure(VERIFY_FAILED, "The receipt is not the store's receipt of this product.");
    }
    String token = receipt.get("purchaseToken").getAsString();
    for (JsonObject purchase : purchases.values()) {
      if (purchase.get("purchaseToken").getAsString().equals(token)) {
        boolean same = purchase.get("userId").equals(reservation.get("userKey"));
        return same ? success(view(purchase)) : failure(VERIFY_FAILED, "The receipt is another's.");
      }
    }
    long time = receipt.get("purchaseTime").getAsLong();
    JsonObject purchase = new JsonObject();
    purchase.add("storeCode", reservation.get("storeCode"));
    purchase.add("paymentId", receipt.get("orderId"));
    purchase.add("paymentSeq", reservation.get("paymentSeq"));
    purchase.add("productId", product.get("id"));
    purchase.add("productSeq", product.get("sequence"));
    purchase.add("productType", product.get("type"));
    purchase.add("userId", reservation.get("userKey"));
    purchase.add("price", reservation.get("price"));
    purchase.add("currency", reservation.get("currency"));
    purchase.add("accessToken", reservation.get("accessToken"));
    purchase.addProperty("purchaseType", reservations.containsValue(reservation) ? "RESERVED" : "NON_RESERVED");
    purchase.addProperty("purchaseTime", time);
    boolean subscription = product.get("type").getAsString().endsWith("AUTO_RENEWABLE");
    purchase.addProperty("expiryTime", subscription ? time + SUBSCRIPTION_MILLIS : 0);
    if (reservation.has("developerPayload")) {
      purchase.add("developerPayload", reservation.get("developerPayload"));
    }
    if (reservation.has("extras")) {
      purchase.add("extras", reservation.get("extras"));
    }
    purchase.add("appKey", reservation.get("appKey"));
    purchase.addProperty("purchaseToken", token);
    purchase.addProperty("status", "VERIFIED");
    purchases.put(purchase.get("paymentSeq").getAsString(), purchase);
    return success(view(purchase));
  }

  private StandInServer.Response list(String appKey, String storeCode, String userId,
                                      boolean subscriptions) {
    JsonArray data = new JsonArray();
    for (JsonObject purchase : purchases.values()) {
      boolean subscription = purchase.get("productType").getAsString().endsWith("AUTO_RENEWABLE");
      boolean listed = subscriptions
          ? subscription && purchase.get("expiryTime").getAsLong() > System.currentTimeMillis()
          : "CONSUMABLE".equals(purchase.get("productType").getAsString())
              && purchase.get("storeCode").getAsString().equals(storeCode)
              && !"CONSUMED".equals(purchase.get("status").getAsString());
      if (listed && purchase.get("appKey").getAsString().equals(appKey)
          && purchase.get("userId").getAsString().equals(userId)) {
        data.add(view(purchase));
      }
    }
    return success(data);
  }

  /** A new status for the purchase of an access token; "consume" also needs its sequence. */
  private StandInServer.Response changeStatus(String appKey, JsonObject body, boolean consume) {
    for (JsonObject purchase : purchases.values()) {
      if (purchase.get("accessToken").equals(body.get("accessToken"))
          && purchase.get("appKey").getAsString().equals(appKey)
          && (!consume || purchase.get("paymentSeq").equals(body.get("paymentSeq")))) {
        if ("CONSUMED".equals(purchase.get("status").getAsString())) {
          return failure(ALREADY_CONSUMED, "The purchase is already consumed.");
        }
        purchase.addProperty("status", consume ? "CONSUMED" : body.get("status").getAsString());
        return success(null);
      }
    }
    return failure(VERIFY_FAILED, "No such purchase.");
  }

  private JsonObject product(JsonElement productId) {
    for (JsonElement element : iap.getAsJsonArray("products")) {
      if (element.getAsJsonObject().get("id").equals(productId)) {
        return element.getAsJsonObject();
      }
    }
    return null;
  }

  /** What the SDK reads of a purchase: all but the server's own fields. */
  private static JsonObject view(JsonObject purchase) {
    JsonObject view = purchase.deepCopy();
    view.remove("appKey");
    view.remove("purchaseToken");
    view.remove("status");
    return view;
  }

  /** The client signs url + body (url alone for a GET) with a key derived from app key and time. */
  private static boolean signatureMatches(StandInServer.Request request, String appKey) {
    String signature = request.header("X-NHN-TCIAP-Signature");
    String requested = request.header("X-NHN-TCIAP-Requested");
    if (signature == null || requested == null) {
      return false;
    }
    String url = "http://" + request.header("Host") + request.uri.getRawPath()
        + (request.uri.getRawQuery() != null ? "?" + request.uri.getRawQuery() : "");
    String signed = request.method.equals("GET") ? url : url + request.body;
    long time = Long.parseLong(requested);
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(time);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int min = calendar.get(Calendar.MINUTE);
    int sec = calendar.get(Calendar.SECOND);
    String seed = appKey + time + (hour + min + sec);
    int shift = Math.abs(day - hour) % seed.length();
    String key = (min - sec < 0) ? seed.substring(shift) + seed.substring(0, shift)
        : seed.substring(seed.length() - shift) + seed.substring(0, seed.length() - shift);
    return signature.equals(hmac(signed, key));
  }

  private boolean receiptSigned(JsonObject body) {
    return body.has("signature") && body.get("signature").getAsString()
        .equals(hmac(body.get("receipt").getAsString(), iap.get("storeKey").getAsString()));
  }

  private static String hmac(String text, String key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static StandInServer.Response success(JsonElement data) {
    JsonObject body = new JsonObject();
    body.addProperty("code", 0);
    body.addProperty("message", "Success.");
    if (data != null) {
      body.add("data", data);
    }
    return StandInServer.Response.json(200, body);
  }

  private static StandInServer.Response failure(int code, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("code", code);
    body.addProperty("message", message);
    return StandInServer.Response.json(200, body);
  }

  /** The purchases the server verified, with their status, for a test to read. */
  public List<JsonObject> purchases() {
    return new ArrayList<>(purchases.values());
  }
}
