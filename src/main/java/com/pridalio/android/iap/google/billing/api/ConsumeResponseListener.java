/*
 * Receives a consume call's response code and a short message.
 */
package com.pridalio.android.iap.google.billing.api;

import androidx.annotation.Nullable;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, @Nullable String message);
}
