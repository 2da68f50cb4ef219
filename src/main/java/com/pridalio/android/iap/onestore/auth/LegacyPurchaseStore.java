/*
 * Reads and deletes purchase records kept in a private SharedPreferences file. Each stored JSON
 * string becomes an OneStorePurchase tagged with its preference key. Callers load all records,
 * process each purchase, and then delete it by its ID; no method here writes new records.
 */
package com.pridalio.android.iap.onestore.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purchases that an earlier SDK version left unfinished on the device: one preference a
 * purchase, its ID as key and {"purchaseData", "signature"} as value. An unreadable record is
 * skipped.
 */
public class LegacyPurchaseStore {
    /**
     * Records already stored on devices are found under this file name, so changing it would leave
     * them unread.
     */
    private static final String PREFERENCES = "com.pridalio.iap.onestore.purchases";

    @NonNull
    private final SharedPreferences preferences;

    public LegacyPurchaseStore(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Nullable
    public List<Record> loadAll() {
        List<Record> records = new ArrayList<>();
        // getAll() returns every key. String.valueOf turns any value that is not a string into
        // text, and that text then fails JSON parsing and is skipped.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                JSONObject o = new JSONObject(String.valueOf(entry.getValue()));
                records.add(new Record(entry.getKey(),
                        new OneStorePurchase(o.getString("purchaseData"), o.getString("signature"))));
            } catch (JSONException ignored) {
            }
        }
        // An empty file gives an empty list, not null.
        return records;
    }

    public void delete(@NonNull String id) {
        // apply() removes the key from this SharedPreferences object at once and writes it to disk
        // in the background.
        preferences.edit().remove(id).apply();
    }

    /**
     * Pairs a preference key with its purchase, so that the key can be passed to delete once the
     * purchase has been processed.
     */
    public static class Record {
        @NonNull
        private final String id;
        @NonNull
        private final OneStorePurchase purchase;

        Record(@NonNull String id, @NonNull OneStorePurchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public OneStorePurchase getPurchase() {
            return purchase;
        }
    }
}
