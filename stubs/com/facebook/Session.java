// Stand-in for the Facebook SDK's Session (Facebook login is not rebuilt): openForRead signs in when
// asked, later on the main looper, with a new access token; a new permission request ends only
// through onActivityResult with its request code, and RESULT_OK grants it and tells the session's
// callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int code) {
            requestCode = code;
            return this;
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private NewPermissionsRequest pendingRequest;

    public Session(Context currentContext) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Always opens and signs in, even with allowLoginUI false; the SDK then opens only a session
     * with a cached token and otherwise returns null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        callbacks.add(openRequest.callback);
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                accessToken = UUID.randomUUID().toString();
                changeState(SessionState.OPENED);
            }
        });
    }

    /**
     * Only records the request; the SDK starts the authorization activity and throws if the
     * session is not open.
     */
    public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        pendingRequest = newPermissionsRequest;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        pendingRequest = newPermissionsRequest;
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (pendingRequest == null || requestCode != pendingRequest.requestCode)
            return false;
        NewPermissionsRequest request = pendingRequest;
        pendingRequest = null;
        // A cancel tells no callbacks here, where the SDK reports it to them with a
        // FacebookOperationCanceledException.
        if (resultCode == Activity.RESULT_OK) {
            permissions.addAll(request.permissions);
            changeState(SessionState.OPENED_TOKEN_UPDATED);
        }
        return true;
    }

    /**
     * Tells no callbacks, where the SDK reports the CLOSED state to them.
     */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        state = SessionState.CLOSED;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void changeState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
            callback.call(this, newState, null);
    }
}
