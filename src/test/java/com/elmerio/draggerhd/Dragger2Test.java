/*
 * Launches Dragger2 under Robolectric and checks what its start wires up: window flags, crash
 * reporting, ads, analytics keys, billing, the static activity holders, Play Games sign-in,
 * activity-result routing and the install referrer. start, idle and noNetwork are shared with the
 * other test classes, which rely on start having drained the main looper so posted start-up work
 * has finished. The shadow records only onPurchaseSetup, so the rest of BillingManager runs as
 * written.
 */
package com.elmerio.draggerhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.billing.BillingManager;
import com.billing.util.IabHelper;
import com.crashlytics.android.Crashlytics;
import com.elmerio.gamecenter.ConfigUtils;
import com.elmerio.gamecenter.NativeUtils;
import com.elmerio.inmobi.InmobiHelper;
import com.facebook.Session;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMNative;
import com.lanviren.sdk.Lanviren;
import com.util.AdHelper;
import com.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Dragger2Test.ShadowBillingManager.class)
public class Dragger2Test {

    @Implements(BillingManager.class)
    public static class ShadowBillingManager {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void onPurchaseSetup() {
            calls.add("setup");
        }
    }

    @Before
    public void reset() {
        ShadowBillingManager.calls.clear();
        IabHelper.owned.clear();
        // A valid native ad whose title is "Ad" is served at start, which launchSetsUpEveryBridge
        // reads back.
        IMNative.adContent = "{\"title\":\"Ad\",\"landingURL\":\"u\",\"icon\":{\"url\":\"i\",\"height\":1,\"width\":1,\"aspectRatio\":1}}";
    }

    /** Starts Dragger2 from create to resume, then runs what its start left on the main looper. */
    public static ActivityController<Dragger2> start() {
        // setup drives the activity through create, start and resume, so the sign-in in onStart
        // runs.
        ActivityController<Dragger2> controller = Robolectric.buildActivity(Dragger2.class).setup();
        idle();
        return controller;
    }

