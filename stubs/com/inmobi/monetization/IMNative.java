// Stand-in for the InMobi SDK's native ad (the ad service is not rebuilt). A request answers later
// on the main looper with the content that a test's or a run's own call put in adContent, or, when
// there is none, with NO_FILL after RETRY_DELAY_MS, as a server would take a while to answer.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

public class IMNative {

    public static final long RETRY_DELAY_MS = 30000;

    /** The ad content that the ad server would send, as JSON text; null for no fill. */
    public static String adContent;

    private final IMNativeListener listener;
    private String content;
    public int clicks;
    public ViewGroup attachedView;

    public IMNative(IMNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String served = adContent;
        Handler handler = new Handler(Looper.getMainLooper());
        if (served == null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
                }
            }, RETRY_DELAY_MS);
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                content = served;
                listener.onNativeRequestSucceeded(IMNative.this);
            }
        });
    }

    public String getContent() {
        return content;
    }

    public void handleClick(HashMap<String, String> params) {
        clicks++;
    }

    public void attachToView(ViewGroup view) {
        attachedView = view;
    }
}
