/*
 * Tests the interstitial and native ad helpers inside a started Dragger2. Shadows count AdHelper's
 * dismiss callback and InmobiHelper's ad-received callback in static counters reset before each
 * test. IMNative.adContent sets the JSON that the next native ad request returns, so a test can
 * swap in a malformed or missing answer before triggering a request.
 */
package com.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.elmerio.draggerhd.Dragger2;
import com.elmerio.draggerhd.Dragger2Test;
import com.elmerio.inmobi.InmobiHelper;
import com.inmobi.monetization.IMNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.ShadowAdHelper.class, AdsTest.ShadowInmobiHelper.class})
public class AdsTest {

    @Implements(AdHelper.class)
    public static class ShadowAdHelper {
        static int dismissed;

        @Implementation
        protected void onDismissAd() {
            dismissed++;
        }
    }

    @Implements(InmobiHelper.class)
    public static class ShadowInmobiHelper {
        static int received;

        @Implementation
        protected void onAdRecieved() {
            received++;
        }
    }

    // Height 50 and width 60 differ, so a swapped getter would fail.
    static final String AD = "{\"title\":\"T\",\"landingURL\":\"L\",\"icon\":"
            + "{\"url\":\"I\",\"height\":50,\"width\":60,\"aspectRatio\":1}}";

    @Before
    public void reset() {
        ShadowAdHelper.dismissed = 0;
        ShadowInmobiHelper.received = 0;
        IMNative.adContent = AD;
    }

    @Test
    public void interstitialShowsAndReloadsAfterClosing() {
        Dragger2Test.start();
        assertTrue(AdHelper.interstitial.isLoaded());

        // Showing the loaded interstitial opens a dialog and uses the ad up; a second loadAd while
        // it shows opens no new dialog.
        AdHelper.loadAd();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(AdHelper.interstitial.isLoaded());
        AdHelper.loadAd();
        assertSame(ad, ShadowDialog.getLatestDialog());

        ad.dismiss();
        // The dismiss callback and the reload run from the main looper, so it is drained before
        // counting.
        Dragger2Test.idle();
        assertEquals(1, ShadowAdHelper.dismissed);
        assertTrue(AdHelper.interstitial.isLoaded());
    }

    @Test
    public void stopAdRequestsAFreshAdOnlyWithANetwork() {
        Dragger2Test.start();
        AdHelper.loadAd();
        Dragger2.isNetworkAvailable = false;
        AdHelper.stopAd();
        Dragger2Test.idle();
        // With the network flag false, stopAd requests no replacement ad; with it true, a fresh
        // one loads.
        assertFalse(AdHelper.interstitial.isLoaded());

        Dragger2.isNetworkAvailable = true;
        AdHelper.stopAd();
        Dragger2Test.idle();
        assertTrue(AdHelper.interstitial.isLoaded());
    }

    @Test
    public void nativeAdIsParsedClickedShownAndRequestedAgain() throws Exception {
        Dragger2 activity = Dragger2Test.start().get();
        // The start-up request delivered exactly one ad.
        assertEquals(1, ShadowInmobiHelper.received);
        assertEquals("T", InmobiHelper.getTitle());
        assertEquals("L", InmobiHelper.getLandingURL());
        assertEquals("I", InmobiHelper.getIconURL());
        assertEquals(50, InmobiHelper.getIconHeight());
        assertEquals(60, InmobiHelper.getIconWidth());

        Field field = InmobiHelper.class.getDeclaredField("mNativeAd");
        field.setAccessible(true);
        IMNative ad = (IMNative) field.get(null);
        InmobiHelper.registerImpression();
        // registerImpression attaches the ad to the activity's decor view.
        assertSame(activity.getWindow().getDecorView(), ad.attachedView);

        // A click is handed to the ad and a new ad is asked for; this one is malformed.
        IMNative.adContent = "{\"title\":\"T\"";
        InmobiHelper.handleClick();
        assertEquals(1, ad.clicks);
        Dragger2Test.idle();
        // A malformed answer resets the text fields to empty and the sizes to zero rather than
        // keeping the old ad.
        assertEquals("", InmobiHelper.getTitle());
        assertEquals("", InmobiHelper.getIconURL());
        assertEquals(0, InmobiHelper.getIconWidth());

        // A failed request asks again at once.
        IMNative.adContent = null;
        InmobiHelper.loadInmobiAd();
        // The content is valid again before the clock advances, so the retry scheduled after
        // RETRY_DELAY_MS receives AD and the counter reaches 2.
        IMNative.adContent = AD;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IMNative.RETRY_DELAY_MS));
        assertEquals("T", InmobiHelper.getTitle());
        assertEquals(2, ShadowInmobiHelper.received);
    }
}
