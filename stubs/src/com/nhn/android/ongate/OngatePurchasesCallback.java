/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

import java.util.List;

public interface OngatePurchasesCallback {
  void onPurchasesResponse(OngateResult result, List<OngatePurchase> purchases);
}
