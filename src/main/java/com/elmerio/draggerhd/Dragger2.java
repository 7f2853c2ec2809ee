/*
 * Runs the game's main activity. The static block loads the native "game" library, and onCreate
 * then starts crash reporting, ads, the social layer, Google billing and Google Play game services
 * setup, and keeps the window in sticky immersive full screen. The static isNetworkAvailable flag
 * is refreshed on create and on resume, and InmobiHelper reads it before requesting an ad. An
 * activity result with an unreserved request code goes to billing first, and to SocialManager only
 * when billing does not take it. Google Play sign-in and sign-out each write to the shared
 * preferences whether the Google confirmation is enabled on start.
 */
package com.elmerio.draggerhd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lanviren.sdk.Lanviren;
import com.billing.BillingManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elmerio.gamecenter.BaseGameActivity;
import com.elmerio.gamecenter.ConfigUtils;
import com.elmerio.gamecenter.NativeUtils;
import com.elmerio.inmobi.InmobiHelper;
import com.util.AdHelper;
import com.util.Helper;
import com.util.SocialManager;

public class Dragger2 extends BaseGameActivity {
    /**
     * Only GOOGLE has a case in InitBilling, so the other providers reach the default branch and
     * set up nothing.
     */
    private enum BillingProvider {
        GOOGLE, AMAZON, IPAYY
    }

    static {
        // The library is loaded once, when the class is initialized, which is before onCreate of
        // any instance runs.
        System.loadLibrary("game");
    }

    public static boolean GAMECENTER_RESULT = false;
    /**
     * The three request codes 9002, 9001 and 10000 are reserved here, and onActivityResult handles
     * them itself without passing them to billing or SocialManager.
     */
    static final int RC_UNUSED = 9002;

    static final int RC_RESOLVE = 9001;
    static final int UNKNOWN = 10000;

    public static final String TAG = "Dragger2";

    protected AdHelper mAdHelper;


    private View decorView;

    /**
     * This flag is written by the instance method of the same name and read by
     * InmobiHelper.loadInmobiAd. Its default of true lets ad loads go ahead before the first
     * connectivity check.
     */
    public static boolean isNetworkAvailable = true;

    /**
     * This field gates both the immersive flags in checkDecoreView and the registration of the
     * visibility listener.
     */
    private boolean USE_IMERSIVE_VIEW = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        // FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Helper.initiliaze(this);
        // The flag must be refreshed before InmobiHelper is built, because that constructor
        // immediately calls loadInmobiAd, which reads the flag.
        isNetworkAvailable();

        mAdHelper = new AdHelper(this, getString(R.string.admobID));
        // The instance is not kept. Its constructor stores the activity and the native ad in
        // static fields, and that is what makes InmobiHelper's static methods usable from here on.
        new InmobiHelper(this, getString(R.string.inmobiID));

        Lanviren.setFBAppId(getString(R.string.app_id));
        Lanviren.startSession(this, getString(R.string.lanvirenKey), getString(R.string.lanvirenSecret));

        SocialManager.initialize(this, getGLSurfaceView());

        InitBilling(BillingProvider.GOOGLE);

        gameCenterNative();

        // decorView must be assigned before checkDecoreView runs, because checkDecoreView
        // dereferences it.
        decorView = getWindow().getDecorView();

        checkDecoreView();
        if (Build.VERSION.SDK_INT >= 18) {
            if (USE_IMERSIVE_VIEW) {
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {

                        // Re-apply immersive mode when the system bars come back
                        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            Log.d("Dragger2", "SYSTEM_UI_FLAG_FULLSCREEN");
                            checkDecoreView();
                        } else {
                            Log.d("Dragger2", "SYSTEM_UI_FLAG_FULLSCREEN NOT_____");
                        }
                    }
                });

            }
        }
    }

    /**
     * For GOOGLE, BillingManager is given the DraggerAsset catalogue first and only then opened.
     * onDestroy closes it again.
     */
    private void InitBilling(BillingProvider billingProviderCode) {
        switch (billingProviderCode) {
            case GOOGLE:
                BillingManager.init(this, new DraggerAsset());
                BillingManager.open();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity can change while the activity is paused, so the flag is re-read here before
        // any further ad loads.
        isNetworkAvailable();
        SocialManager.applicationResumed();
        Log.d("Dragger2", "onResume. ");
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        Log.d("Dragger2", "onActivityResult requestCode" + requestCode + " resultCode" + responseCode);
        switch (requestCode) {
            case RC_RESOLVE:
                break;
            case RC_UNUSED:
                break;
            case UNKNOWN:
                break;

            default:
                Log.d("Dragger2", "onActivityResult ____ default requestCode" + requestCode + " resultCode" + responseCode);
                // The boolean result decides the forwarding. When billing reports that it did not
                // handle the result, the same request is passed to SocialManager.
                if (!BillingManager.onActivityResult(requestCode, responseCode, intent))
                    SocialManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingManager.close();
    }

    /**
     * Despite its name, this method returns nothing. It stores the result in the static field, and
     * a null active network counts as unavailable.
     */
    public void isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        isNetworkAvailable = activeNetInfo != null && activeNetInfo.isConnected();
    }

    public void checkDecoreView() {
        if (Build.VERSION.SDK_INT >= 18) {
            if (USE_IMERSIVE_VIEW) {
                // The flags combine stable layout, content drawn behind the status and navigation
                // bars, both bars hidden, and sticky immersion, so a swipe shows the bars only for
                // a moment.
                int fsFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(fsFlag);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus, for example on return from another app, re-applies the full-screen flags.
        // Nothing happens on focus loss.
        if (hasFocus) {
            Log.d("Dragger2", "onWindowFocusChanged on Focus ________");

            checkDecoreView();
        }
    }

    private void gameCenterNative() {
        NativeUtils.configure(this);
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {

        // The preferences field is inherited from BaseGameActivity, so it is null-checked before
        // any write.
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            // On success the value 1 is stored, and signOutGooglePlay overwrites it with 0. commit
            // writes synchronously.
            ed.putInt(ConfigUtils.SHOW_GOOGLE_CONFIRMATION, ConfigUtils.GOOGLE_ENABLE_ONSTART);
            ed.commit();
        }
    }

    /**
     * These two methods are public wrappers that expose the inherited sign-in state and API client
     * to outside callers.
     */
    public boolean getSignedIn() {
        return isSignedIn();
    }

    public GoogleApiClient getCustomApiClient() {
        return getApiClient();
    }

    public void signInGooglePlay() {
        Log.d("Dragger2", "signInGooglePlay______________");
        beginUserInitiatedSignIn();
    }

    public void signOutGooglePlay() {
        // The sign-out happens first, and the stored preference is then set so the confirmation is
        // not enabled on start.
        signOut();
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt(ConfigUtils.SHOW_GOOGLE_CONFIRMATION, ConfigUtils.GOOGLE_DONTENABLE_ONSTART);
            ed.commit();
        }
    }
}
