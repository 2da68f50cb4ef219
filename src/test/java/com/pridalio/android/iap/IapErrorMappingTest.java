/*
 * Checks that server and billing failures reach callers as the IapResult codes they act on.
 * MobillResultConverter turns a MobillException carrying a server code into an IapException, and
 * BillingErrorMapper turns either a billing response code or a BillingException into a result.
 * Neither needs a store connection, so each case is a single direct call.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.response.BillingErrorMapper;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.util.MobillResultConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IapErrorMappingTest {

  @Test
  public void purchaseServerFailuresBecomeTheResultsCallersActOn() {
    // Each row pairs a server code with the result code it must become; 9 and 4001 share one
    // result, and 77 matches no listed code, so it must fall to UNDEFINED_ERROR.
    int[][] cases = {
        {1, IapResult.NETWORK_NOT_CONNECTED}, {8, IapResult.INACTIVATED_APP},
        {9, IapResult.DEVELOPER_ERROR}, {4001, IapResult.DEVELOPER_ERROR},
        {4004, IapResult.PRODUCT_UNAVAILABLE}, {4100, IapResult.VERIFY_PURCHASE_FAILED},
        {4101, IapResult.PURCHASE_ALREADY_CONSUMED}, {4102, IapResult.PURCHASE_ALREADY_REFUNDED},
        {503, IapResult.SERVICE_UNAVAILABLE}, {77, IapResult.UNDEFINED_ERROR}};
    for (int[] c : cases) {
      IapException e = MobillResultConverter.newException(new MobillException(c[0], "m"));
      assertEquals("server code " + c[0], c[1], e.getResult().getCode());
      // The server's message text must pass through unchanged, whatever the code.
      assertEquals("m", e.getResult().getMessage());
    }
  }

  @Test
  public void billingCodesKeepTheirNumberAndUnknownOnesAreUndefined() {
    assertEquals(IapResult.PRODUCT_ALREADY_OWNED, BillingErrorMapper.fromResponseCode(7).getCode());
    assertEquals(IapResult.FEATURE_NOT_SUPPORTED, BillingErrorMapper.fromResponseCode(-2).getCode());
    // A response code the mapper does not recognise becomes UNDEFINED_ERROR instead of failing.
    assertEquals(IapResult.UNDEFINED_ERROR, BillingErrorMapper.fromResponseCode(12).getCode());
    // A BillingException already carries an IapResult code, and the mapper keeps that code as it
    // is.
    IapException e = BillingErrorMapper.fromException(new BillingException(IapResult.USER_CANCELED));
    assertEquals(IapResult.USER_CANCELED, e.getResult().getCode());
  }
}
