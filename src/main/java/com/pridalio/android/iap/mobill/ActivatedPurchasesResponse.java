/*
 * Parses a subscriptions response body and returns its purchases through MobillResponse's
 * dataPurchases.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

import java.util.List;

class ActivatedPurchasesResponse extends MobillResponse {
    ActivatedPurchasesResponse(String body) throws JSONException {
        super(body);
    }

    List<MobillPurchase> getData() throws JSONException {
        return dataPurchases();
    }
}
