/*
 * Manages one full-screen interstitial ad kept in static fields. The two-argument constructor must
 * run first: it stores the activity, creates the interstitial, requests the first ad and sets a
 * listener. Whenever an ad closes or fails to load, that listener requests the next ad and calls
 * the native dismiss hook. loadAd shows a loaded ad on the UI thread, and stopAd requests a fresh
 * ad through the shared default instance. Ad requests go out only while the network flag on
 * Dragger2 is set.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elmerio.draggerhd.Dragger2;

public class AdHelper {

    /**
     * Default-constructed instance used by stopAd; it has no unit id of its own and works only
     * through the static interstitial and activity set by the other constructor.
     */
    public static AdHelper adHelper = new AdHelper();
    public static InterstitialAd interstitial;
    /**
     * Must be set before loadAd or startAdOnUiThread is called, since both post to it without a
     * null check.
     */
    public static Activity activity;
    public static AdRequest adRequest;
    private static String LOG_TAG = "FullpageAD";
    String adUnitId;
    Context context;

    public AdHelper(Activity activity, String adUnitId) {
        Log.i(LOG_TAG, "Enter AdHelper____________, AdUNITID ->" + adUnitId);
        AdHelper.activity = activity;
        this.adUnitId = adUnitId;
        // Each call replaces the static interstitial, so the most recently constructed helper owns
        // the ad that loadAd shows.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        startAdMobAds();
        interstitial.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            // A failed load retries at once and reports a dismissal, so native code handles a
            // failure the same way as a closed ad.
            public void onAdFailedToLoad(int error) {
                startAdMobAds();
                onDismissAd();

            }

            public void onAdOpened() {
            }

            // The next ad is requested before native code is told this one is gone, so one can be
            // ready for the following loadAd call.
            public void onAdClosed() {
                startAdMobAds();
                onDismissAd();
            }

            public void onAdLeftApplication() {
            }
        });
    }

    public AdHelper() {

    }

    /**
     * Shows an already loaded ad rather than requesting one. If nothing has loaded yet, only a log
     * line is written.
     */
    public static void loadAd() {
        Log.d(LOG_TAG, " loadAd________________________________Called");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    Log.d(LOG_TAG,
                            " loadAd_enter try block_______________________________Called");

                    if ((interstitial != null) && interstitial.isLoaded()) {
                        Log.d(LOG_TAG,
                                " loadAd_Called__interstitial___isReady_______________________________");

                        interstitial.show();

                    } else {
                        Log.d(LOG_TAG,
                                " loadAd_No_Ad_Available_______________________________Called");
                    }
                } catch (IllegalStateException e) {
                    Log.d(LOG_TAG,
                            " loadAd__________________exception______________Called "
                                    + e.getMessage());

                } catch (Exception e) {

                    Log.d(LOG_TAG,
                            " loadAd__________________exception______________Called "
                                    + e.getMessage());

                }
            }
        });

    }

    public static void showAd() {
    }

    /**
     * Runs on the caller's thread and swallows every exception, so a failed request is not logged.
     */
    public void startAdMobAds() {
        try {

            // While this flag is false, no request is built and no ad loads until a later call
            // finds it set.
            if (Dragger2.isNetworkAvailable) {
                Log.d(LOG_TAG,
                        "Admob____________startAdMobAds________________________Called");

                adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

            }
        } catch (IllegalStateException e1) {

        } catch (Exception e) {

        }
    }

    /**
     * Builds the same request as startAdMobAds but posts it to the UI thread, checks the
     * interstitial for null and logs exceptions.
     */
    public void startAdOnUiThread() {
        Log.d(LOG_TAG,
                "Admob____________startAdOnUiThread_____________________");

        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {

                    if (Dragger2.isNetworkAvailable) {
                        Log.d(LOG_TAG,
                                "Admob____________startAdOnUiThread________________________Called");

                        adRequest = new AdRequest.Builder().build();
                        if (interstitial != null) {
                            interstitial.loadAd(adRequest);
                            Log.d(LOG_TAG,
                                    "Admob____________startAdOnUiThread________________________interstitial != null");
                        }
                    }
                } catch (IllegalStateException e1) {
                    Log.d(LOG_TAG,
                            "Admob____________startAdOnUiThread________________________IllegalStateException"
                                    + e1.toString());
                } catch (Exception e) {
                    Log.d(LOG_TAG,
                            "Admob____________startAdOnUiThread_______________________Exception"
                                    + e.toString());
                }
            }
        });

    }

    /**
     * Requests a new ad rather than hiding one, and only once the interstitial exists.
     */
    public static void stopAd() {

        try {
            if (interstitial != null) {
                Log.d(LOG_TAG,
                        "Admob___________stopAd_____________________");
                adHelper.startAdOnUiThread();
            }

        } catch (IllegalStateException e1) {

        } catch (Exception e) {

        }
    }

    // Implemented in native code.
    private native void onDismissAd();

    private native void onFailedAd();
}
