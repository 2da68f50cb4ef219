package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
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
        purchase();
      }

      @Override
      public void onFilter(LogEntry entry, LogFilter filter) {
        print("send a log", "filtered by " + filter.getName());
        purchase();
      }

      @Override
      public void onSave(LogEntry entry) {
        print("send a log", "saved for later");
        purchase();
      }

      @Override
      public void onError(LogEntry entry, Exception exception) {
        print("send a log", "failed: " + exception);
        purchase();
      }
    });
    ToastLogger.log(LogEntry.newBuilder().setLogType("example").setLogLevel(LogLevel.INFO)
        .setLogMessage("example started").build());
  }

  private void purchase() {
    IapService service = IapServices.newService(IapConfiguration.newBuilder(this)
        .setAppKey("example-iap-app-key")
        .setStoreCode("GG")
        .setServiceZone(ServiceZone.REAL)
        .setPurchasesUpdatedListener(results -> {
          for (IapPurchaseResult result : results) {
            print("request a purchase", result.getMessage() + " (code " + result.getCode() + ")");
          }
          done.countDown();
        })
        .build());
    service.startSetup(setup -> {
      print("store setup", setup.getMessage());
      service.setUserId("example-user");
      service.queryProductDetails(this, (result, details, invalid) -> {
        if (details == null) {
          print("list products", result.getMessage());
          done.countDown();
          return;
        }
        for (IapProductDetails product : details) {
          print("list products", product.getProductId() + " " + product.getPrice() + " "
              + product.getPriceCurrencyCode());
        }
        service.launchPurchaseFlow(this, IapPurchaseFlowParams.newBuilder()
            .setProductId("gem_pack").build());
      });
    });
  }

  static void print(String step, Object result) {
    System.out.println("[example] " + step + ": " + result);
  }
}
