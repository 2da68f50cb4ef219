/*
 * Stand-in server, push part: not the real service. Keeps the push tokens that apps register,
 * per app key, and the message delivery receipts. Known app keys come from the data file.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushTokenApi {

  private final JsonObject appKeys;
  private final Map<String, Map<String, JsonObject>> tokens = new ConcurrentHashMap<>();
  private final List<JsonObject> receipts = new CopyOnWriteArrayList<>();

  PushTokenApi(StandInServer server) {
    this.appKeys = server.data().getAsJsonObject("push").getAsJsonObject("appKeys");
    server.route("/push/", this::handle);
  }

  private StandInServer.Response handle(StandInServer.Request request) {
    String[] path = request.path;
    // push/{version}/appkeys/{appKey}/...
    if (path.length < 5 || !path[2].equals("appkeys")) {
      return StandInServer.Response.notFound(request.uri.getPath());
    }
    String appKey = path[3];
    if (!appKeys.has(appKey)) {
      return answer(4, "Unknown appkey: " + appKey, null);
    }
    Map<String, JsonObject> appTokens = tokens.computeIfAbsent(appKey, k -> new ConcurrentHashMap<>());
    if (path[1].equals("v2.3") && path[4].equals("tokens")) {
      if (path.length == 5 && request.method.equals("POST")) {
        return register(appTokens, request.json());
      }
      if (path.length == 6) {
        JsonObject token = appTokens.get(path[5]);
        if (token == null || !token.get("pushType").getAsString().equals(request.query("pushType"))) {
          return answer(2, "Token not found", null);
        }
        if (request.method.equals("GET")) {
          return answer(0, "SUCCESS", token);
        }
        if (request.method.equals("DELETE")) {
          appTokens.remove(path[5]);
          return answer(0, "SUCCESS", null);
        }
      }
    }
    if (path.length == 5 && path[1].equals("v2.0") && path[4].equals("message-delivery-receipts")
        && request.method.equals("POST")) {
      JsonObject receipt = request.json();
      receipt.addProperty("appKey", appKey);
      receipts.add(receipt);
      return answer(0, "SUCCESS", null);
    }
    return StandInServer.Response.notFound(request.uri.getPath());
  }

  /** A new token replaces the old token that the request names. */
  private StandInServer.Response register(Map<String, JsonObject> appTokens, JsonObject body) {
    for (String key : new String[] {"token", "pushType", "uid"}) {
      JsonElement value = body.get(key);
      if (value == null || value.getAsString().isEmpty()) {
        return answer(1, "Missing parameter: " + key, null);
      }
    }
    JsonObject token = new JsonObject();
    for (String key : new String[] {"pushType", "token", "uid", "country", "language", "timezoneId",
        "isNotificationAgreement", "isAdAgreement", "isNightAdAgreement"}) {
      if (body.has(key)) {
        token.add(key, body.get(key));
      }
    }
    token.addProperty("activatedDateTime",
        DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
            OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)));
    if (body.has("oldToken")) {
      appTokens.remove(body.get("oldToken").getAsString());
    }
    appTokens.put(token.get("token").getAsString(), token);
    return answer(0, "SUCCESS", null);
  }

  private static StandInServer.Response answer(int resultCode, String message, JsonObject token) {
    JsonObject header = new JsonObject();
    header.addProperty("isSuccessful", resultCode == 0);
    header.addProperty("resultCode", resultCode);
    header.addProperty("resultMessage", message);
    JsonObject body = new JsonObject();
    body.add("header", header);
    if (token != null) {
      body.add("token", token);
    }
    return StandInServer.Response.json(200, body);
  }

  /** The tokens held for an app key, by token. */
  public Map<String, JsonObject> tokens(String appKey) {
    return tokens.computeIfAbsent(appKey, k -> new ConcurrentHashMap<>());
  }

  public List<JsonObject> receipts() {
    return receipts;
  }
}
