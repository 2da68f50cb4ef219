/*
 * Stand-in server, core part: not the real service. Answers the core launch info from the data
 * file and keeps what the SDK uploads (collection indicators, usage events, audit logs).
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreApi {

  private final JsonObject projects;
  private final List<JsonObject> indicators = new CopyOnWriteArrayList<>();
  private final List<JsonObject> events = new CopyOnWriteArrayList<>();
  private final List<JsonObject> auditLogs = new CopyOnWriteArrayList<>();

  CoreApi(StandInServer server) {
    this.projects = server.data().getAsJsonObject("projects");
    server.route("/core/v1/", this::handle);
  }

  private StandInServer.Response handle(StandInServer.Request request) {
    String[] path = request.path;
    // core/v1/projects/{projectId}/launching
    if (path.length == 5 && path[2].equals("projects") && path[4].equals("launching")
        && request.method.equals("GET")) {
      JsonObject project = projects.getAsJsonObject(path[3]);
      if (project == null) {
        return StandInServer.Response.notFound("project " + path[3]);
      }
      JsonObject launching = new JsonObject();
      launching.add("restricted", project.get("restricted"));
      JsonObject body = new JsonObject();
      body.add("launching", launching);
      return StandInServer.Response.json(200, body);
    }
    if (path.length == 3 && request.method.equals("POST")) {
      List<JsonObject> target = path[2].equals("indicators") ? indicators
          : path[2].equals("events") ? events
          : path[2].equals("audit-logs") ? auditLogs : null;
      if (target != null) {
        target.add(request.json());
        JsonObject body = new JsonObject();
        body.addProperty("received", target.size());
        return StandInServer.Response.json(200, body);
      }
    }
    return StandInServer.Response.notFound(request.uri.getPath());
  }

  /** A test's own call: sets whether a project's launches are restricted. */
  public void setRestricted(String projectId, boolean restricted) {
    JsonObject project = new JsonObject();
    project.addProperty("restricted", restricted);
    projects.add(projectId, project);
  }

  public List<JsonObject> indicators() {
    return indicators;
  }

  public List<JsonObject> events() {
    return events;
  }

  public List<JsonObject> auditLogs() {
    return auditLogs;
  }
}
