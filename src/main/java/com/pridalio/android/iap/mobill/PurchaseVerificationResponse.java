/*
 * Parses the verification answer, whose data object becomes the verified MobillPurchase.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

class PurchaseVerificationResponse extends MobillResponse {
    PurchaseVerificationResponse(String body) throws JSONException {
        super(body);
    }

    MobillPurchase getData() throws JSONException {
        return new MobillPurchase(dataObject());
    }
}
