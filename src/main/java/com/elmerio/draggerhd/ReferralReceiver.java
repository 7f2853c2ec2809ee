/*
 * Catches an install broadcast, reads its "referrer" extra and keeps that value in a static field,
 * where getAppReferrer makes it available to the rest of the app.
 */
package com.elmerio.draggerhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReferralReceiver extends BroadcastReceiver
{
    /**
     * The field stays null until the first broadcast arrives.
     */
    private static String m_sAppReferrer = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Process the referrer ID
        System.out.println("[ReferralReceiver] Received install event");
        String sAppReferrer = "";

        // Extract the referrer
        Bundle extras = intent.getExtras();
        if ( null != extras )
        {
            // Bundle.getString returns null when the key is missing, so the stored value can be
            // null even though extras exist.
            sAppReferrer = extras.getString("referrer");
        }

        // Store it for later retrieval
        m_sAppReferrer = sAppReferrer;

        System.out.println("[ReferralReceiver] Referer is: " + sAppReferrer);
    }

    public static String getAppReferrer()
    {
        // The method returns "none" both before any broadcast and when the referrer extra was
        // absent.
        return (null != m_sAppReferrer) ? m_sAppReferrer : "none";
    }
}
