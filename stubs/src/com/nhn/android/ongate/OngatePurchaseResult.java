/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

public class OngatePurchaseResult extends OngateResult {
  private final OngatePurchase purchase;

  OngatePurchaseResult(int code, String message, OngatePurchase purchase) {
    super(code, message);
    this.purchase = purchase;
  }

  public OngatePurchase getPurchase() {
    return purchase;
  }
}
