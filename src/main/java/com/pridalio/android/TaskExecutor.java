/*
 * Provides a process-wide single-thread executor with named scopes. Tasks for a scope that is not
 * yet ready are queued per scope and submitted in arrival order when setReady runs; tasks for a
 * ready scope go straight to the thread. All tasks share the one thread, so they run one at a time
 * in submission order.
 */
package com.pridalio.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the core's work on one background thread. A scoped task waits until its scope is marked
 * ready, then runs on that thread.
 */
public class TaskExecutor {

  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Set<String> readyScopes = new HashSet<>();
  private final Map<String, List<Runnable>> pending = new HashMap<>();

  private TaskExecutor() {
  }

  public static TaskExecutor getInstance() {
    return Holder.INSTANCE;
  }

  public synchronized boolean isReady(@NonNull Context context, @NonNull String scope) {
    return readyScopes.contains(scope);
  }

  /**
   * Marks a scope ready and runs the tasks that waited for it.
   */
  public void setReady(@NonNull String scope) {
    List<Runnable> waiting;
    synchronized (this) {
      readyScopes.add(scope);
      // The queue is removed under the same lock that execute uses, so each task is either queued
      // before this point or sees the scope ready; none is lost.
      waiting = pending.remove(scope);
    }
    if (waiting != null) {
      for (Runnable task : waiting) {
        execute(task);
      }
    }
  }

  public void execute(@NonNull Context context, @NonNull String scope, @NonNull Runnable task) {
    synchronized (this) {
      if (!readyScopes.contains(scope)) {
        List<Runnable> waiting = pending.get(scope);
        if (waiting == null) {
          waiting = new ArrayList<>();
          pending.put(scope, waiting);
        }
        waiting.add(task);
        return;
      }
    }
    execute(task);
  }

  public void execute(@NonNull Runnable task) {
    executor.execute(task);
  }

  /**
   * The holder class gives lazy, thread-safe creation on the first getInstance.
   */
  private static class Holder {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
  }
}
