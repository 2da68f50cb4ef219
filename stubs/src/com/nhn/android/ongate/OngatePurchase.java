/* Stand-in for the Ongate billing SDK: not the real SDK; the members its callers use. */
package com.nhn.android.ongate;

public class OngatePurchase {
  private final OngateProduct product;
  private final String paymentSequence;
  private final String userId;
  private final String purchaseToken;

  OngatePurchase(OngateProduct product, String paymentSequence, String userId, String purchaseToken) {
    this.product = product;
    this.paymentSequence = paymentSequence;
    this.userId = userId;
    this.purchaseToken = purchaseToken;
  }

  public String getProductId() {
    return product.getProductId();
  }

  public long getProductSequence() {
    return product.getProductSequence();
  }

  public String getPaymentSequence() {
    return paymentSequence;
  }

  public float getPrice() {
    return product.getPrice();
  }

  public String getPriceCurrencyCode() {
    return product.getPriceCurrencyCode();
  }

  public String getUserId() {
    return userId;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
