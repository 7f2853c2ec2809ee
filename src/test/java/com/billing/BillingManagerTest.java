/*
 * Checks the purchase paths of BillingManager inside a running Dragger2. The shadow records each
 * purchase callback as "kind:argument", so a test compares one ordered list. IabHelper.owned
 * serves as the store inventory: a test fills it, starts the activity through Dragger2Test.start,
 * calls buyMarketItem and answers with onActivityResult on request code 10001 and an intent made
 * by result. Both static collections are cleared before every test because they outlive it.
 */
package com.billing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.billing.util.IabHelper;
import com.billing.util.Purchase;
import com.elmerio.draggerhd.Dragger2;
import com.elmerio.draggerhd.Dragger2Test;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingManagerTest.ShadowBillingManager.class)
public class BillingManagerTest {

    @Implements(BillingManager.class)
    public static class ShadowBillingManager {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void onPurchaseRestore(String itemId) {
            calls.add("restore:" + itemId);
        }

        @Implementation
        protected void onPurchaseSuccess(String itemId) {
            calls.add("success:" + itemId);
        }

        @Implementation
        protected void onPurchaseError(String error) {
            calls.add("error:" + error);
        }

        @Implementation
        protected void onPurchaseCancel(String item) {
            calls.add("cancel:" + item);
        }
    }

    @Before
    public void reset() {
        ShadowBillingManager.calls.clear();
        // Otherwise an item owned in an earlier test would be restored again at the next open.
        IabHelper.owned.clear();
    }

    static Intent result(int responseCode) {
        // Code 0 is answered as success; code 6 turns into the "Error purchasing: 6" message.
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, responseCode);
    }

    @Test
    public void ownedItemsAreRestoredAtOpen() {
        IabHelper.owned.put("dragger_ad_free", new Purchase("dragger_ad_free", ""));
        Dragger2Test.start();
        assertEquals(List.of("restore:dragger_ad_free"), ShadowBillingManager.calls);
        // The ad-free item stays owned after restore, while the coin pack below is restored and
        // then removed from the inventory.
        assertTrue(IabHelper.owned.containsKey("dragger_ad_free"));

        ShadowBillingManager.calls.clear();
        IabHelper.owned.clear();
        IabHelper.owned.put("coin_pack_10000", new Purchase("coin_pack_10000", ""));
        Dragger2Test.start();
        assertEquals(List.of("restore:coin_pack_10000"), ShadowBillingManager.calls);
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void managedItemIsBought() {
        Dragger2 activity = Dragger2Test.start().get();
        BillingManager.buyMarketItem("dragger_ad_free");
        activity.onActivityResult(10001, Activity.RESULT_OK, result(0));
        assertEquals(List.of("success:dragger_ad_free"), ShadowBillingManager.calls);
    }

    @Test
    public void unmanagedItemIsConsumedThenReported() {
        Dragger2 activity = Dragger2Test.start().get();
        BillingManager.buyMarketItem("coin_pack_5000");
        activity.onActivityResult(10001, Activity.RESULT_OK, result(0));
        // For a coin pack nothing is reported yet: the success report follows a consume step that
        // only completes when the main looper runs.
        assertTrue(ShadowBillingManager.calls.isEmpty());
        Dragger2Test.idle();
        assertEquals(List.of("success:coin_pack_5000"), ShadowBillingManager.calls);
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void cancelledPurchaseLeavesBuyingOpen() {
        Dragger2 activity = Dragger2Test.start().get();
        BillingManager.buyMarketItem("coin_pack_5000");
        // A cancel with null data is reported and closes the flow, so the next buy starts and
        // completes.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        BillingManager.buyMarketItem("dragger_ad_free");
        activity.onActivityResult(10001, Activity.RESULT_OK, result(0));
        assertEquals(List.of("cancel:coin_pack_5000", "success:dragger_ad_free"), ShadowBillingManager.calls);
    }

    @Test
    public void failedPurchasesReportErrors() {
        Dragger2 activity = Dragger2Test.start().get();
        BillingManager.buyMarketItem("dragger_ad_free");
        // A payload changed between buy and result fails verification; it is set back so the next
        // purchase fails only on its response code.
        BillingManager.mPayload = "another payload";
        activity.onActivityResult(10001, Activity.RESULT_OK, result(0));
        BillingManager.mPayload = "";
        BillingManager.buyMarketItem("coin_pack_5000");
        activity.onActivityResult(10001, Activity.RESULT_OK, result(6));
        assertEquals(List.of("error:Error purchasing. Authenticity verification failed.",
                "error:Error purchasing: 6"), ShadowBillingManager.calls);

        BillingManager.buyMarketItem("no_such_item");
        // An unknown item starts no flow, so the result is not handled and false comes back.
        assertFalse(BillingManager.onActivityResult(10001, Activity.RESULT_OK, result(0)));

        // While setup and the inventory query are pending, a buy is dropped.
        BillingManager.open();
        BillingManager.buyMarketItem("coin_pack_5000");
        assertFalse(BillingManager.onActivityResult(10001, Activity.RESULT_OK, result(0)));
    }
}
