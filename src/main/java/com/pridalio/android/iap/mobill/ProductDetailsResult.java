/*
 * Parses the product answer's data in the constructor, all at once, so a malformed payload fails
 * there and never at a later getter.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's state on the purchase server and its products.
 */
class ProductDetailsResult {
    private final boolean appEnabled;
    private final String packageName;
    private final List<MobillProductDetails> productDetails = new ArrayList<>();

    ProductDetailsResult(JSONObject data) throws JSONException {
        // getBoolean, getString and getJSONArray throw when appEnabled, packageName or
        // productDetails is missing, so all three keys are required.
        this.appEnabled = data.getBoolean("appEnabled");
        this.packageName = data.getString("packageName");
        JSONArray products = data.getJSONArray("productDetails");
        for (int i = 0; i < products.length(); i++) {
            productDetails.add(new MobillProductDetails(products.getJSONObject(i)));
        }
    }

    boolean isAppEnabled() {
        return appEnabled;
    }

    String getPackageName() {
        return packageName;
    }

    List<MobillProductDetails> getProductDetails() {
        // Returns the internal list itself, so changes a caller makes to it show up here.
        return productDetails;
    }
}
