/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

import org.json.JSONObject;

/** A product of the catalogue under "ongate" in stubs/data/standin.json. */
public class OngateProduct {
  final JSONObject data;

  OngateProduct(JSONObject data) {
    this.data = data;
  }

  public boolean isActivated() {
    return data.optBoolean("activated");
  }

  public String getProductId() {
    return data.optString("productId");
  }

  public long getProductSequence() {
    return data.optLong("productSequence");
  }

  public String getProductTitle() {
    return data.optString("title");
  }

  public float getPrice() {
    return (float) data.optDouble("price");
  }

  public String getPriceCurrencyCode() {
    return data.optString("currency");
  }
}
