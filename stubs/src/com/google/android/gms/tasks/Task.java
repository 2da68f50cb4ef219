/*
 * Stand-in for the Google Play services task API, only as the push library's FCM service calls
 * it: a task that is already complete with a result or an exception.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Task<T> {

  private final T result;
  private final Exception exception;

  public Task(@Nullable T result, @Nullable Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public T getResult() {
    return result;
  }

  @Nullable
  public Exception getException() {
    return exception;
  }

  /** The task is complete, so the listener runs at once. */
  @NonNull
  public Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener) {
    // Runs here on the caller's thread; Play services' Task uses the main thread.
    listener.onComplete(this);
    return this;
  }
}
