/*
 * Holds only a log tag and a no-argument constructor, with no behavior.
 */
package com.util;

public class Achievements {

    private static String LOG_TAG = "FullpageAD";

    public Achievements() {
        super();
    }

}
