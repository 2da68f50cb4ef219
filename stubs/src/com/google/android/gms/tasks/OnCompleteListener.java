/*
 * Stand-in for the Google Play services task API: told when a Task completes.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
  void onComplete(@NonNull Task<T> task);
}
