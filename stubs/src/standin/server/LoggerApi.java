/*
 * Stand-in server, logger part: not the real service. Answers an app key's logger settings from
 * the data file, and keeps the logs and crash reports that the SDK sends for the app keys it knows.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggerApi {

  private final JsonObject appKeys;
  private final Map<String, List<JsonObject>> logs = new ConcurrentHashMap<>();
  private final Map<String, List<JsonObject>> crashes = new ConcurrentHashMap<>();

  LoggerApi(StandInServer server) {
    this.appKeys = server.data().getAsJsonObject("logger");
    server.route("/logger/v1/", this::handle);
  }

  private StandInServer.Response handle(StandInServer.Request request) {
    String[] path = request.path;
    // logger/v1/appkeys/{appKey}/{settings|logs|crashes}
    if (path.length != 5 || !path[2].equals("appkeys")) {
      return StandInServer.Response.notFound(request.uri.getPath());
    }
    JsonObject settings = appKeys.getAsJsonObject(path[3]);
    if (settings == null) {
      return StandInServer.Response.notFound("app key " + path[3]);
    }
    if (path[4].equals("settings") && request.method.equals("GET")) {
      return StandInServer.Response.json(200, settings);
    }
    Map<String, List<JsonObject>> target = path[4].equals("logs") ? logs
        : path[4].equals("crashes") ? crashes : null;
    if (target == null || !request.method.equals("POST")) {
      return StandInServer.Response.notFound(request.uri.getPath());
    }
    List<JsonObject> received = target.computeIfAbsent(path[3], key -> new CopyOnWriteArrayList<>());
    for (JsonElement log : request.json().getAsJsonArray("logs")) {
      received.add(log.getAsJsonObject());
    }
    JsonObject body = new JsonObject();
    body.addProperty("received", received.size());
    return StandInServer.Response.json(200, body);
  }

  /** The logs received for an app key, oldest first. */
  public List<JsonObject> logs(String appKey) {
    return logs.getOrDefault(appKey, List.of());
  }

  /** The crash reports received for an app key, oldest first. */
  public List<JsonObject> crashes(String appKey) {
    return crashes.getOrDefault(appKey, List.of());
  }
}
