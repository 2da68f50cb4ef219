/*
 * Reads and removes purchases kept in a private preferences file. getPurchases parses every entry
 * again on each call, and delete removes one entry by its key. Entries that fail to parse are
 * skipped but stay in the file.
 */
package com.pridalio.android.iap.google.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purchases that an earlier version of the SDK left unfinished on this device: one preference
 * per purchase, its id as key and {"purchaseData", "signature"} as value.
 */
public class LegacyPurchaseStore {
    private static final String PREFERENCES = "com.pridalio.iap.google.legacy_purchases";

    private final SharedPreferences preferences;

    public LegacyPurchaseStore(@NonNull Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * An entry that can't be read is left out.
     */
    @Nullable
    public List<LegacyPurchase> getPurchases() {
        // Always returns a list, which is empty when the file has no readable entry.
        List<LegacyPurchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                // String.valueOf makes any preference value readable as text; a value that isn't
                // JSON is skipped by the catch.
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                // A purchaseData lacking productId or purchaseToken also throws JSONException
                // inside BillingPurchase, so that entry is skipped too.
                purchases.add(new LegacyPurchase(entry.getKey(),
                        new BillingPurchase(json.getString("purchaseData"), json.getString("signature"))));
            } catch (JSONException ignored) {
            }
        }
        return purchases;
    }

    public void delete(@NonNull String id) {
        // apply writes to disk asynchronously, but the entry is gone from this preferences object
        // at once.
        preferences.edit().remove(id).apply();
    }

    public static class LegacyPurchase {
        private final String id;
        private final BillingPurchase purchase;

        LegacyPurchase(@NonNull String id, @NonNull BillingPurchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public BillingPurchase getPurchase() {
            return purchase;
        }
    }
}
