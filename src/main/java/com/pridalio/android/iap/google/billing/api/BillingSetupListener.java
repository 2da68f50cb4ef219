/*
 * Receives the outcome of BillingApiClient.startConnection, and a lost connection.
 */
package com.pridalio.android.iap.google.billing.api;

public interface BillingSetupListener {
    void onResponse(int responseCode);

    void onDisconnected();
}
