// Stand-in for Google Play In-app Billing's IabHelper (the billing service is not rebuilt); it answers
// unpaid. Setup succeeds; the inventory holds only what a test's or a run's own call put in `owned`;
// a purchase flow ends only through handleActivityResult with its own request code, and is paid
// only when the result handed in carries RESPONSE_CODE 0; a cancelled result gives -1005. The
// purchase carries the payload handed to launchPurchaseFlow. Asynchronous answers come later on the
// main looper, and none after dispose.
package com.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /** The items that the player's store account owns, by sku: what the store's server would hold. */
    public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Both arguments are ignored, so no purchase is ever signature-checked, unlike IabHelper,
     * which verifies each purchase against the public key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, List<String> moreSkus) {
        final Inventory inventory = new Inventory();
        // IabHelper's inventory lists every owned item whatever moreSkus holds; here only owned
        // skus named in moreSkus appear, and a null list throws.
        for (String sku : moreSkus) {
            if (owned.containsKey(sku))
                inventory.mPurchaseMap.put(sku, owned.get(sku));
        }
        answer(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                IabResult result = owned.remove(purchase.getSku()) != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Starts no purchase screen and makes no busy check, where IabHelper starts the purchase
     * intent and throws IllegalStateException while another async operation runs.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        int response = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED
                : data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
            return true;
        }
        Purchase purchase = new Purchase(mPurchasingSku, mPurchasingPayload);
        owned.put(mPurchasingSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void dispose() {
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void answer(final Runnable answer) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed)
                    answer.run();
            }
        });
    }
}
