/*
 * Parses the product answer, turning its data object into a ProductDetailsResult that throws when
 * a required key is missing.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

class ProductDetailsResponse extends MobillResponse {
    ProductDetailsResponse(String body) throws JSONException {
        super(body);
    }

    ProductDetailsResult getData() throws JSONException {
        return new ProductDetailsResult(dataObject());
    }
}
