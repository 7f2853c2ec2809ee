// Stand-in for Google Play In-app Billing's IabResult: a response code (0 is success) and its message.
package com.billing.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Shows only the number, where IabHelper's result also spells out the response's description.
     */
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
