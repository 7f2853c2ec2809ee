// Stand-in for the Lanviren analytics service: keeps the session and the events it is handed.
package com.lanviren.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Lanviren {

    public static String fbAppId;
    public static String key;
    public static String secret;
    public static final List<String> events = new ArrayList<String>();

    public static void setFBAppId(String appId) {
        fbAppId = appId;
    }

    public static void startSession(Context context, String apiKey, String apiSecret) {
        key = apiKey;
        secret = apiSecret;
    }

    public static void event(String eventId) {
        events.add(eventId);
    }
}
