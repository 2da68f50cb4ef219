/*
 * Parses the consumables answer, whose data array becomes one MobillPurchase for each element.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

import java.util.List;

class ConsumablePurchasesResponse extends MobillResponse {
    ConsumablePurchasesResponse(String body) throws JSONException {
        super(body);
    }

    List<MobillPurchase> getData() throws JSONException {
        return dataPurchases();
    }
}
