/*
 * Calls SocialManager's static methods by reflection, as native game code would, with a started
 * Dragger2 behind them, and records each native completion callback through the shadow. Graph
 * requests are answered from Request.graph, a path-to-JSON map the tests fill. Login, permission
 * and dialog answers are given through onActivityResult or the WebDialog. Results arrive on the GL
 * thread, so every check first calls settle. Each test begins with no active session, an empty
 * graph and an empty call list.
 */
package com.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elmerio.draggerhd.Dragger2;
import com.elmerio.draggerhd.Dragger2Test;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialManagerTest.ShadowSocialManager.class)
public class SocialManagerTest {

    /** The native callbacks, each as "name callback values...", in the order the GL thread ran them. */
    @Implements(SocialManager.class)
    public static class ShadowSocialManager {
        /**
         * Synchronized because the GL thread appends while the test thread reads.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void nativeFBMessageRequestComplete(long cb, int status) {
            calls.add("message " + cb + " " + status);
        }

        @Implementation
        protected static void nativeFBUserDetailsRequestComplete(long cb, String result) {
            calls.add("details " + cb + " " + result);
        }

        @Implementation
        protected static void nativeFBFriendsRequestComplete(long cb, String result) {
            calls.add("friends " + cb + " " + result);
        }

        @Implementation
        protected static void nativeRequestSentCallback(long cb, int status, String result) {
            calls.add("request " + cb + " " + status + " " + result);
        }

        @Implementation
        protected static void nativeFBSessionRequestComplete(long cb, int status) {
            calls.add("session " + cb + " " + status);
        }

        @Implementation
        protected static void nativeFBPageLikeRequestComplete(long cb, int status) {
            calls.add("pagelike " + cb + " " + status);
        }
    }

    ActivityController<Dragger2> controller;
    Dragger2 activity;

    @Before
    public void start() {
        ShadowSocialManager.calls.clear();
        // Clearing the static session keeps a login from an earlier test from leaking in.
        Session.setActiveSession(null);
        Request.graph.clear();
        controller = Dragger2Test.start();
        activity = controller.get();
    }

    /**
     * Picks the first declared method whose name and argument count match and invokes it with a
     * null receiver, so only static methods can be reached; argument types must fit the boxed
     * values, for example a long callback id written as 1L.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : SocialManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs what the main looper holds, then waits until the GL thread has run what was queued on it. */
    static void settle() {
        Dragger2Test.idle();
        // Main looper first, so anything it hands to the GL thread is queued before this barrier;
        // the GL queue runs in order, so the latch drops only after earlier events ran, and a wait
        // past ten seconds fails the test.
        CountDownLatch latch = new CountDownLatch(1);
        SocialManager.mGLSurfaceView.queueEvent(latch::countDown);
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String last() {
        List<String> calls = ShadowSocialManager.calls;
        // Null when no callback has come yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    static void graph(String path, String json) throws Exception {
        Request.graph.put(path, new JSONObject(json));
    }

    /** Logs in; with grant, the publish permission that login asks for is given. */
    void login(boolean grant) throws Exception {
        // Uses callback id 1, which is why later tests see "session 1 1" once publish permission
        // is granted.
        call("loginWithFacebook", 1L);
        settle();
        if (grant)
            activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void loginAsksForPublishPermission() throws Exception {
        call("loginWithFacebook", 1L);
        settle();
        assertTrue(Session.getActiveSession().isOpened());
        // The session is open, but nothing is reported until the publish permission request is
        // answered.
        assertTrue(ShadowSocialManager.calls.isEmpty());
        activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        settle();
        assertEquals(List.of("session 1 1"), ShadowSocialManager.calls);
    }

    @Test
    public void logoutClosesTheSession() throws Exception {
        login(true);
        call("logoutFromFacebook", 2L);
        settle();
        // Logout reports status 3 on its own callback id and clears the token.
        assertEquals("session 2 3", last());
        assertTrue(Session.getActiveSession().isClosed());
        assertNull(Session.getActiveSession().getAccessToken());
    }

    @Test
    public void sessionIsActiveOnlyWhenOpen() throws Exception {
        // The method returns a boxed Boolean, hence the comparison with false and true.
        assertEquals(false, call("isFacebookSessionActive", 0L));
        login(false);
        assertEquals(true, call("isFacebookSessionActive", 0L));
    }

    @Test
    public void userDetailsAskForEmailPermission() throws Exception {
        login(false);
        graph("me", "{\"id\":\"42\",\"email\":\"a@b.c\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"gender\":\"female\",\"location\":{\"id\":\"7\",\"name\":\"Oslo\"}}");
        // Built from the live access token, so the expected string matches whatever token login
        // produced; fields absent from the graph answer, such as username and hometown, appear
        // with empty values.
        String details = "token;;token;" + Session.getActiveSession().getAccessToken()
                + ";id;42;email;a@b.c;first_name;Ann;last_name;Lee;gender;female;username;;location;Oslo;hometown;;";
        call("getUserDetails", 3L, false);
        settle();
        assertEquals("details 3 " + details, last());

        call("getUserDetails", 4L, true);
        settle();
        // Asking for email permission reports nothing until the reauthorization result arrives, so
        // the last call is still the one with id 3.
        assertEquals("details 3 " + details, last());
        activity.onActivityResult(SocialManager.REAUTH_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("details 4 error;User did not give reading permission: email;", last());

        call("getUserDetails", 5L, true);
        // Granting the permission lets the same details come back under id 5.
        activity.onActivityResult(SocialManager.REAUTH_ACTIVITY_CODE, Activity.RESULT_OK, null);
        settle();
        assertEquals("details 5 " + details, last());
    }

    @Test
    public void friendsAreFilteredAndPaged() throws Exception {
        login(false);
        // A, C, D, E and F carry installed; B and G do not.
        graph("me/friends", "{\"data\":[{\"name\":\"A\",\"id\":\"1\",\"installed\":true},{\"name\":\"B\",\"id\":\"2\"},"
                + "{\"name\":\"C\",\"id\":\"3\",\"installed\":true},{\"name\":\"D\",\"id\":\"4\",\"installed\":true},"
                + "{\"name\":\"E\",\"id\":\"5\",\"installed\":true},{\"name\":\"F\",\"id\":\"6\",\"installed\":true},"
                + "{\"name\":\"G\",\"id\":\"7\"}]}");
        String[] expected = {
            "friends 0 name;B;id;2;installed;0;name;C;id;3;installed;1;",
            "friends 1 name;D;id;4;installed;1;name;E;id;5;installed;1;name;F;id;6;installed;1;",
            "friends 1 name;E;id;5;installed;1;name;F;id;6;installed;1;",
            "friends 2 name;B;id;2;installed;0;name;G;id;7;installed;0;"};
        // Each row is filter, offset and count, and the filter also serves as the callback id.
        // Traced: filter 0 keeps all, and offset 1 with count 2 gives B, C; filter 1 keeps the
        // installed A, C, D, E, F, and offset 2 with count 3 gives D, E, F; count 0 takes the rest
        // from offset 3, giving E, F; filter 2 keeps the uninstalled B, G.
        int[][] asks = {{0, 1, 2}, {1, 2, 3}, {1, 3, 0}, {2, 0, 10}};
        for (int i = 0; i < asks.length; i++) {
            call("getFriends", (long) asks[i][0], asks[i][0], asks[i][1], asks[i][2]);
            settle();
            assertEquals(expected[i], last());
        }

        Session.getActiveSession().closeAndClearTokenInformation();
        call("getFriends", 9L, 0, 0, 10);
        settle();
        // With the session closed no friends callback comes, so the last entry is still the one
        // from id 2.
        assertEquals(expected[3], last());
    }

    WebDialog dialog() {
        return (WebDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wallPostDialogReportsItsAnswer() throws Exception {
        // The feed dialog opens without any login.
        call("postMessageOnWall", 5L, "Head", "Cap", "Desc", "http://icon", "http://link");
        WebDialog dialog = dialog();
        assertEquals("feed", dialog.action);
        assertEquals("Head|Cap|Desc|http://icon|http://link", String.join("|", dialog.parameters.getString("name"),
                dialog.parameters.getString("caption"), dialog.parameters.getString("description"),
                dialog.parameters.getString("picture"), dialog.parameters.getString("link")));
        Bundle values = new Bundle();
        values.putString("post_id", "1_2");
        dialog.complete(values, null);
        settle();
        // A post_id in the answer reports 6; below, an empty answer and a cancel report 5, and an
        // error reports 4.
        assertEquals("message 5 6", last());

        call("postMessageOnWall", 6L, "Head", "Cap", "Desc", "http://icon", "http://link");
        dialog().complete(new Bundle(), null);
        settle();
        assertEquals("message 6 5", last());
        call("postMessageOnWall", 7L, "Head", "Cap", "Desc", "http://icon", "http://link");
        dialog().cancel();
        settle();
        assertEquals("message 7 5", last());
        call("postMessageOnWall", 8L, "Head", "Cap", "Desc", "http://icon", "http://link");
        dialog().complete(null, new FacebookException("network"));
        settle();
        assertEquals("message 8 4", last());
    }

    @Test
    public void autoPostAndScoreReachTheGraph() throws Exception {
        login(true);
        call("autoPostMessageOnWall", 5L, "Head", "Cap", "Desc", "http://icon", "http://link");
        call("postScore", 6L, 1500.0);
        settle();
        // Index 0 is the login's session callback, so the two posts sit at 1 and 2.
        assertEquals(List.of("message 5 6", "message 6 6"), ShadowSocialManager.calls.subList(1, 3));
        assertEquals("Head", Request.graph.get("me/feed").getJSONArray("data").getJSONObject(0).getString("name"));
        // The score is stored as the string form of the double, 1500.0.
        assertEquals("1500.0", Request.graph.get("me/scores").getJSONArray("data").getJSONObject(0).getString("score"));

        // Without publish_actions the graph answers an error.
        Session.setActiveSession(null);
        login(false);
        call("autoPostMessageOnWall", 7L, "Head", "Cap", "Desc", "http://icon", "http://link");
        call("postScore", 8L, 1500.0);
        settle();
        // login(false) adds no callback, so the two failed posts follow directly at 3 and 4.
        assertEquals(List.of("message 7 4", "message 8 4"), ShadowSocialManager.calls.subList(3, 5));
    }

    @Test
    public void requestDialogReportsRecipients() throws Exception {
        // Completion reports the second int, 21, with the recipients; cancel reports the third,
        // 22, with an empty list.
        call("showRequestDialog", "apprequests", new Bundle(), 5L, 20, 21, 22);
        Bundle values = new Bundle();
        values.putString("request", "99");
        values.putString("to[0]", "111");
        values.putString("to[1]", "222");
        dialog().complete(values, null);
        settle();
        // Recipients come out as "id;" entries in either order, so both orders are accepted.
        assertTrue(List.of("request 5 21 111;222;", "request 5 21 222;111;").contains(last()));

        call("showRequestDialog", "apprequests", new Bundle(), 6L, 20, 21, 22);
        dialog().cancel();
        settle();
        assertEquals("request 6 22 ", last());
    }

    @Test
    public void pageLikeIsCheckedOnceOnResume() throws Exception {
        login(true);
        ShadowSocialManager.calls.clear();
        String[] likes = {"{\"data\":[{\"id\":\"page1\"}]}", "{\"data\":[]}", "{}"};
        for (String answer : likes) {
            graph("me/likes/page1", answer);
            // Each answer is checked on the first resume after the page opens; the second pause
            // and resume must report nothing, which keeps the list at one entry per answer.
            call("openFacebookPage", 3L, "page1", true);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.facebook.com/page1", page.getDataString());
            controller.pause().resume();
            settle();
            controller.pause().resume();
            settle();
        }
        // Liked, empty data and missing data report 9, 8 and 7.
        assertEquals(List.of("pagelike 3 9", "pagelike 3 8", "pagelike 3 7"), ShadowSocialManager.calls);
    }

    @Test
    public void deleteRemovesTheRequest() throws Exception {
        login(true);
        graph("req1", "{\"id\":\"req1\"}");
        call("deleteRequest", "req1");
        settle();
        assertFalse(Request.graph.containsKey("req1"));
        // The second delete targets a missing entry and reports nothing, so login's callback stays
        // the only one.
        call("deleteRequest", "req1");
        settle();
        assertEquals(List.of("session 1 1"), ShadowSocialManager.calls);
    }

    @Test
    public void networkStatusProbesTheHost() throws Exception {
        // An empty host returns true while the default network is active.
        assertEquals(true, call("androidNetworkStatus", 0L, ""));
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            assertEquals(true, call("androidNetworkStatus", 0L, "127.0.0.1:" + server.getLocalPort()));
        }
        int closed;
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The socket is closed before the probe, so the port has no listener and the probe
            // returns false.
            closed = server.getLocalPort();
        }
        assertEquals(false, call("androidNetworkStatus", 0L, "127.0.0.1:" + closed));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        // An inactive default network makes even the empty host answer false.
        assertEquals(false, call("androidNetworkStatus", 0L, ""));
    }
}
