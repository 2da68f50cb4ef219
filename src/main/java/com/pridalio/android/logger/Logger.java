/*
 * Everything that touches the buffer, the flush flag and the log file runs as tasks on one
 * single-thread scheduled executor, so none of it needs locks. The public methods only queue
 * tasks. The constructor queues the settings update first, so every log is judged after that
 * update has run. A log goes from accept to the buffer to flush and send. A batch that fails goes
 * to save, and a successful send is followed by sendSaved. Listener callbacks are posted to the UI
 * thread, and sendCrash is the only call that blocks its caller.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.logger.api.SettingsUrlBuilder;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.BaseSettings;
import com.pridalio.android.logger.settings.ConsoleSettings;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.UiThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends the logs of one app key. Its console settings are fetched first; then each log passes the
 * level and the filters, takes the logger's user fields, and waits in a buffer that is sent in
 * batches to the log collector. A batch that cannot be sent is saved in a file and sent after the
 * next batch that gets through. All of it runs on the logger's own thread.
 */
public class Logger {

  private static final String TAG = "Logger";
  /**
   * The longest time sendCrash blocks its caller.
   */
  private static final long CRASH_TIMEOUT_SECONDS = 10;

  private final LoggerConfiguration configuration;
  private final BaseSettings settings = new ConsoleSettings();
  private final List<LogFilter> filters = new ArrayList<>();
  /**
   * A concurrent map because setUserField writes it from the caller's thread while the executor
   * thread reads it in addUserFields.
   */
  private final Map<String, Object> userFields = new ConcurrentHashMap<>();
  /**
   * Only ever touched on the executor thread, which is why a plain ArrayList is enough. Entries
   * are kept oldest first.
   */
  private final List<LogEntry> buffer = new ArrayList<>();
  private final File logFile;
  /**
   * One thread, so tasks run in the order they are queued. This order is what the settings update,
   * the buffer and the flush flag rely on.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /**
   * Read and written only on the executor thread. It keeps at most one delayed flush pending at a
   * time.
   */
  private boolean flushScheduled;
  @Nullable
  private volatile ToastLoggerListener listener;

