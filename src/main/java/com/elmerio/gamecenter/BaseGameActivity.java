/*
 * Shows a GLSurfaceView rendered by GameRenderer as the whole content, keeps package-named private
 * preferences, and owns one GoogleApiClient for Play Games sign-in. onCreate must run first, as it
 * builds the preferences, surface and client that every other method uses. onStart connects on its
 * own only when the config flag is on and the stored choice differs from
 * GOOGLE_DONTENABLE_ONSTART. The public sign-in and sign-out methods connect or disconnect on
 * demand, and a completed connection reaches the subclass through onConnected.
 */
package com.elmerio.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base for the game activity: the shared preferences, the GL surface that the native game draws
 * on, and Play Games sign-in through GoogleApiClient. Sign-in starts by itself at each start unless
 * GOOGLE_DONTENABLE_ONSTART is stored under SHOW_GOOGLE_CONFIRMATION.
 */
public abstract class BaseGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    protected SharedPreferences preferences;

    private GLSurfaceView mGLSurfaceView;

    private GoogleApiClient mGoogleApiClient;

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setRenderer(new GameRenderer());
        setContentView(mGLSurfaceView);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing key reads as GOOGLE_ENABLE_ONSTART, so a first launch signs in without being
        // asked.
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES
                && preferences.getInt(ConfigUtils.SHOW_GOOGLE_CONFIRMATION, ConfigUtils.GOOGLE_ENABLE_ONSTART)
                        != ConfigUtils.GOOGLE_DONTENABLE_ONSTART) {
            mGoogleApiClient.connect();
        }
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        // Reads the client's live connection state rather than any stored flag.
        return mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mGoogleApiClient.connect();
    }

    public void signOut() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        onSignInSucceeded();
    }
}
