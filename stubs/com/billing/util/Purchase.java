// Stand-in for Google Play In-app Billing's Purchase: an owned item and its developer payload.
package com.billing.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * Real purchases are parsed from the store's purchase JSON instead.
     */
    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String toString() {
        return "Purchase: " + mSku;
    }
}
