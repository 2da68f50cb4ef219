/*
 * Each call below goes through the public Gamebase API against a server started per test, and each
 * checks only the returned codes. The first test edits the launching data before initializing. It
 * then shows a refusal before login, a login-type refusal from a store that has an adapter, and a
 * not-supported answer from a store without one. The second test calls the converter directly and
 * needs no server.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.purchase.toastiap.convert.ToastIapConvertersKt;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * Purchases and push need a login; a store is used only when it has its adapter, and each
 * store's refusal maps to its own error code.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void storesWithoutAnAdapterAreNotSupportedAndRefusalsKeepTheirCodes() throws Exception {
        StandInServer server = StandIn.start();
        try {
            // The console's store map is edited before initialize, so the initialize call below
            // reads both extra store codes.
            JsonObject stores = GameLayer.launching(server).getAsJsonObject("iapIdMap");
            stores.addProperty("ONGATE", "ongate-app");
            stores.addProperty("REDBEANCC", "redbean-app");
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, false);

            // Before any login, the item list is refused with code 2, and push registration below
            // gets the same code.
            assertEquals(2, PurchaseTest.<List<PurchasableItem>>answer(
                    cb -> Gamebase.Purchase.requestItemListPurchasable(activity, cb)).error.getCode());
            AtomicReference<GamebaseException> push = new AtomicReference<>();
            // No wait follows, so the assert needs the refusal delivered to push::set before
            // registerPush returns.
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, false), push::set);
            assertEquals(2, push.get().getCode());
            GameLayer.loginAsGuest(activity);

            // Ongate has its adapter: its store needs the user of an "ongame" login, and a guest has none.
            Gamebase.Purchase.setStoreCode("ONGATE");
            GamebaseException ongate = PurchaseTest.<PurchasableReceipt>answer(
                    cb -> Gamebase.Purchase.requestPurchase(activity, 2001, cb)).error;
            assertEquals(4201, ongate.getCode());
            // The Gamebase code is generic, and the store's own result survives as the cause's
            // code.
            assertEquals(ToastGbIapResult.USER_ID_NOT_REGISTERED, ((GamebaseException) ongate.getCause()).getCode());

            // The console knows REDBEANCC, but this build has no adapter for it.
            Gamebase.Purchase.setStoreCode("REDBEANCC");
            // getStoreCode echoes REDBEANCC, so setStoreCode accepts any code the console lists,
            // even one with no adapter.
            assertEquals("REDBEANCC", Gamebase.Purchase.getStoreCode());
            GamebaseException redbean = PurchaseTest.<List<PurchasableItem>>answer(
                    cb -> Gamebase.Purchase.requestItemListPurchasable(activity, cb)).error;
            assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, ((GamebaseException) redbean.getCause()).getCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storeResultsConvertToGamebaseCodes() {
        // Each pair is a store result code and the Gamebase code it must convert to, for example
        // USER_CANCELED to 4002.
        int[][] codes = {{ToastGbIapResult.USER_CANCELED, 4002}, {ToastGbIapResult.ONGATE_INSUFFICIENT_CASH, 4004},
                {ToastGbIapResult.PRODUCT_UNAVAILABLE, 4201}};
        for (int[] code : codes) {
            // The converter keeps the store result as the cause, which the next two asserts read
            // back.
            GamebaseException e = ToastIapConvertersKt.toGamebaseException(new ToastGbIapResult(code[0], "store", null), "domain");
            assertEquals(code[1], e.getCode());
            assertEquals(code[0], ((GamebaseException) e.getCause()).getCode());
        }
    }
}