  Logger(@NonNull final Context context, @NonNull final LoggerConfiguration configuration) {
    this.configuration = configuration;
    // One file per app key under the app's files directory, so loggers for different keys never
    // share saved logs.
    this.logFile = new File(new File(context.getFilesDir(), "logger"),
        configuration.getAppKey() + ".log");
    // The only filter a new logger has.
    filters.add(new DuplicateLogFilter(true));
    // Queued before any log task, so accept always runs after the settings update.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        settings.update(context, ApiVersion.V1, configuration.getServiceZone(),
            configuration.getAppKey());
        ToastLog.d(TAG, settings.getName() + " settings of " + configuration.getAppKey()
            + ": level " + settings.getLogLevel());
      }
    });
  }

  public void setLoggerListener(@Nullable ToastLoggerListener listener) {
    this.listener = listener;
  }

  /**
   * Each later log carries the field, unless it has one of the same name. A null value is ignored.
   */
  public void setUserField(@Nullable String field, @Nullable Object value) {
    if (field != null && value != null) {
      userFields.put(field, value);
    }
  }

  public void debug(String logType, String message, @Nullable Map<String, ?> fields) {
    log(LogLevel.DEBUG, logType, message, fields);
  }

  public void info(String logType, String message, @Nullable Map<String, ?> fields) {
    log(LogLevel.INFO, logType, message, fields);
  }

  public void warn(String logType, String message, @Nullable Map<String, ?> fields) {
    log(LogLevel.WARN, logType, message, fields);
  }

  public void error(String logType, String message, @Nullable Map<String, ?> fields) {
    log(LogLevel.ERROR, logType, message, fields);
  }

  public void fatal(String logType, String message, @Nullable Map<String, ?> fields) {
    log(LogLevel.FATAL, logType, message, fields);
  }

  private void log(LogLevel level, String logType, String message,
                   @Nullable Map<String, ?> fields) {
    // The entry is built on the caller's thread. Only accept, with the level check, the filters
    // and the buffering, runs on the executor.
    LogEntry.Builder builder = LogEntry.newBuilder()
        .setLogType(logType)
        .setLogLevel(level)
        .setLogMessage(message);
    if (fields != null) {
      for (Map.Entry<String, ?> field : fields.entrySet()) {
        // Per-call fields are set now, before the logger's own user fields, so addUserFields later
        // leaves them in place.
        builder.setUserField(field.getKey(), field.getValue());
      }
    }
    log(builder.build());
  }

  public void log(@NonNull final LogEntry entry) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        accept(entry);
      }
    });
  }

  /**
   * Sends a crash report to the crash collector at once, and waits until it is sent or has failed.
   */
  public void sendCrash(@NonNull final LogEntry entry) {
    try {
      // Bypasses the level, the filters and the buffer. The crash goes straight to the "crashes"
      // resource with the normal retries. If the wait times out, the task is not cancelled and may
      // still send later.
      executor.submit(new Runnable() {
        @Override
        public void run() {
          addUserFields(entry);
          List<LogEntry> crash = Collections.singletonList(entry);
          try {
            send("crashes", crash);
            notifyListener(crash, Event.SUCCESS, null);
          } catch (IOException | JSONException e) {
            notifyListener(crash, Event.ERROR, e);
          }
        }
      }).get(CRASH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      ToastLog.w(TAG, "Crash report not sent: " + e);
    }
  }

  private void accept(LogEntry entry) {
    // With the level WARN, for example, an INFO log (priority 4) is below WARN (5) and is dropped
    // without any listener call.
    if (!settings.isLogEnabled()
        || entry.getLogLevel().priority() < settings.getLogLevel().priority()) {
      return;
    }
    for (LogFilter filter : filters) {
      // A non-zero result from any filter drops the log. Filters run in the order they were added,
      // and the first match is the one reported.
      if (filter.filter(entry) != 0) {
        notifyListener(Collections.singletonList(entry), Event.FILTER, filter);
        return;
      }
    }
    // Added only after filtering, so filters see a log without the logger's user fields.
    addUserFields(entry);
    if (!settings.isSendEnabled()) {
      // When sending is disabled, every log goes straight to the file, or to onError if the file
      // cannot take it.
      save(Collections.singletonList(entry), new IOException("Sending is disabled."));
      return;
    }
    buffer.add(entry);
    // This evicts the oldest entry, not the new one. With a buffer size of 100, the 101st log
    // pushes out the first and reports it as an error.
    if (buffer.size() > settings.getBufferSize()) {
      notifyListener(Collections.singletonList(buffer.remove(0)), Event.ERROR,
          new IOException("The log buffer is full."));
    }
    // Reaching the flush count sends at once. Otherwise a delayed flush is scheduled after the
    // buffer timeout, unless one is already pending.
    if (buffer.size() >= settings.getBufferFlushCount()) {
      flush();
    } else {
      scheduleFlush(settings.getBufferTimeout());
    }
  }

  private void addUserFields(LogEntry entry) {
    for (Map.Entry<String, Object> field : userFields.entrySet()) {
      if (entry.getUserField(field.getKey()) == null) {
        entry.setUserField(field.getKey(), field.getValue());
      }
    }
  }

  /**
   * If a flush is already pending, the new delay is ignored, so the first log's timeout decides
   * when a quiet buffer is sent.
   */
  private void scheduleFlush(long delayMillis) {
    if (flushScheduled) {
      return;
    }
    flushScheduled = true;
    executor.schedule(new Runnable() {
      @Override
      public void run() {
        // Cleared before flushing, so a flush that leaves entries behind can schedule the next
        // one.
        flushScheduled = false;
        flush();
      }
    }, delayMillis, TimeUnit.MILLISECONDS);
  }

  private void flush() {
    if (buffer.isEmpty()) {
      return;
    }
    // Takes at most the flush count from the front. With 7 buffered and a flush count of 5, five
    // are sent and two stay for the next round.
    List<LogEntry> head = buffer.subList(0, Math.min(buffer.size(), settings.getBufferFlushCount()));
    List<LogEntry> batch = new ArrayList<>(head);
    // Clearing the subList view removes those entries from the buffer itself. The batch is a copy,
    // so it survives the clear.
    head.clear();
    try {
      send("logs", batch);
      notifyListener(batch, Event.SUCCESS, null);
      // Saved logs are sent only after a live batch gets through, which shows the collector is
      // reachable.
      sendSaved();
    } catch (IOException | JSONException e) {
      save(batch, e);
    }
    if (!buffer.isEmpty()) {
      // Leftover entries wait the send delay, not the buffer timeout.
      scheduleFlush(settings.getSendDelay());
    }
  }

  /**
   * Crash and log sends share this serialisation and the retry loop below. Only the resource name
   * differs.
   */
  private void send(String resource, List<LogEntry> entries) throws IOException, JSONException {
    JSONArray logs = new JSONArray();
    for (LogEntry entry : entries) {
      logs.put(toJson(entry));
    }
    send(resource, logs);
  }

  /**
   * Posts the logs, and tries again as often as the settings say when that fails.
   */
  private void send(String resource, JSONArray logs) throws IOException, JSONException {
    // The request is built once and reused for each attempt.
    DefaultHttpRequest request = DefaultHttpRequest.newBuilder()
        .addHeader("Content-Type", "application/json")
        .setMethod("POST")
        .setUrl(SettingsUrlBuilder.build(ApiVersion.V1, configuration.getServiceZone(),
            configuration.getAppKey(), resource).toString())
        .setBody(new JSONObject().put("logs", logs).toString())
        .build();
    IOException failure = null;
    // There are retryCount + 1 attempts in all. With a retry count of 2, attempts 0, 1 and 2 run,
    // with a sleep before the second and the third.
    for (int attempt = 0; attempt <= settings.getSendRetryCount(); attempt++) {
      if (attempt > 0) {
        try {
          Thread.sleep(settings.getSendIntervalMillis());
        } catch (InterruptedException e) {
          // Restores the interrupt flag. InterruptedIOException is an IOException, so the caller
          // saves the batch as it would after a network failure.
          Thread.currentThread().interrupt();
          throw new InterruptedIOException("Interrupted while sending logs.");
        }
      }
      try {
        HttpResponse response = HttpClient.execute(request);
        if (response.isSuccessful()) {
          return;
        }
        // A non-success status counts as a failure. It is retried like an exception, and only the
        // last failure is thrown.
        failure = new IOException(response.getMessage() + " (" + response.getCode() + ")");
      } catch (IOException e) {
        failure = e;
      }
    }
    throw failure;
  }

  /**
   * Appends the logs to the file when the settings allow it and the file stays within its size;
   * otherwise they are lost.
   */
  private void save(List<LogEntry> entries, Exception cause) {
    if (settings.isLogFileEnabled()) {
      try {
        StringBuilder lines = new StringBuilder();
        for (LogEntry entry : entries) {
          lines.append(toJson(entry)).append('\n');
        }
        byte[] bytes = lines.toString().getBytes(StandardCharsets.UTF_8);
        // File.length() is 0 when the file does not exist. A batch that would push the file past
        // its maximum size is refused whole, not cut to fit.
        if (logFile.length() + bytes.length <= settings.getLogFileMaxSize()) {
          // Creates the logger directory on first use. Appending keeps earlier saved batches, one
          // JSON object per line.
          logFile.getParentFile().mkdirs();
          try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write(bytes);
          }
          notifyListener(entries, Event.SAVE, null);
          return;
        }
      } catch (IOException | JSONException e) {
        // A write or serialisation error replaces the original cause, so the listener sees why
        // saving failed.
        cause = e;
      }
    }
    // Reached when file logging is off, when the batch does not fit, or when the write failed. The
    // batch is then lost.
    notifyListener(entries, Event.ERROR, cause);
  }

  /**
   * Sends the saved logs that are not older than the days to retain, then removes the file.
   */
  private void sendSaved() {
    if (!logFile.exists()) {
      return;
    }
    // The cutoff in milliseconds. With 7 retain days, lines whose createTime is more than seven
    // days old are skipped.
    long oldest = System.currentTimeMillis()
        - TimeUnit.DAYS.toMillis(settings.getMaxRetainDays());
    JSONArray logs = new JSONArray();
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        JSONObject log = new JSONObject(line);
        // Every kept line goes into one request, however many there are, instead of being split by
        // the flush count.
        if (log.getLong("createTime") >= oldest) {
          logs.put(log);
        }
      }
      if (logs.length() > 0) {
        send("logs", logs);
      }
      // Runs only when everything parsed and any send succeeded. A bad line or a failed send
      // throws first and leaves the file for the next try.
      logFile.delete();
    } catch (IOException | JSONException e) {
      ToastLog.w(TAG, "Saved logs not sent: " + e);
    }
  }

  private static JSONObject toJson(LogEntry entry) throws JSONException {
    // The entry's own fields are the top-level keys. User fields go under a nested "userFields"
    // object, and only when the entry has any.
    JSONObject json = new JSONObject(entry.getFieldMap());
    Map<String, Object> fields = entry.getUserFields();
    return (fields == null) ? json : json.put("userFields", new Json(fields).toJsonObject());
  }

  /**
   * Which listener callback notifyListener calls for each entry.
   */
  private enum Event { SUCCESS, FILTER, SAVE, ERROR }

  private void notifyListener(final List<LogEntry> entries, final Event event,
                              @Nullable final Object detail) {
    // Read once from the volatile field, so a listener swapped in the meantime cannot split one
    // batch across two listeners.
    final ToastLoggerListener target = listener;
    if (target == null) {
      return;
    }
    // Callbacks always run on the UI thread, one per entry. The detail is cast to a LogFilter for
    // FILTER events and to an Exception for ERROR events.
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        for (LogEntry entry : entries) {
          if (event == Event.SUCCESS) {
            target.onSuccess(entry);
          } else if (event == Event.FILTER) {
            target.onFilter(entry, (LogFilter) detail);
          } else if (event == Event.SAVE) {
            target.onSave(entry);
          } else {
            target.onError(entry, (Exception) detail);
          }
        }
      }
    });
  }
}