    /**
     * Runs every task now queued on the main looper, including tasks that those tasks post while
     * running.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next start see no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Compared with assertEquals, so the decor view must carry exactly these six flags and no
     * other.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void launchSetsUpEveryBridge() {
        Dragger2 activity = start().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertSame(activity, Crashlytics.startedWith);
        assertEquals(activity.getString(R.string.admobID), AdHelper.interstitial.getAdUnitId());
        assertTrue(AdHelper.interstitial.isLoaded());
        assertEquals(activity.getString(R.string.app_id), Lanviren.fbAppId);
        assertEquals(activity.getString(R.string.lanvirenKey), Lanviren.key);
        assertEquals(activity.getString(R.string.lanvirenSecret), Lanviren.secret);
        // One start calls onPurchaseSetup exactly once.
        assertEquals(List.of("setup"), ShadowBillingManager.calls);
        assertSame(activity, NativeUtils.activity);
        assertSame(activity, Helper.activity);
        assertEquals(activity.getString(R.string.inmobiID), InMobi.accountKey);
        assertEquals("Ad", InmobiHelper.getTitle());
        // The inventory query has answered: a purchase flow can start.
        BillingManager.buyMarketItem("coin_pack_5000");
        // True means BillingManager took the result as the end of a pending flow.
        assertTrue(BillingManager.onActivityResult(10001, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void immersiveModeComesBackOnFocusAndVisibilityChange() {
        Dragger2 activity = start().get();
        View decor = activity.getWindow().getDecorView();

        // The flags are wiped first so that regaining focus must set them all again; the second
        // half does the same through the visibility listener.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void networkFlagFollowsConnectivity() {
        start();
        assertTrue(Dragger2.isNetworkAvailable);

        noNetwork();
        IMNative.adContent = "{\"title\":\"Other\",\"landingURL\":\"u\",\"icon\":{\"url\":\"i\",\"height\":1,\"width\":1,\"aspectRatio\":1}}";
        start();
        // The flag is static, so it shows the value set by the latest start.
        assertFalse(Dragger2.isNetworkAvailable);
        assertFalse(AdHelper.interstitial.isLoaded());
        // With no network the new ad content is not requested, so the title "Other" never appears.
        assertNotEquals("Other", InmobiHelper.getTitle());
    }

    @Test
    public void activityResultsAreRouted() {
        Dragger2 activity = start().get();
        BillingManager.buyMarketItem("coin_pack_5000");
        // The sign-in codes go nowhere, so the purchase flow is still waiting.
        for (int code : new int[] {9001, 9002, 10000})
            activity.onActivityResult(code, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        // The 10001 result above closed the flow, so a second one is not handled.
        assertFalse(BillingManager.onActivityResult(10001, Activity.RESULT_CANCELED, null));
        // Any other code goes to the social manager, also before any Facebook session exists.
        Session.setActiveSession(null);
        // Passes as long as routing this code with no session and null data throws nothing.
        activity.onActivityResult(12345, Activity.RESULT_OK, null);
    }

    @Test
    public void destroyClosesBilling() {
        ActivityController<Dragger2> controller = start();
        BillingManager.buyMarketItem("coin_pack_5000");
        controller.pause().stop().destroy();
        // Destroy drops the pending flow, yet getVersion still answers afterwards.
        assertFalse(BillingManager.onActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertEquals("1.5.0", BillingManager.getVersion());
    }

    static int stored(Activity activity) {
        // Yields -1 when nothing is stored, so a test can tell an unwritten key from the stored
        // choices.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt(ConfigUtils.SHOW_GOOGLE_CONFIRMATION, -1);
    }

    @Test
    public void signInStoresTheChoiceForTheNextStart() {
        Dragger2 activity = start().get();
        // Preferences start empty in each test, so the first start signs in.
        assertTrue(activity.getSignedIn());

        activity.signOutGooglePlay();
        assertFalse(activity.getSignedIn());
        // Signing out stores GOOGLE_DONTENABLE_ONSTART, so the next start keeps the client
        // disconnected.
        assertEquals(ConfigUtils.GOOGLE_DONTENABLE_ONSTART, stored(activity));
        activity = start().get();
        assertFalse(activity.getSignedIn());

        activity.signInGooglePlay();
        // The connection completes on the main looper, so it must be drained before checking.
        idle();
        assertTrue(activity.getSignedIn());
        assertTrue(activity.getCustomApiClient().isConnected());
        // A user-started sign-in stores the enable value again, so a later start connects by
        // itself.
        assertEquals(ConfigUtils.GOOGLE_ENABLE_ONSTART, stored(activity));
        assertTrue(start().get().getSignedIn());
    }

    @Test
    public void installReferrerIsKept() throws Exception {
        // The referrer is a static field that may hold a value from an earlier test, so it is
        // cleared by reflection; when unset, getAppReferrer answers "none".
        Field stored = ReferralReceiver.class.getDeclaredField("m_sAppReferrer");
        stored.setAccessible(true);
        stored.set(null, null);
        assertEquals("none", ReferralReceiver.getAppReferrer());

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));
        idle();
        assertEquals("utm_source=x", ReferralReceiver.getAppReferrer());

        // A referrer broadcast with no extra stores an empty string, not "none".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        assertEquals("", ReferralReceiver.getAppReferrer());
    }

    @Test
    public void analyticsEventReachesTheService() throws Exception {
        java.lang.reflect.Method event = com.lanviren.Analytic.AnalyticBridge.class
                .getDeclaredMethod("LanvirenEvent", String.class);
        event.setAccessible(true);
        event.invoke(null, "level_up");
        // Only the latest recorded event is checked, since events may already hold others from
        // start-up.
        assertEquals("level_up", Lanviren.events.get(Lanviren.events.size() - 1));
    }
}
