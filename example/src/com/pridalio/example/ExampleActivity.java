/*
 * Chains the SDK's game calls into one fixed sequence: initialize, guest login, item list and
 * purchase, push registration and query, one logger message, then logout. Each step's callback
 * prints its result and then starts the next step, whether the step succeeded or failed. Since
 * every next call sits inside the previous callback, no two steps overlap. The latch countdown in
 * the last step is the only outside signal that the whole sequence ran.
 */
package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.concurrent.CountDownLatch;

/**
 * The example game: one Activity that makes a game's calls, one after another, and prints each
 * result as it comes.
 */
public class ExampleActivity extends Activity {

  /** Counted down when the last step has printed its result. */
  public static final CountDownLatch done = new CountDownLatch(1);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts the chain: the next step is called only from this callback, so nothing else runs
    // until initialization answers.
    Gamebase.initialize(this, GamebaseConfiguration.newBuilder("example-game", "1.0.0", "GG")
        .build(), (launching, error) -> {
          print("initialize", error != null ? failure(error)
              : "launching status " + launching.getStatus().getCode() + " "
              + launching.getStatus().getMessage());
          login();
        });
  }

  private void login() {
    Gamebase.login(this, "guest", (token, error) -> {
      print("login as guest", error != null ? failure(error) : "user " + token.getUserId());
      purchase();
    });
  }

  private void purchase() {
    // On error the purchase is skipped and the chain goes straight to push registration, so the
    // later steps still run.
    Gamebase.Purchase.requestItemListPurchasable(this, (items, error) -> {
      if (error != null) {
        print("list items", failure(error));
        registerPush();
        return;
      }
      for (PurchasableItem item : items) {
        print("list items", item.itemSeq + " " + item.marketItemId + " " + item.price + " "
            + item.currency);
      }
      // Buys the first listed item by its itemSeq; push registration follows from this callback on
      // success and failure alike.
      Gamebase.Purchase.requestPurchase(this, items.get(0).itemSeq, (receipt, failure) -> {
        print("request a purchase", failure != null ? failure(failure)
            : "paid, payment " + receipt.paymentSeq);
        registerPush();
      });
    });
  }

  private void registerPush() {
    Gamebase.Push.registerPush(this, new PushConfiguration(true, false, false), error -> {
      print("register push", error != null ? failure(error) : "registered");
      // The query is nested in the registration callback, so it never races the registration and
      // still runs when registration failed.
      Gamebase.Push.queryPush(this, (configuration, failure) -> {
        print("query push", failure != null ? failure(failure)
            : "push enabled " + configuration.pushEnabled);
        sendLog();
      });
    });
  }

  private void sendLog() {
    // The listener is set before info() is called below, so the delivery result reaches it
    // whichever of the four outcomes it is.
    Gamebase.Logger.initialize(this, new LoggerConfiguration("example-app-key"));
    // All four outcomes (delivered, filtered, saved, failed) print and then log out, so the chain
    // ends however the message fares.
    Gamebase.Logger.setLoggerListener(new LoggerListener() {
      @Override
      public void onSuccess(LogEntry entry) {
        print("send a log", "delivered \"" + entry.getLogMessage() + "\"");
        logout();
      }

      @Override
      public void onFilter(LogEntry entry, LogFilter filter) {
        print("send a log", "filtered");
        logout();
      }

      @Override
      public void onSave(LogEntry entry) {
        print("send a log", "saved for later");
        logout();
      }

      @Override
      public void onError(LogEntry entry, GamebaseException exception) {
        print("send a log", failure(exception));
        logout();
      }
    });
    Gamebase.Logger.info("example started");
  }

  private void logout() {
    Gamebase.logout(this, error -> {
      print("logout", error != null ? failure(error) : "logged out");
      // The latch starts at one, so this single countdown releases every thread waiting on it.
      done.countDown();
    });
  }

  /**
   * Formats an error as its code then its message, for example code 7 with message timeout gives
   * "error 7 timeout".
   */
  private static String failure(GamebaseException error) {
    return "error " + error.getCode() + " " + error.getMessage();
  }

  /**
   * Package-visible so other example code prints in the same "[example] step: result" form; a null
   * result prints as null through string concatenation.
   */
  static void print(String step, Object result) {
    System.out.println("[example] " + step + ": " + result);
  }
}
