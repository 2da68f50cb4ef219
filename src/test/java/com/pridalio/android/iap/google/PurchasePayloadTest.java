/*
 * Checks how developer payloads written by PurchasePayloadFactory are read back. A reserved
 * payload is built from app key, product type, user and payment sequence, and it must parse only
 * as reserved. A payload made for a user from store product details must not parse as reserved,
 * and its signed data, decoded by GoogleIapClient.parseSignedData, must carry the store's price.
 * PackageVerifyTask must refuse a reserved purchase that names another package. Purchases are
 * built from plain JSON by purchaseWith, so no store is involved.
 */
package com.pridalio.android.iap.google;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PurchasePayloadTest {

  @Test
  public void aReservedPayloadReadsBackOnlyAsReserved() throws Exception {
    String payload = PurchasePayloadFactory.create("com.example.game", "CONSUMABLE", "user-1", "1042").getPayload();
    BillingPurchase purchase = purchaseWith(payload);

    ReservedPurchasePayload reserved = PurchasePayloadFactory.parseReservedPayload(purchase);
    assertEquals("com.example.game", reserved.getAppKey());
    assertEquals("1042", reserved.getPaymentSeq());
    assertEquals("user-1", reserved.getUserId());
    assertEquals("CONSUMABLE", reserved.getProductType());
    // The payload kinds exclude each other: the same purchase gives null from both the
    // non-reserved parser and the legacy parser.
    assertNull(PurchasePayloadFactory.parseNonReservedPayload(purchase));
    assertNull(PurchasePayloadFactory.parseLegacyPayload(purchase));
  }

  @Test
  public void aPayloadForAUserCarriesTheStorePriceThroughItsSignedData() throws Exception {
    IapProduct product = new IapProduct.Builder().setProductId("gem_pack").setProductType("CONSUMABLE").build();
    // A price_amount_micros of 1990000 is 1.99 in USD, since micros are millionths of the currency
    // unit.
    BillingProductDetails details = new BillingProductDetails(
        "{\"productId\":\"gem_pack\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
    SignedPurchasePayload payload = PurchasePayloadFactory.createForUser(product, details, "user-2");

    // A payload made for a user is not mistaken for a reserved one.
    assertNull(PurchasePayloadFactory.parseReservedPayload(purchaseWith(payload.getPayload())));
    NonReservedPurchasePayload signed = GoogleIapClient.parseSignedData(payload.getSignedData());
    assertEquals(1990000, signed.getPriceAmountMicros());
    assertEquals("USD", signed.getPriceCurrencyCode());
    assertEquals("user-2", signed.getUserId());
    assertEquals("CONSUMABLE", signed.getProductType());
  }

  @Test
  public void aPurchaseReservedByAnotherPackageIsRefused() throws Exception {
    // The purchases listener does nothing, because no purchase flow runs here and verify is called
    // directly on the task.
    GoogleIapClient client = new GoogleIapClient(RuntimeEnvironment.getApplication(), "iap-app-key",
        ServiceZone.REAL, (code, purchases) -> { });
    String payload = PurchasePayloadFactory.create("com.other.app", "CONSUMABLE", "user-3", "1043").getPayload();
    BillingPurchase purchase = purchaseWith(payload);
    try {
      // The reserved payload names com.other.app rather than the running application, so verify
      // must throw instead of returning.
      new PackageVerifyTask(client, purchase, PurchasePayloadFactory.parseReservedPayload(purchase)).verify();
      fail();
    } catch (IapException e) {
      // Only the result code of the refusal is checked, not its message.
      assertEquals(5, e.getResult().getCode());
    }
  }

  /**
   * Builds a purchase whose JSON carries the given developerPayload; the product id, token and
   * signature are fixed, so the payload is the only thing that varies between tests.
   */
  private static BillingPurchase purchaseWith(String developerPayload) throws Exception {
    JSONObject data = new JSONObject().put("productId", "gem_pack").put("purchaseToken", "token")
        .put("developerPayload", developerPayload);
    return new BillingPurchase(data.toString(), "signature");
  }
}
