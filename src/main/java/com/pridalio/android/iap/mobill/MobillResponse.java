/*
 * Base parser for every purchase server answer. The constructor parses the body and requires a
 * code, the error and trace accessors read the top level, and subclasses get their payload through
 * dataObject or dataPurchases.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase server answer: {"code": 0, "message": "...", "trace": {"message", "detail"}, "data": ...}.
 * A code other than 0 is an error. Subclasses read the data; each is built through its
 * (String body) constructor.
 */
abstract class MobillResponse {
    @NonNull
    private final JSONObject json;

    MobillResponse(@NonNull String body) throws JSONException {
        this.json = new JSONObject(body);
        // getInt throws JSONException when code is missing or not numeric, so such a body fails
        // here; optInt would instead read it as 0, which means success.
        json.getInt("code");
    }

    boolean hasError() {
        return getCode() != 0;
    }

    int getCode() {
        return json.optInt("code");
    }

    @NonNull
    String getMessage() {
        return json.optString("message");
    }

    boolean hasTrace() {
        return json.optJSONObject("trace") != null;
    }

    @Nullable
    String getTraceMessage() {
        // hasTrace has already shown the trace object is present, so this second optJSONObject
        // call does not return null.
        return hasTrace() ? json.optJSONObject("trace").optString("message", null) : null;
    }

    @Nullable
    String getTraceDetail() {
        return hasTrace() ? json.optJSONObject("trace").optString("detail", null) : null;
    }

    @NonNull
    JSONObject dataObject() throws JSONException {
        // Throws JSONException when data is missing or is not an object.
        return json.getJSONObject("data");
    }

    @NonNull
    List<MobillPurchase> dataPurchases() throws JSONException {
        // An empty array gives an empty list; a missing array or an element that is not an object
        // throws.
        JSONArray array = json.getJSONArray("data");
        List<MobillPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            purchases.add(new MobillPurchase(array.getJSONObject(i)));
        }
        return purchases;
    }

    @Nullable
    String toJsonString(int indentFactor) {
        try {
            // A JSONException while formatting is caught and turned into null.
            return json.toString(indentFactor);
        } catch (JSONException e) {
            return null;
        }
    }
}
