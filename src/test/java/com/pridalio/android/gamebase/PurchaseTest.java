/*
 * Drives a whole purchase life cycle through Gamebase.Purchase against the server from StandIn and
 * the store kept by StoreBillingService. It covers listing items, failing and then succeeding a
 * purchase, and waiting for the completion request to reach the gateway. It then lists unconsumed
 * and activated purchases, retries, and switches stores. The static answer helper turns each
 * callback API into a blocking call, and PurchaseRulesTest reuses it. The store's recorded
 * payments are shared state, so the order of record and purchase calls decides each outcome.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.android.vending.billing.StoreBillingService;
import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A call's answer. */
    static final class Answer<T> {
        /**
         * Left null when the callback passes no data, which is the case on errors.
         */
        T data;
        /**
         * Null on success, so tests assert on whichever of the two fields applies.
         */
        GamebaseException error;
    }

    /** Runs a call and waits for its answer. */
    static <T> Answer<T> answer(Consumer<GamebaseDataCallback<T>> call) throws Exception {
        // The callback may fire on another thread, and the reference stays null until it does,
        // which is what the wait below tests.
        AtomicReference<Answer<T>> result = new AtomicReference<>();
        // The whole Answer is built before it is published, so the waiting thread never sees data
        // without its error.
        call.accept((data, e) -> {
            Answer<T> answer = new Answer<>();
            answer.data = data;
            answer.error = e;
            result.set(answer);
        });
        // Polls until the callback has run. Only the first answer counts, because later calls
        // would just replace the reference.
        StandIn.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void purchasesRunThroughTheStoreModulesAndReportCompletion() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, false);
            String user = GameLayer.loginAsGuest(activity);

            // With no store code set, the purchases use GG.
            assertEquals("GG", Gamebase.Purchase.getStoreCode());
            Answer<List<PurchasableItem>> items = answer(cb -> Gamebase.Purchase.requestItemListPurchasable(activity, cb));
            assertEquals("gem_pack", items.data.get(0).marketItemId);
            assertEquals(1001, items.data.get(0).itemSeq);
            Answer<List<PurchasableItem>> console = answer(cb -> Gamebase.Purchase.requestItemListAtIAPConsole(activity, cb));
            // The console list may hold items the store cannot sell, so it is only required to be
            // at least as long.
            assertTrue(console.data.size() >= items.data.size());

            // The store answers unpaid, until the test itself pays.
            Answer<PurchasableReceipt> unpaid = answer(cb -> Gamebase.Purchase.requestPurchase(activity, 1001, cb));
            // No payment is recorded yet, so the store's flow fails and the purchase answers 4002.
            assertEquals(4002, unpaid.error.getCode());
            // Records a payment for gem_pack, so the next flow for item 1001 succeeds.
            StoreBillingService.getInstance().recordPaidPurchase("gem_pack");
            Answer<PurchasableReceipt> paid = answer(cb -> Gamebase.Purchase.requestPurchase(activity, 1001, cb));
            assertNull(paid.error);
            PurchasableReceipt receipt = paid.data;
            assertEquals("gem_pack", receipt.marketItemId);
            assertEquals(user, receipt.userId);
            // The completion request is sent after the receipt is answered, so the test polls the
            // gateway's log for a completePurchase naming this paymentSeq.
            StandIn.await(() -> server.gateway().requests().stream().anyMatch(r -> isCompletePurchase(r, receipt.paymentSeq)));

            Answer<List<PurchasableReceipt>> unconsumed = answer(cb -> Gamebase.Purchase.requestItemListOfNotConsumed(activity, cb));
            // The completed purchase is still the first unconsumed one, because nothing consumed
            // it.
            assertEquals(receipt.paymentSeq, unconsumed.data.get(0).paymentSeq);
            // A subscription paid in its own flow is among the activated purchases.
            StoreBillingService.getInstance().recordPayment("vip_month");
            assertNull(PurchaseTest.<PurchasableReceipt>answer(cb -> Gamebase.Purchase.requestPurchase(activity, 1002, cb)).error);
            Answer<List<PurchasableReceipt>> activated = answer(cb -> Gamebase.Purchase.requestActivatedPurchases(activity, cb));
            assertEquals("vip_month", activated.data.get(0).marketItemId);
            Answer<PurchasableRetryTransactionResult> retry = answer(cb -> Gamebase.Purchase.requestRetryTransaction(activity, cb));
            // Every purchase above has already been completed, so a retry has nothing to succeed
            // or fail.
            assertTrue(retry.data.successList.isEmpty() && retry.data.failList.isEmpty());

            // A store code of the IAP console, as the launching data lists them, moves the purchases
            // to that store.
            Gamebase.Purchase.setStoreCode("NOSTORE");
            // NOSTORE is not in the launching data's store map, so the previous code GG stays.
            assertEquals("GG", Gamebase.Purchase.getStoreCode());
            Gamebase.Purchase.setStoreCode("ONESTORE");
            assertEquals("ONESTORE", Gamebase.Purchase.getStoreCode());
            Answer<List<PurchasableItem>> onestoreItems = answer(cb -> Gamebase.Purchase.requestItemListPurchasable(activity, cb));
            assertEquals("gem_pack", onestoreItems.data.get(0).marketItemId);
            Answer<PurchasableReceipt> onestore = answer(cb -> Gamebase.Purchase.requestPurchase(activity, 1001, cb));
            assertEquals(4002, onestore.error.getCode());
            // The store's own exception sits two causes deep, below the Gamebase error and its
            // cause.
            assertEquals(OneStoreException.class, onestore.error.getCause().getCause().getClass());
        } finally {
            server.stop();
        }
    }

    /**
     * The && short-circuits, so the parameter object is read only for completePurchase requests.
     * The header and apiId must exist on every request, or the lookup throws.
     */
    private static boolean isCompletePurchase(JsonObject request, String paymentSeq) {
        JsonObject header = request.getAsJsonObject("header");
        return header.get("apiId").getAsString().equals("completePurchase")
                && request.getAsJsonObject("parameter").get("paySeq").getAsString().equals(paymentSeq);
    }
}
