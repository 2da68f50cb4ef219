/*
 * Stand-in server, game gateway part: not the real service. A WebSocket server on loopback that
 * answers the game layer's requests ({"header": {productId, apiId, appId, transactionId,
 * accessToken}, "parameter", "payload"}) in the reply form the SDK parses ({"header":
 * {transactionId, isSuccessful, resultCode, resultMessage}, ...}). Launching replies come from the
 * data file's "gamebase" apps; members, their IdP mappings, tokens and transfer accounts live in
 * memory, banned members start from the data file. It also owns the server's one public port: a
 * WebSocket upgrade goes to the gateway, any other connection to the HTTP server.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayApi {

  /** Result codes, as the SDK's GamebaseError maps them. */
  static final int INVALID_PARAMETER = -4000001;
  static final int INVALID_MEMBER = -4010204;
  static final int BANNED_MEMBER = -4010205;
  static final int ALREADY_MAPPED_TO_OTHER_MEMBER = -4040301;
  static final int NOT_MAPPED = -4040302;
  static final int NO_TRANSFER_ACCOUNT = -4040303;

  private final JsonObject gamebase;
  private final Map<String, JsonObject> members = new ConcurrentHashMap<>();
  private final Map<String, String> idpAccounts = new ConcurrentHashMap<>();
  private final Map<String, String> tokens = new ConcurrentHashMap<>();
  private final Map<String, String> forcingKeys = new ConcurrentHashMap<>();
  private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final ServerSocket front;
  private final WebSocketServer socket;
  private final int httpPort;

  GatewayApi(StandInServer server, int port, int httpPort) throws IOException {
    this.gamebase = server.data().getAsJsonObject("gamebase");
    this.httpPort = httpPort;
    for (JsonElement member : gamebase.getAsJsonArray("members")) {
      JsonObject copy = member.getAsJsonObject().deepCopy();
      members.put(copy.get("userId").getAsString(), copy);
      for (JsonElement auth : copy.getAsJsonArray("authList")) {
        idpAccounts.put(key(auth.getAsJsonObject()), copy.get("userId").getAsString());
      }
    }
    CountDownLatch started = new CountDownLatch(1);
    this.socket = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
      @Override
      public void onOpen(WebSocket conn, ClientHandshake handshake) {
      }

      @Override
      public void onClose(WebSocket conn, int code, String reason, boolean remote) {
      }

      @Override
      public void onMessage(WebSocket conn, String message) {
        conn.send(handle(JsonParser.parseString(message).getAsJsonObject()).toString());
      }

      @Override
      public void onError(WebSocket conn, Exception ex) {
      }

      @Override
      public void onStart() {
        started.countDown();
      }
    };
    socket.setReuseAddr(true);
    socket.start();
    try {
      started.await();
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
    this.front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    pool.execute(this::accept);
  }

  int port() {
    return front.getLocalPort();
  }

  void stop() {
    try {
      front.close();
      socket.stop();
    } catch (IOException | InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    pool.shutdownNow();
  }

  private JsonObject handle(JsonObject request) {
    requests.add(request);
    JsonObject header = request.getAsJsonObject("header");
    JsonObject payload = request.getAsJsonObject("payload");
    JsonObject reply;
    try {
      reply = answer(header.get("productId").getAsString() + "/" + header.get("apiId").getAsString(),
          string(header, "appId"), string(header, "accessToken"), payload);
    } catch (RuntimeException e) {
      reply = failure(INVALID_PARAMETER, String.valueOf(e));
    }
    reply.getAsJsonObject("header").add("transactionId", header.get("transactionId"));
    return reply;
  }

  private JsonObject answer(String api, String appId, String accessToken, JsonObject payload) {
    JsonObject app = gamebase.getAsJsonObject("apps").getAsJsonObject(appId);
    if (app == null) {
      return failure(INVALID_PARAMETER, "Unknown app: " + appId);
    }
    if (api.startsWith("launching/")) {
      return success(app.getAsJsonObject("launching").deepCopy());
    }
    if (api.equals("auth/idPLogin")) {
      String account = payload.get("idPCode").getAsString() + ":" + credential(payload);
      String userId = idpAccounts.computeIfAbsent(account, a -> newMember(a));
      return login(members.get(userId), payload.get("idPCode").getAsString());
    }
    if (api.equals("auth/transferAccountWithIdPLogin")) {
      return transfer(payload);
    }
    JsonObject member = (accessToken == null) ? null : members.get(tokens.getOrDefault(accessToken, ""));
    if (member == null) {
      return failure(INVALID_MEMBER, "Unknown or expired access token");
    }
    if (member.has("ban") && (api.equals("auth/tokenLogin") || api.equals("presence/heartbeat"))) {
      return banned(member);
    }
    String userId = member.get("userId").getAsString();
    switch (api) {
      case "auth/tokenLogin":
        tokens.remove(accessToken);
        return login(member, payload.get("idPCode").getAsString());
      case "auth/logout":
        tokens.remove(accessToken);
        return success(new JsonObject());
      case "auth/withdraw":
        members.remove(userId);
        idpAccounts.values().removeIf(userId::equals);
        tokens.values().removeIf(userId::equals);
        return success(new JsonObject());
      case "auth/addMapping":
      case "auth/addMappingForcibly":
        return addMapping(member, accessToken, payload);
      case "auth/removeMapping":
        return removeMapping(member, accessToken, payload.get("idPCode").getAsString());
      case "auth/getTransferAccount":
        return member.has("transfer") ? transferInfo(member) : failure(NO_TRANSFER_ACCOUNT, "Not issued");
      case "auth/issueTransferAccount":
        member.add("transfer", account(random(), random()));
        return transferInfo(member);
      case "auth/renewTransferAccount":
        return renew(member, payload);
      default:
        if (api.startsWith("presence/")) {
          return success(new JsonObject());
        }
        return failure(INVALID_PARAMETER, "Unknown API: " + api);
    }
  }

  private String newMember(String account) {
    JsonObject member = new JsonObject();
    String userId = "U" + random();
    member.addProperty("userId", userId);
    member.add("authList", new JsonArray());
    member.getAsJsonArray("authList").add(auth(account));
    members.put(userId, member);
    return userId;
  }

  private JsonObject login(JsonObject member, String idPCode) {
    if (member.has("ban")) {
      return banned(member);
    }
    String accessToken = "T" + UUID.randomUUID();
    tokens.put(accessToken, member.get("userId").getAsString());
    return tokenBody(member, accessToken, idPCode);
  }

  private JsonObject tokenBody(JsonObject member, String accessToken, String idPCode) {
    JsonObject token = new JsonObject();
    token.addProperty("accessToken", accessToken);
    token.addProperty("sourceIdPCode", idPCode);
    JsonObject body = new JsonObject();
    body.add("token", token);
    body.add("member", member.deepCopy());
    body.getAsJsonObject("member").remove("transfer");
    return success(body);
  }

  private JsonObject banned(JsonObject member) {
    JsonObject reply = failure(BANNED_MEMBER, "Banned member");
    reply.add("ban", member.get("ban").deepCopy());
    reply.getAsJsonObject("ban").add("userId", member.get("userId"));
    return reply;
  }

  private JsonObject addMapping(JsonObject member, String accessToken, JsonObject payload) {
    String account = payload.get("idPCode").getAsString() + ":" + credential(payload);
    String owner = idpAccounts.get(account);
    String userId = member.get("userId").getAsString();
    if (owner != null && !owner.equals(userId)) {
      String forcingKey = string(payload, "forcingMappingKey");
      if (forcingKey == null || !account.equals(forcingKeys.remove(forcingKey))) {
        forcingKey = random();
        forcingKeys.put(forcingKey, account);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("forcingMappingKey", forcingKey);
        ticket.addProperty("mappedUserId", owner);
        JsonObject extras = new JsonObject();
        extras.add("forcingMappingTicket", ticket);
        JsonObject reply = failure(ALREADY_MAPPED_TO_OTHER_MEMBER, "Mapped to another member");
        reply.add("errorExtras", extras);
        return reply;
      }
      members.get(owner).getAsJsonArray("authList").remove(auth(account));
    }
    if (owner == null || !owner.equals(userId)) {
      member.getAsJsonArray("authList").add(auth(account));
      idpAccounts.put(account, userId);
    }
    return tokenBody(member, accessToken, payload.get("idPCode").getAsString());
  }

  private JsonObject removeMapping(JsonObject member, String accessToken, String idPCode) {
    JsonArray authList = member.getAsJsonArray("authList");
    for (JsonElement auth : authList) {
      if (auth.getAsJsonObject().get("idPCode").getAsString().equals(idPCode) && authList.size() > 1) {
        authList.remove(auth);
        idpAccounts.remove(key(auth.getAsJsonObject()));
        return tokenBody(member, accessToken, idPCode);
      }
    }
    return failure(NOT_MAPPED, "Not mapped, or the last mapping: " + idPCode);
  }

  private JsonObject renew(JsonObject member, JsonObject payload) {
    if (!member.has("transfer")) {
      return failure(NO_TRANSFER_ACCOUNT, "Not issued");
    }
    JsonObject account = member.getAsJsonObject("transfer");
    boolean auto = payload.get("renewalModeType").getAsString().equals("AUTO");
    if (payload.get("renewalTargetType").getAsString().equals("ID_PASSWORD")) {
      account.addProperty("id", auto ? random() : payload.get("accountId").getAsString());
    }
    account.addProperty("password", auto ? random() : payload.get("accountPassword").getAsString());
    return transferInfo(member);
  }

  /** Moves the member of a transfer account to the requesting device's guest account. */
  private JsonObject transfer(JsonObject payload) {
    for (JsonObject member : members.values()) {
      if (member.has("transfer") && member.get("transfer").equals(
          account(payload.get("accountId").getAsString(), payload.get("accountPassword").getAsString()))) {
        String account = payload.get("idPCode").getAsString() + ":" + credential(payload);
        String previous = idpAccounts.put(account, member.get("userId").getAsString());
        if (previous != null && members.containsKey(previous)) {
          members.get(previous).getAsJsonArray("authList").remove(auth(account));
        }
        member.getAsJsonArray("authList").add(auth(account));
        member.remove("transfer");
        return login(member, payload.get("idPCode").getAsString());
      }
    }
    return failure(NO_TRANSFER_ACCOUNT, "No transfer account with this id and password");
  }

  private JsonObject transferInfo(JsonObject member) {
    JsonObject condition = new JsonObject();
    condition.addProperty("transferAccountType", "ONCE");
    condition.addProperty("expirationType", "NO_EXPIRATION");
    JsonObject transfer = new JsonObject();
    transfer.add("account", member.get("transfer").deepCopy());
    transfer.add("condition", condition);
    JsonObject body = new JsonObject();
    body.add("transfer", transfer);
    return success(body);
  }

  /** A test's own call: bans a member from now on. */
  public void ban(String userId, String banType, String message) {
    JsonObject ban = new JsonObject();
    ban.addProperty("banType", banType);
    ban.addProperty("beginDate", System.currentTimeMillis());
    ban.addProperty("endDate", System.currentTimeMillis() + 86_400_000L);
    ban.addProperty("message", message);
    members.get(userId).add("ban", ban);
  }

  /** A test's own call: pushes a kickout of the given type to every connected client. */
  public void kickout(String type, String message) {
    JsonObject push = new JsonObject();
    push.addProperty("type", type);
    push.addProperty("version", "1.0");
    push.addProperty("stamp", UUID.randomUUID().toString());
    for (String flag : new String[] {"disconnect", "stopHeartbeat", "popup", "logout"}) {
      push.addProperty(flag, true);
    }
    JsonObject reply = success(new JsonObject());
    reply.getAsJsonObject("header").add("serverPush", push);
    reply.addProperty("result", message);
    reply.add("popup", gamebase.get("kickoutPopup").deepCopy());
    socket.broadcast(reply.toString());
  }

  /** A test's own call: the status that the app's launching replies give from now on. */
  public void setLaunchingStatus(String appId, int code, String message) {
    JsonObject status = new JsonObject();
    status.addProperty("code", code);
    status.addProperty("message", message);
    gamebase.getAsJsonObject("apps").getAsJsonObject(appId).getAsJsonObject("launching")
        .getAsJsonObject("launching").add("status", status);
  }

  /** Every request received, oldest first. */
  public List<JsonObject> requests() {
    return requests;
  }

  public JsonObject member(String userId) {
    return members.get(userId);
  }

  private static JsonObject success(JsonObject body) {
    JsonObject header = new JsonObject();
    header.addProperty("isSuccessful", true);
    header.addProperty("resultCode", 0);
    header.addProperty("resultMessage", "SUCCESS");
    body.add("header", header);
    return body;
  }

  private static JsonObject failure(int code, String message) {
    JsonObject header = new JsonObject();
    header.addProperty("isSuccessful", false);
    header.addProperty("resultCode", code);
    header.addProperty("resultMessage", message);
    JsonObject traceError = new JsonObject();
    traceError.addProperty("productId", "gateway");
    header.add("traceError", traceError);
    JsonObject reply = new JsonObject();
    reply.add("header", header);
    return reply;
  }

  private static String credential(JsonObject payload) {
    String token = string(payload, "accessToken");
    return (token != null) ? token : payload.get("authorizationCode").getAsString();
  }

  private static JsonObject auth(String account) {
    JsonObject auth = new JsonObject();
    auth.addProperty("idPCode", account.substring(0, account.indexOf(':')));
    auth.addProperty("authKey", account.substring(account.indexOf(':') + 1));
    return auth;
  }

  private static String key(JsonObject auth) {
    return auth.get("idPCode").getAsString() + ":" + auth.get("authKey").getAsString();
  }

  private static JsonObject account(String id, String password) {
    JsonObject account = new JsonObject();
    account.addProperty("id", id);
    account.addProperty("password", password);
    return account;
  }

  private static String random() {
    return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
  }

  private static String string(JsonObject object, String key) {
    JsonElement value = object.get(key);
    return (value == null || value.isJsonNull()) ? null : value.getAsString();
  }

  private void accept() {
    while (!front.isClosed()) {
      try {
        Socket client = front.accept();
        pool.execute(() -> forward(client));
      } catch (IOException | RuntimeException e) {
        return;
      }
    }
  }

  /** Reads the request head, then joins the client to the gateway or the HTTP server. */
  private void forward(Socket client) {
    try (Socket from = client) {
      InputStream in = from.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      int last = 0;
      while (last != 0x0d0a0d0a) {
        int b = in.read();
        if (b < 0) {
          return;
        }
        head.write(b);
        last = (last << 8) | b;
      }
      boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
      try (Socket to = new Socket(InetAddress.getLoopbackAddress(), upgrade ? socket.getPort() : httpPort)) {
        to.getOutputStream().write(head.toByteArray());
        pool.execute(() -> pipe(in, to));
        to.getInputStream().transferTo(from.getOutputStream());
      }
    } catch (IOException e) {
      // The client or the server went away.
    }
  }

  private static void pipe(InputStream in, Socket to) {
    try {
      in.transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      // The connection closed.
    }
  }
}
