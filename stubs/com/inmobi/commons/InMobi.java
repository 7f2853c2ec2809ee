// Stand-in for the InMobi SDK's entry point: keeps the account key.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {

    public enum LOG_LEVEL {
        NONE, DEBUG, VERBOSE
    }

    public static String accountKey;

    public static void setLogLevel(LOG_LEVEL level) {
    }

    public static void initialize(Context context, String key) {
        accountKey = key;
    }
}
