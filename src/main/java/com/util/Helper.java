/*
 * Same single static Activity slot; each initiliaze call overwrites it.
 */
package com.util;

import android.app.Activity;

/**
 * Keeps the game activity for the native game's calls.
 */
public class Helper {

    public static Activity activity;

    public static void initiliaze(Activity activity) {
        Helper.activity = activity;
    }
}
