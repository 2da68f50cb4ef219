package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.launching.LaunchingInfo;
import com.pridalio.android.launching.LaunchingInfoFetcher;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;
import com.pridalio.android.logger.ToastLoggerListener;
import com.pridalio.android.logger.filter.LogFilter;

import java.util.concurrent.CountDownLatch;

/**
 * The example host: one Activity that does a game's part, step by step, and prints each result.
 */
public class ExampleActivity extends Activity {

  /** Counted down when the last step has printed its result. */
  public static final CountDownLatch done = new CountDownLatch(1);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Before super.onCreate, so that this Activity's creation activates the core.
    ToastSdk.initialize(getApplicationContext());
    super.onCreate(savedInstanceState);

    new Thread(() -> {
      String projectId = ToastCore.getInstance().getProjectId();
      LaunchingInfo info = new LaunchingInfoFetcher(this, ServiceZone.REAL, projectId).fetch();
      print("core start-up", "project " + projectId + ", launch info "
          + (info == null ? "not fetched" : "restricted=" + info.isRestricted())
          + ", installation id " + ToastCore.getInstance().getInstallationId(this));
      runOnUiThread(this::sendLog);
    }).start();
  }

  private void sendLog() {
    ToastLogger.initialize(ToastLoggerConfiguration.newBuilder()
        .setAppKey("example-app-key").build());
    ToastLogger.setLoggerListener(new ToastLoggerListener() {
      @Override
      public void onSuccess(LogEntry entry) {
        print("send a log", "delivered \"" + entry.getLogMessage() + "\"");
        done.countDown();
      }

      @Override
      public void onFilter(LogEntry entry, LogFilter filter) {
        print("send a log", "filtered by " + filter.getName());
        done.countDown();
      }

      @Override
      public void onSave(LogEntry entry) {
        print("send a log", "saved for later");
        done.countDown();
      }

      @Override
      public void onError(LogEntry entry, Exception exception) {
        print("send a log", "failed: " + exception);
        done.countDown();
      }
    });
    ToastLogger.log(LogEntry.newBuilder().setLogType("example").setLogLevel(LogLevel.INFO)
        .setLogMessage("example started").build());
  }

  static void print(String step, Object result) {
    System.out.println("[example] " + step + ": " + result);
  }
}
