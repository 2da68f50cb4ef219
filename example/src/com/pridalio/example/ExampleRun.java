/*
 * Runs ExampleActivity under Robolectric against a StandInServer and waits for its latch, pumping
 * the main looper itself so that callbacks posted there run; the server is stopped whether the run
 * passes or fails.
 */
package com.pridalio.example;

import com.pridalio.android.gamebase.GamebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs the example under Robolectric, the Android host here, against the stand-in server on the
 * port that the example's manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

  @Test
  public void run() throws Exception {
    StandInServer server = StandInServer.start(18080);
    System.out.println("[example] stand-in server: " + server.baseUrl());
    try {
      // Android creates the manifest's providers when the process starts; Robolectric doesn't.
      Robolectric.setupContentProvider(GamebaseInitProvider.class);
      Robolectric.buildActivity(ExampleActivity.class).setup();
      // Waits at most a minute: each 20 ms await that times out is followed by one idle of the
      // main looper, which runs the SDK callbacks posted there, so the chain advances between
      // checks.
      long end = System.currentTimeMillis() + 60_000;
      while (!ExampleActivity.done.await(20, TimeUnit.MILLISECONDS)
          && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper();
      }
      assertTrue("The example did not finish.", ExampleActivity.done.getCount() == 0);
    } finally {
      server.stop();
      System.out.println("[example] stand-in server stopped");
    }
  }
}
