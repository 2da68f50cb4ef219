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
import com.pridalio.android.toastgb.iap.ToastGbIap;
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.launching.LaunchingInfoFetcher;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushConfiguration;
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
        purchase("GG", () -> purchase("ONESTORE", ExampleActivity.this::storeModules));
      }

      @Override
      public void onFilter(LogEntry entry, LogFilter filter) {
        print("send a log", "filtered by " + filter.getName());
        purchase("GG", () -> purchase("ONESTORE", ExampleActivity.this::storeModules));
      }

      @Override
      public void onSave(LogEntry entry) {
        print("send a log", "saved for later");
        purchase("GG", () -> purchase("ONESTORE", ExampleActivity.this::storeModules));
      }

      @Override
      public void onError(LogEntry entry, Exception exception) {
        print("send a log", "failed: " + exception);
        purchase("GG", () -> purchase("ONESTORE", ExampleActivity.this::storeModules));
      }
    });
    ToastLogger.log(LogEntry.newBuilder().setLogType("example").setLogLevel(LogLevel.INFO)
        .setLogMessage("example started").build());
  }

  /** Sets up a store, lists its products and requests a purchase, which ends unpaid. */
  private void purchase(String storeCode, Runnable next) {
    IapService service = IapServices.newService(IapConfiguration.newBuilder(this)
        .setAppKey("example-iap-app-key")
        .setStoreCode(storeCode)
        .setServiceZone(ServiceZone.REAL)
        .setPurchasesUpdatedListener(results -> {
          for (IapPurchaseResult result : results) {
            print(storeCode + " request a purchase",
                result.getMessage() + " (code " + result.getCode() + ")");
          }
          next.run();
        })
        .build());
    service.startSetup(setup -> {
      print(storeCode + " store setup", setup.getMessage());
      service.setUserId("example-user");
      service.queryProductDetails(this, (result, details, invalid) -> {
        if (details == null) {
          print(storeCode + " list products", result.getMessage());
          next.run();
          return;
        }
        for (IapProductDetails product : details) {
          print(storeCode + " list products", product.getProductId() + " "
              + product.getPrice() + " " + product.getPriceCurrencyCode());
        }
        service.launchPurchaseFlow(this, IapPurchaseFlowParams.newBuilder()
            .setProductId("gem_pack").build());
      });
    });
  }

  /** The game layer's store modules: products of a store through ToastGbIap. */
  private void storeModules() {
    ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(this)
        .setAppKey("example-iap-app-key")
        .setServiceZone(ToastGbServiceZone.REAL)
        .addStore("ONESTORE")
        .build());
    ToastGbIap.requestProductDetails(this, "ONESTORE", (store, result, valid, invalid) -> {
      print("store modules list products", store + ": " + result.getMessage()
          + (valid == null ? "" : ", " + valid.size() + " on sale"));
      registerPush();
    });
  }

  /** Registers this device's push token for the user, then queries what the server holds. */
  private void registerPush() {
    ToastSdk.setUserId("example-user");
    ToastPush.initialize("FCM",
        ToastPushConfiguration.newBuilder(this, "example-push-appkey").build());
    ToastPush.registerToken(this, ToastPushAgreement.newBuilder(true).build(), (result, token) -> {
      print("register push", result.getMessage() + ", token " + token);
      ToastPush.queryTokenInfo(this, (queried, info) -> {
        print("query push", queried.getMessage()
            + (info == null ? "" : ", user " + info.getUserId() + ", agreement "
            + info.getAgreement().allowNotifications()));
        done.countDown();
      });
    });
  }

  static void print(String step, Object result) {
    System.out.println("[example] " + step + ": " + result);
  }
}
