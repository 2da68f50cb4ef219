/*
 * Robolectric tests of core building blocks. They cover SecurePreferences round trips and per-file
 * keys, HttpClient's handling of an error status and a malformed URL, and zone URLs with the
 * meta-data server override. They also check that TaskExecutor holds scoped tasks until the scope
 * is marked ready.
 */
package com.pridalio.android;

import android.app.Application;
import android.content.Context;

import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.util.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules the core jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

  @Test
  public void securePreferencesRoundTripAndHideTheirContent() {
    Application app = RuntimeEnvironment.getApplication();
    SecurePreferences preferences = new SecurePreferences(app, "test.prefs");
    preferences.putString("key", "value");
    // A second instance over the same file reads the value back, so the key comes from the context
    // and the name, not from per-instance state.
    assertEquals("value", new SecurePreferences(app, "test.prefs").getString("key", null));

    String raw = app.getSharedPreferences("test.prefs", Context.MODE_PRIVATE).getAll().toString();
    // The raw file must show neither the plain key nor the plain value, because keys are hashed
    // and values encrypted.
    assertFalse(raw.contains("key=") || raw.contains("value"));
    // Another file name is another key: its values don't decrypt here.
    android.content.SharedPreferences.Editor copy =
        app.getSharedPreferences("other.prefs", Context.MODE_PRIVATE).edit();
    for (java.util.Map.Entry<String, ?> entry
        : app.getSharedPreferences("test.prefs", Context.MODE_PRIVATE).getAll().entrySet()) {
      // Entries are copied verbatim. Hashed keys are the same in every file, so only the
      // decryption key differs.
      copy.putString(entry.getKey(), (String) entry.getValue());
    }
    copy.commit();
    // The entry is found, but GCM authentication fails under the other file's key, so the default
    // comes back.
    assertEquals("fallback", new SecurePreferences(app, "other.prefs").getString("key", "fallback"));

    preferences.remove("key");
    // After remove, the hashed entry is gone and the null default is returned.
    assertNull(preferences.getString("key", null));
  }

  @Test
  public void httpClientReportsErrorsAndBadUrls() throws Exception {
    StandInServer server = StandInServer.start(0);
    try {
      HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
          .setUrl(server.baseUrl() + "/core/v1/projects/unknown/launching").build());
      assertFalse(response.isSuccessful());
      // A 404 comes back as a response rather than an exception, and its body is still readable.
      assertEquals(404, response.getCode());
      assertTrue(response.getBody().contains("unknown"));
    } finally {
      server.stop();
    }
    // The URL is parsed when the request is built, so a malformed one fails before any connection
    // is made.
    assertThrows(MalformedURLException.class,
        () -> DefaultHttpRequest.newBuilder().setUrl("not a url").build());
  }

  @Test
  public void zoneUrlsFollowTheSetting() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("https://alpha-api-core.cloud.pridalio.com/p",
        CoreUrls.build(app, ServiceZone.ALPHA, "/p").toString());
    assertEquals("https://api-core.cloud.pridalio.com/p",
        CoreUrls.build(app, ServiceZone.REAL, "/p").toString());

    StandIn.metaData(ServerUrl.META_KEY, "http://127.0.0.1:1234");
    // Once the server meta-data is set, it overrides the zone host: BETA resolves to the
    // configured base plus the path.
    assertEquals("http://127.0.0.1:1234/p", CoreUrls.build(app, ServiceZone.BETA, "/p").toString());
    // With a plain-http override, a wss URL becomes ws on the override's host and port, keeping
    // its path and query.
    assertEquals("ws://127.0.0.1:1234/lh?x=1",
        ServerUrl.resolve(app, "wss://gateway.example:11443/lh?x=1"));

    // Zone names match regardless of case; unknown names and null fall back to the given default.
    assertEquals(ServiceZone.ALPHA, ServiceZone.toServiceZone("alpha", ServiceZone.REAL));
    assertEquals(ServiceZone.BETA, ServiceZone.toServiceZone("BETA", ServiceZone.REAL));
    assertEquals(ServiceZone.REAL, ServiceZone.toServiceZone("gamma", ServiceZone.REAL));
    assertEquals(ServiceZone.ALPHA, ServiceZone.toServiceZone(null, ServiceZone.ALPHA));
  }

  @Test
  public void scopedTasksWaitUntilTheScopeIsReady() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    List<String> ran = new ArrayList<>();
    TaskExecutor executor = TaskExecutor.getInstance();
    executor.execute(app, "scope", () -> ran.add("scoped"));
    // Gives a task that was not held time to run, so the empty-list check below is meaningful.
    Thread.sleep(100);
    assertFalse(executor.isReady(app, "scope"));
    assertTrue(ran.isEmpty());

    // setReady releases the queued task. StandIn.await idles the main looper until the task has
    // run.
    executor.setReady("scope");
    StandIn.await(() -> ran.size() == 1);
    // Once the scope is ready, new tasks run without being queued.
    executor.execute(app, "scope", () -> ran.add("at once"));
    StandIn.await(() -> ran.size() == 2);
  }
}
