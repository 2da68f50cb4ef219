/*
 * Stand-in server: not the real services. One program on loopback that stands in for the SDK's
 * servers, for tests and for the example. It keeps its state in memory and takes its catalogue
 * and app settings from stubs/data/standin.json. Each area's API is one class beside this one,
 * registered in the constructor.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class StandInServer {

  public static final String DEFAULT_DATA_FILE = "stubs/data/standin.json";

  private final HttpServer http;
  private final JsonObject data;
  private final CoreApi core;
  private final LoggerApi logger;
  private final PushTokenApi push;
  private final GatewayApi gateway;
  private final IapApi iap;

  private StandInServer(int port, String dataFile) throws IOException {
    this.data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
        StandardCharsets.UTF_8)).getAsJsonObject();
    this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    this.http.setExecutor(Executors.newCachedThreadPool());
    this.core = new CoreApi(this);
    this.logger = new LoggerApi(this);
    this.push = new PushTokenApi(this);
    this.gateway = new GatewayApi(this, port, http.getAddress().getPort());
    this.iap = new IapApi(this);
  }

  /** Starts on loopback; port 0 takes a free one. */
  public static StandInServer start(int port) throws IOException {
    return start(port, DEFAULT_DATA_FILE);
  }

  public static StandInServer start(int port, String dataFile) throws IOException {
    StandInServer server = new StandInServer(port, dataFile);
    server.http.start();
    return server;
  }

  public void stop() {
    http.stop(0);
    gateway.stop();
  }

  /** The value of the SDK's server setting that points it here. */
  public String baseUrl() {
    return "http://127.0.0.1:" + gateway.port();
  }

  public JsonObject data() {
    return data;
  }

  public CoreApi core() {
    return core;
  }

  public LoggerApi logger() {
    return logger;
  }

  public PushTokenApi push() {
    return push;
  }

  public GatewayApi gateway() {
    return gateway;
  }

  public IapApi iap() {
    return iap;
  }

  void route(String prefix, Handler handler) {
    http.createContext(prefix, new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
          response = handler.handle(new Request(exchange));
        } catch (RuntimeException e) {
          response = Response.error(500, String.valueOf(e));
        }
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(response.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    });
  }

  interface Handler {
    Response handle(Request request);
  }

  /** One request as a handler sees it. */
  static final class Request {
    final String method;
    final URI uri;
    final String[] path;
    final String body;
    final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
      this.exchange = exchange;
      this.method = exchange.getRequestMethod();
      this.uri = exchange.getRequestURI();
      this.path = uri.getPath().replaceFirst("^/", "").split("/");
      this.body = read(exchange.getRequestBody());
    }

    JsonObject json() {
      return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
      String query = uri.getRawQuery();
      if (query == null) {
        return null;
      }
      for (String pair : query.split("&")) {
        String[] parts = pair.split("=", 2);
        if (parts[0].equals(name)) {
          return parts.length > 1 ? java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
        }
      }
      return null;
    }

    private static String read(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  static final class Response {
    final int code;
    final String body;

    private Response(int code, String body) {
      this.code = code;
      this.body = body;
    }

    static Response json(int code, JsonObject body) {
      return new Response(code, body.toString());
    }

    static Response error(int code, String message) {
      JsonObject body = new JsonObject();
      body.addProperty("error", message);
      return json(code, body);
    }

    static Response notFound(String what) {
      return error(404, what + " not found");
    }
  }

  /** Runs until its standard input closes: {@code StandInServer [port] [data file]}. */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
    StandInServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
    System.out.println("Stand-in server on " + server.baseUrl());
    while (System.in.read() != -1) {
      // Wait for the end of input.
    }
    server.stop();
  }
}
