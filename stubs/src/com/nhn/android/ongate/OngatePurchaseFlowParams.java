/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

public class OngatePurchaseFlowParams {
  final String productId;

  private OngatePurchaseFlowParams(String productId) {
    this.productId = productId;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String productId;

    public Builder setProductId(String productId) {
      this.productId = productId;
      return this;
    }

    public OngatePurchaseFlowParams build() {
      return new OngatePurchaseFlowParams(productId);
    }
  }
}
