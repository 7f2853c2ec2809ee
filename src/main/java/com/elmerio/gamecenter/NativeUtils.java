/*
 * Holds one static Activity for native-side calls; each configure call replaces it.
 */
package com.elmerio.gamecenter;

import android.app.Activity;

/**
 * Keeps the game activity for the native game's Play Games calls.
 */
public class NativeUtils {

    public static Activity activity;

    public static void configure(Activity activity) {
        NativeUtils.activity = activity;
    }
}
