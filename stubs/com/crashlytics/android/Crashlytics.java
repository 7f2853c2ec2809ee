// Stand-in for the Crashlytics crash reporter: start only keeps the context it was started with.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static Context startedWith;

    public static void start(Context context) {
        startedWith = context;
    }
}
