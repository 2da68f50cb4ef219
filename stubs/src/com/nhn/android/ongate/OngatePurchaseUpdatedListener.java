/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

public interface OngatePurchaseUpdatedListener {
  void onPurchaseUpdated(OngatePurchaseResult result);
}
