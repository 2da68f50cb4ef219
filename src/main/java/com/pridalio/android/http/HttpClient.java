/*
 * Runs one HttpRequest on the calling thread and returns its response. execute applies the
 * request's method, timeouts and headers to a new HttpURLConnection, writes any body, and reads
 * the status and body text. It then builds a response of the caller's chosen class by reflection.
 * The connection is disconnected on every path, failures included.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls over HttpURLConnection.
 */
public final class HttpClient {

  private HttpClient() {
  }

  @WorkerThread
  @NonNull
  public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
    // Uses DefaultHttpResponse, which has the (int, String, String) constructor that newResponse
    // looks for.
    return execute(request, DefaultHttpResponse.class);
  }

  /**
   * Builds the response as the given class through its (int code, String message, String body)
   * constructor.
   */
  @WorkerThread
  @NonNull
  public static <T extends HttpResponse> T execute(@NonNull HttpRequest request,
                                                   @NonNull Class<T> responseClass)
      throws IOException {
    HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
    try {
      // Method, timeouts and headers are set here, before getOutputStream or getResponseCode
      // connects, because HttpURLConnection rejects or ignores them once it is connected.
      connection.setRequestMethod(request.getMethod());
      connection.setConnectTimeout(request.getConnectTimeout());
      connection.setReadTimeout(request.getReadTimeout());
      Map<String, String> headers = request.getHeaders();
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      String body = request.getBody();
      // A null body sends nothing and leaves output off, so a GET goes out without a request body.
      if (body != null) {
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
          // The body is always sent as UTF-8 bytes, whatever the headers declare.
          out.write(body.getBytes(StandardCharsets.UTF_8));
        } finally {
          out.close();
        }
      }
      int code = connection.getResponseCode();
      // Codes of 400 and above are read from the error stream, since getInputStream throws for
      // them. That stream may be null, which gives an empty body.
      InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
      String responseBody = (in != null) ? read(in) : "";
      return newResponse(responseClass, code, connection.getResponseMessage(), responseBody);
    } finally {
      connection.disconnect();
    }
  }

  private static <T extends HttpResponse> T newResponse(Class<T> responseClass, int code,
                                                        String message, String body)
      throws IOException {
    try {
      Constructor<T> constructor =
          responseClass.getDeclaredConstructor(int.class, String.class, String.class);
      // setAccessible lets a private or package-level constructor be used as well.
      constructor.setAccessible(true);
      return constructor.newInstance(code, message, body);
    } catch (InvocationTargetException e) {
      // An exception thrown inside the response constructor surfaces as IOException, with that
      // exception as its cause.
      throw new IOException("Failed to read the response.", e.getCause());
    } catch (ReflectiveOperationException e) {
      // A missing (int, String, String) constructor, or a class that can't be instantiated, is
      // thrown as an unchecked exception, outside the declared IOException.
      throw new IllegalArgumentException(responseClass.getName()
          + " needs a (int, String, String) constructor.", e);
    }
  }

  private static String read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      // Decodes only after all bytes are collected, so a UTF-8 character split across two
      // 4096-byte reads is still decoded whole.
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }
}
