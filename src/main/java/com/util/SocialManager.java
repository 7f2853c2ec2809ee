/*
 * Bridges native game code to the Facebook Android SDK for login and logout, profile and friend
 * queries, feed and score posts, request dialogs, page-like checks and a network probe. Most entry
 * points take a long callback address and hand it back unchanged with the result. SDK work is
 * posted to the activity's UI thread with runOnUiThread, and each result is queued on the
 * GLSurfaceView with queueEvent, so the native callback runs on the render thread. Results are
 * either int codes from the FB_ constants or strings of key and value tokens, each followed by a
 * semicolon. Static fields hold the activity, the surface view and the pending callback addresses
 * that carry a request across the permission activity and an app resume, so initialize must run
 * first.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SocialManager {
    
    /**
     * Host activity used for runOnUiThread, for creating sessions and for starting intents. It is
     * null until initialize runs. getUserDetails, postScore, autoPostMessageOnWall and
     * onActivityResult test it before use, while the other methods dereference it directly.
     */
    static Activity        mActivity      = null;
    /**
     * Render surface whose queueEvent carries every native callback onto the GL thread. Nothing
     * here null-checks it, so initialize must have set it before any operation that reports a
     * result.
     */
    static GLSurfaceView   mGLSurfaceView = null;
    /**
     * Controls verbose output. The nested Log.v drops messages when this is false, but Log.e and
     * Log.i always print. It starts as true.
     */
    static boolean         mEnableDebugLogs = true;
    public static void setEnableDebugLogs(boolean logsEnabled)
    {
        mEnableDebugLogs = logsEnabled;
    }  
    /**
     * Replaces both stored references. Later calls read these fields when they run, so they must
     * already be set before any other method here is called.
     */
    public static void initialize(Activity activity, GLSurfaceView glSurfaceView) 
    {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;
    }
    
    static final private String     TAG                                     = "SocialManager";
    /**
     * Status codes passed to the native callbacks. Each is a non-final static int built from the
     * one before it, and static fields initialise in declaration order. The chain therefore runs
     * from 0 for FB_LOGIN_NO_TOKEN to 12 for FB_CHALLENGE_RECEIVE, and inserting or moving a
     * constant shifts the value of every one after it.
     */
    private static int
            FB_LOGIN_NO_TOKEN                       = 0;
    static int
            FB_LOGIN_SUCCESSFUL                     = FB_LOGIN_NO_TOKEN + 1;
    private static int
            FB_LOGIN_FAILED                         = FB_LOGIN_SUCCESSFUL + 1,
            FB_LOGOUT_SUCCESSFUL                    = FB_LOGIN_FAILED + 1;
    /**
     * With the chain above, the message results are 4 for an error, 5 for a cancellation and 6 for
     * a publish. The page-like results are 7 for an error, 8 for not liked and 9 for liked.
     */
    static int
            FB_MESSAGE_PUBLISHING_ERROR             = FB_LOGOUT_SUCCESSFUL + 1,
            FB_MESSAGE_CANCELLLED                   = FB_MESSAGE_PUBLISHING_ERROR + 1,
            FB_MESSAGE_PUBLISHED                    = FB_MESSAGE_CANCELLLED + 1,
            FB_PAGELIKE_ERROR                       = FB_MESSAGE_PUBLISHED + 1,
            FB_PAGELIKE_NEGATIVE                    = FB_PAGELIKE_ERROR + 1,
            FB_PAGELIKE_POSITIVE                    = FB_PAGELIKE_NEGATIVE + 1;
    private static int
            FB_REQUEST_RECEIVE_PARSING_ERROR        = FB_PAGELIKE_POSITIVE + 1,
            FB_REQUEST_RECEIVE_SESSION_ERROR        = FB_REQUEST_RECEIVE_PARSING_ERROR + 1,
            FB_CHALLENGE_RECEIVE                    = FB_REQUEST_RECEIVE_SESSION_ERROR + 1;
    /**
     * Request code attached to the email-permission request in getUserDetails. onActivityResult
     * compares incoming results against it to decide whether to resume the paused user-details
     * query.
     */
    public  static int
            REAUTH_ACTIVITY_CODE                    = 1001;
    
    /**
     * Callback address of a user-details query that paused to ask for the email permission.
     * onActivityResult reads it to resume that query or to report the denial. A newer paused query
     * overwrites it, so only the latest caller gets the answer.
     */
    static long           mUserDetailCallback       = 0L;
    private static long   fbSessionCallback               = 0L;
    /**
     * Together with mPageIDToCheck, this holds the page-like check that openFacebookPage
     * schedules. The flag below tells applicationResumed to run that check once.
     */
    private static long   mFBPageLikeCallback             = 0L;
    private static String mPageIDToCheck                  = null;
    private static boolean mCheckFacebookLikeStatusOnApplicationResumed = false;
    private static boolean gameLaunchedFromDeepLinking = false;
    /**
     * The one shared login listener, created when the class loads. loginWithFacebook overwrites
     * its callback address on every call, so it always reports to the most recent caller.
     */
    private static SessionStatusCallback statusCallback = new SessionStatusCallback();

    /**
     * This method will show the dialog box on the screen without notification bar.
     * 
     * @param action
     *            This is the name of the action to be shown. By default it is
     *            feed.
     * @param params
     *            This will post message's data. The dialog box should be populated
     *            with this.
     * @param callback_address
     *            This is the place where game expects the result of this post on
     *            Facebook.
     */
    private static void showDialogWithoutNotificationBar(final String action, final Bundle params,
            final long callback_address) 
    {        
        // The SDK dialog is built and shown on the UI thread. Its outcome is then forwarded to
        // native code on the GL thread through queueEvent, so the UI thread never calls native
        // code.
        SocialManager.mActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                //Creating object of WebDialog with different parameters.
                WebDialog.Builder builder = new WebDialog.Builder(SocialManager.mActivity,
                        Session.getActiveSession(), action, params);
                //This sets the listener.
                builder.setOnCompleteListener(new WebDialog.OnCompleteListener() 
                {
                    // This gets called when operation is completed.
                    @Override
                    public void onComplete(Bundle values, FacebookException error) 
                    {//There is some error and its not a cancellation of operation.
                        // Outcome mapping: an error that is not a cancellation gives
                        // FB_MESSAGE_PUBLISHING_ERROR (4), and a cancellation exception gives
                        // FB_MESSAGE_CANCELLLED (5). A completion with no error is split on
                        // whether the returned bundle holds any values.
                        if ((error != null) && !(error instanceof FacebookOperationCanceledException)) 
                        {
                            Log.e(TAG, error.getLocalizedMessage());
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    Log.e(TAG, "Got error while posting message on facebook.");
                                    nativeFBMessageRequestComplete(callback_address, FB_MESSAGE_PUBLISHING_ERROR);
                                }
                            });
                        }
                        else if(error instanceof FacebookOperationCanceledException)
                        {
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    Log.v(TAG, "User canceled message to post on facebook.");
                                    nativeFBMessageRequestComplete(callback_address, FB_MESSAGE_CANCELLLED);
                                }
                            });
                        }
                        else 
                        {
                            // A completion that returns an empty bundle is also reported as
                            // cancelled (5). Any returned value counts as published (6).
                            if (values.isEmpty()) 
                            {
                                mGLSurfaceView.queueEvent(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        if (mEnableDebugLogs) 
                                        {
                                            Log.v(TAG, "User cancelled message.");
                                        }
                                        nativeFBMessageRequestComplete(callback_address, FB_MESSAGE_CANCELLLED);
                                    }
                                });
                            } 
                            else 
                            {
                                mGLSurfaceView.queueEvent(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        if (mEnableDebugLogs) 
                                        {
                                            Log.e(TAG, "Message posted on facebook successfully.");
                                        }
                                        nativeFBMessageRequestComplete(callback_address, FB_MESSAGE_PUBLISHED);
                                    }
                                });
                            }
                        }
                    }
                });
                // The full-screen flag is set on the dialog's own window before show, so the
                // status bar stays hidden while the dialog is open.
                WebDialog dialog = builder.build();
                final Window dialog_window = dialog.getWindow();
                dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.show();
            }
        });
    }   
    
    /**
     * This method will send request to multiple friends at the same time. Users
     * can also select the friens one by one.
     * 
     * @param action
     *            This is the name of the action.
     * @param params
     *            This will post message's data. The dialog box should be populated
     *            with this.
     * @param callback_address
     *            This is the place where game expects the result of this post on
     *            Facebook.
     */
    private static void showRequestDialog(final String action, final Bundle params, final long callback_address,
        final int errorCode, final int successCode, final int cancelCode)
    {
        // Unlike the feed dialog, the caller picks the three status codes here. A success also
        // carries the semicolon-separated list of recipient ids.
        Log.v(TAG, "Sending request to friends");
        SocialManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                WebDialog.Builder builder = new WebDialog.Builder(SocialManager.mActivity,Session.getActiveSession(),action,params);
                builder.setOnCompleteListener(new WebDialog.OnCompleteListener() 
                {
                    //This is set when message is sent to friends.
                    @Override
                    public void onComplete(Bundle values, FacebookException error) 
                    {
                        // An error other than cancellation reports errorCode with an empty string.
                        // A cancellation exception reports cancelCode, also with an empty string.
                        if ((error != null) && !(error instanceof FacebookOperationCanceledException)) 
                        {
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    if (mEnableDebugLogs) 
                                    {
                                        Log.e(TAG, "Got error while sending request to friends.");
                                    }
                                    nativeRequestSentCallback(callback_address, errorCode, "");
                                }
                            });
                        } 
                        else if(error instanceof FacebookOperationCanceledException)
                        {
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    if (mEnableDebugLogs) 
                                    {
                                        Log.e(TAG, "User canceled sending request to friend.");
                                    }
                                    nativeRequestSentCallback(callback_address, cancelCode, "");
                                }
                            });
                        }
                        else 
                        {
                            // Keeps the value of every key that starts with "to", each followed by
                            // a semicolon. For example, keys "request", "to[0]" and "to[1]"
                            // holding 11 and 22 give "11;22;" or "22;11;", in the bundle's key
                            // iteration order. A non-empty bundle with no such key still reports
                            // successCode, with an empty string.
                            if (!values.isEmpty()) 
                            {
                                String ans = "";
                                Set<String> keys = values.keySet();
                                Iterator<String> keyList = keys.iterator();
                                while (keyList.hasNext()) 
                                {
                                    String key = keyList.next();
                                    if(mEnableDebugLogs) 
                                    {
                                        Log.v(TAG, "Key = " + key);
                                        Log.v(TAG, "Value = " + values.getString(key));
                                    }
                                    if (key.startsWith("to")) 
                                    {
                                        String friendID = values.getString(key);
                                        ans += friendID + ";";
                                    }
                                }
                                // Copied into a final local because the anonymous Runnable below
                                // can only capture final variables.
                                final String resultString = ans;
                                mGLSurfaceView.queueEvent(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        if (mEnableDebugLogs) 
                                        {
                                            Log.v(TAG, "Request sent to friends successfully.");
                                        }
                                        nativeRequestSentCallback(callback_address, 
                                            successCode, resultString);
                                    }
                                });
                            } 
                            else 
                            { 
                                //This is the case when user cancels the operation midway.
                                mGLSurfaceView.queueEvent(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        Log.e(TAG, "User cancelled sending request to friends.");
                                        nativeRequestSentCallback(callback_address, cancelCode, "");
                                    }
                                });

                            }
                        }
                    }
                });
                WebDialog dialog = builder.build();
                final Window dialog_window = dialog.getWindow();
                // The full-screen flag must be set on the dialog window before show, as in the
                // feed dialog.
                dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.show();
            }
       });
    }
    
    /**
     * Appends one key;value; pair and returns the longer string, leaving the caller to store it. A
     * missing property gives an empty value, so an absent gender turns "" into "gender;;". The
     * property is cast to String, so only text-valued fields suit this helper.
     */
    static String addUserData(String resultString, GraphObject object, String searchParameter) 
    {
        String value = "";
        if (object.getProperty(searchParameter) != null) 
        {
            value = (String) object.getProperty(searchParameter);
        }
        resultString += (searchParameter + ";");
        resultString += (value + ";");
        return resultString;
    }

    /**
     * This method will ge the user details.
     * 
     * @param callback_address
     *            This is the address at which the results of this operation will
     *            be posted.
     */
    private static void getUserDetails(final long callback_address, final boolean getEmailIDAlso) {
        // Without an activity, nothing is posted and no callback is ever sent for this address.
        if (mActivity != null) 
        {
            // This try covers only the posting of the Runnable. Exceptions thrown later inside
            // run() are not caught here.
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() 
                    {
                        if (mEnableDebugLogs) 
                        {
                            Log.v(TAG, "Requesting user details.");
                        }
                        final Session session = Session.getActiveSession();
                        // When email is wanted but not yet granted, the query pauses. The
                        // permission activity is launched with REAUTH_ACTIVITY_CODE, the address
                        // is saved in mUserDetailCallback, and onActivityResult later reruns this
                        // method or reports an error string. Without a session this check is
                        // skipped, and the open-session test below ends the query.
                        if (getEmailIDAlso && session != null) 
                        {
                            if (mEnableDebugLogs) 
                            {
                                Log.v(TAG, "We need to fetch email also.");
                            }
                            String PERMISSION_ARRAY_READ[] = 
                                { 
                                    "email" 
                                };
                            List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_READ);
                            if (!session.getPermissions().containsAll(permissionList)) 
                            {
                                if (mEnableDebugLogs) 
                                {
                                    Log.v(TAG, "Email permission is not availble. We need to request one now.");
                                }
                                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                        mActivity, permissionList).setDefaultAudience(SessionDefaultAudience.FRIENDS)
                                        .setRequestCode(REAUTH_ACTIVITY_CODE);
                                session.requestNewReadPermissions(newPermissionsRequest);
                                // Saved for onActivityResult, which has no other way to know which
                                // caller asked for the email.
                                mUserDetailCallback = callback_address;
                                if (mEnableDebugLogs) 
                                {
                                    Log.v(TAG, "Email permission requested. Callback address saved, returning back.");
                                }
                                return;
                            }
                        }
                        // A missing or unopened session ends the query here, and no callback is
                        // sent.
                        if ((session != null) && session.isOpened()) 
                        {
                            String graphPath = "me";
                            Bundle params = new Bundle();
                            // Comma-separated Graph API field list requested for the me node.
                            params.putString("fields","email, name,first_name,last_name,location,gender,username,hometown,picture");
                            Request userDetailsRequest = Request.newGraphPathRequest(session, graphPath,new Request.Callback() 
                            {
                                @Override
                                public void onCompleted(Response response) 
                                {
                                    String resultString = "";
                                    GraphObject object = response.getGraphObject();
                                    // When the response carries no graph object, nothing is queued
                                    // and the native side receives no reply for this address.
                                    if (object != null) 
                                    {
                                        if (mEnableDebugLogs) 
                                        {
                                            Log.v(TAG, "Got the user details.");
                                        }
                                        // The output always follows one key order: token with the
                                        // graph object's own value, a second token pair holding
                                        // the session's access token, then id, email, first_name,
                                        // last_name, gender, username, location and hometown. With
                                        // access token abc, id 42 and no email, the string starts
                                        // "token;;token;abc;id;42;email;;".
                                        resultString = addUserData(resultString,object, "token");
                                        resultString += "token;";
                                        resultString += session.getAccessToken();
                                        resultString += ";";
                                        resultString = addUserData(resultString, object, "id");
                                        resultString = addUserData(resultString, object, "email");
                                        resultString = addUserData(resultString, object, "first_name");
                                        resultString = addUserData(resultString, object, "last_name");
                                        resultString = addUserData(resultString, object, "gender");
                                        resultString = addUserData(resultString, object, "username");

                                        // location and hometown arrive as JSON objects, and only
                                        // their name member is kept. A location named Paris adds
                                        // "location;Paris;". An absent object, a missing name or a
                                        // JSON error adds "location;;".
                                        JSONObject locationObject = (JSONObject) object.getProperty("location");
                                        resultString += "location;";
                                        boolean locationFound = false;
                                        if(locationObject != null)
                                        {
                                          if(locationObject.has("name"))
                                          {
                                            try
                                            {
                                              resultString += (locationObject.getString("name") + ";");
                                              locationFound = true;
                                            }
                                            catch (JSONException e)
                                            {
                                              e.printStackTrace();
                                            }
                                          }
                                          
                                        }
                                        // Closes the empty value when no name was appended, so the
                                        // string stays a strict run of key and value pairs.
                                        if(!locationFound)
                                          resultString += ";";
                                        boolean hometownFound = false;
                                          
                                        resultString += "hometown;";
                                        // Same handling as location. A hometown named Lyon adds
                                        // "hometown;Lyon;" and a missing one adds "hometown;;",
                                        // which ends the string.
                                        JSONObject hometownObject = (JSONObject) object.getProperty("hometown");
                                        if(hometownObject != null)
                                        {
                                          if(hometownObject.has("name"))
                                          {
                                            try
                                            {
                                              resultString += (hometownObject.getString("name") + ";");
                                              hometownFound = true;
                                            }
                                            catch (JSONException e)
                                            {
                                              e.printStackTrace();
                                            }
                                          }
                                          
                                        }
                                        if(!hometownFound)
                                          resultString += ";";
                                        final String answerString = resultString;
                                        // Uses the nested Log.v, so the full string, including the
                                        // access token, appears only while debug logs are enabled.
                                        Log.v(TAG, "User Data = " + resultString);
                                        mGLSurfaceView.queueEvent(new Runnable() 
                                        {
                                            @Override
                                            public void run() 
                                            {
                                                if (mEnableDebugLogs) 
                                                {   
                                                    Log.v(TAG, "Callback method called: User Details: " + answerString);
                                                }
                                                nativeFBUserDetailsRequestComplete(callback_address, answerString);
                                            }
                                        });
                                    }
                                }
                            });
                            // The parameters are attached after construction, and the request runs
                            // asynchronously. The callback above fires once the response arrives.
                            userDetailsRequest.setParameters(params);
                            userDetailsRequest.executeAsync();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will get the friends list of the user.
     * 
     * @param callback_address
     *            This is the address at which the results of this operation will
     *            be posted.
     */
    private static void getFriends(final long callback_address, final int searchType, final int startIndex, final int limit) 
    {
        // Needs an open session. Otherwise only an error is logged and the native side gets no
        // callback for this address.
        SocialManager.mActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                if (mEnableDebugLogs) 
                {
                    System.out.println("-------------------- getFriends  -----------------");
                }
                final Session session = Session.getActiveSession();
                if ((session != null) && session.isOpened()) 
                {
                    String graphPath = "me/friends";
                    Bundle params = new Bundle();
                    params.putString("fields","name,installed");
                    // For searchType 0 and 2, the limit and offset are sent so the server does the
                    // paging. Type 1 sends neither and pages locally over the installed friends,
                    // so its window counts only friends that have the app.
                    if (searchType != 1) 
                    {
                        params.putString("limit",String.valueOf(limit));
                        params.putString("offset",String.valueOf(startIndex));
                    }
                    Request friendRequest = Request.newGraphPathRequest(session, graphPath, new Request.Callback() 
                    {
                        @Override
                        public void onCompleted(Response response) 
                        {
                            System.out.println("-------------------- RESQUEST COMPLETED -----------------");
                            GraphObject object = response.getGraphObject();
                            FacebookRequestError fbError = response.getError();
                            if (mEnableDebugLogs) 
                            {
                                Log.v(TAG, "GraphObject = " + object);
                            }
                            // An error is only logged. Processing continues with whatever graph
                            // object is present, and the result string is still sent, even when it
                            // is empty.
                            if (fbError != null) 
                            {
                                Log.e(TAG, "Got error " + fbError.getErrorMessage());
                            }
                            String resultString = "";
                            if (object != null) 
                            {
                                JSONArray dataObject;
                                dataObject = (JSONArray)object.getProperty("data");
                                try 
                                {
                                    // A response without a data array sends an empty string.
                                    if (dataObject == null) 
                                    {
                                        Log.e(TAG, "Data Object is NULL");
                                    } 
                                    else 
                                    {
                                        int installCounter = 0;
                                        // Local window for type 1: installed friends are numbered
                                        // from 0 and kept while startIndex <= counter < startIndex
                                        // + limit. With startIndex 2 and limit 3, the third to
                                        // fifth installed friends are kept. A limit of 0 makes the
                                        // upper bound the array length, which keeps every
                                        // installed friend from startIndex on.
                                        int maxInstallCount = startIndex + limit;
                                        if (limit == 0) 
                                        {
                                            maxInstallCount = dataObject.length();
                                        }
                                        for(int i = 0; i < dataObject.length();i++) 
                                        {
                                            JSONObject jsonDataObject = dataObject.getJSONObject(i);
                                            if (jsonDataObject != null) 
                                            {

                                                boolean toAdd = false;
                                                int installedFound = 0;
                                                // Only the presence of the installed key is tested,
                                                // not its value. installedFound is 1 when the key is
                                                // present and 0 when it is absent.
                                                if(jsonDataObject.has("installed"))
                                                {
                                                    installedFound = 1;
                                                }
                                                
                                                // Type 0 keeps everyone, type 1 keeps installed
                                                // friends inside the local window, and type 2 keeps
                                                // friends without the installed key. Any other
                                                // searchType keeps nobody and gives an empty string.
                                                switch (searchType) 
                                                {
                                                    case 0:  // All friends
                                                        toAdd = true;
                                                        break;
                                                    case 1:  // Friends with the app installed, paged locally
                                                        if (installedFound == 1) 
                                                        {
                                                            // The counter advances for every installed friend,
                                                            // kept or not, so the window is measured in
                                                            // installed friends rather than array positions.
                                                            if ((installCounter >= startIndex) && (installCounter < maxInstallCount))
                                                            {
                                                                toAdd = true;
                                                            }
                                                            installCounter++;
                                                        }
                                                        break;
                                                    case 2:  // Friends without the app installed
                                                        if (installedFound == 0)
                                                        {
                                                            toAdd = true;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (toAdd) 
                                                {
                                                    // Each kept friend adds three pairs, for example
                                                    // "name;Ann;id;7;installed;1;". getString throws if
                                                    // name or id is missing, and that ends the loop.
                                                    String name = jsonDataObject.getString("name");
                                                    String id = jsonDataObject.getString("id");
                                                    resultString += "name;" + name + ";";
                                                    resultString += "id;" + id + ";";
                                                    resultString += "installed;" + installedFound + ";";
                                                }
                                            }
                                        }
                                    }
                                } 
                                catch (Exception e) 
                                {
                                    // A JSON error stops the loop, but the friends appended before
                                    // it are still delivered below.
                                    e.printStackTrace();
                                }
                            }
                            final String returnString = resultString;
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    nativeFBFriendsRequestComplete(callback_address, returnString);
                                }
                            });
                        }
                    });
                    friendRequest.setParameters(params);
                    // Sent as a batch of one request, and the callback above runs when the
                    // response arrives.
                    Request.executeBatchAsync(friendRequest);
                } 
                else 
                {
                    Log.e(TAG, "Session is not active. Make sure session is active before calling this method.");
                }
            }
        });
    }
    /**
     * This method will ask the user to post message on Facebook wall.
     * 
     * @param callback_address
     *            This is the address at which the results of this operation will
     *            be posted.
     * @param heading
     *            This is the heading of the post.
     * @param caption
     *            This is the caption of the post. Example "Wall Post".
     * @param description
     *            This is short description of the message. Example "I want to
     *            challenge you..."
     * @param badgeIconURL
     *            This is the icon that goes with the post.
     * @param deeplinkURL
     *            This is the link, where user should go when he clicks on the
     *            post.
     */
    private static void postMessageOnWall(long callback_address,String heading, String caption,String description, String badgeIconURL, String deeplinkURL) 
    {
        // Maps the arguments onto feed dialog parameters. The user confirms or cancels the post in
        // the dialog, and the status comes back through showDialogWithoutNotificationBar as 4, 5
        // or 6.
        Bundle params = new Bundle();
        params.putString("name", heading);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("picture", badgeIconURL);
        params.putString("link", deeplinkURL);
        showDialogWithoutNotificationBar("feed", params, callback_address);
    }
    /**
     * Only checks that initialize has stored an activity, not where that activity is in its
     * lifecycle.
     */
    private static boolean isAcitvityLive()
    {
        return mActivity != null ;
    }    
    /**
     * Posts the score to me/scores with no dialog and reports it with the message codes: 6 on
     * success and 4 on any Graph error. Nothing is reported when the activity or an open session
     * is missing.
     */
    private static void postScore(final long callback_address, final double score) 
    {
        if(isAcitvityLive())
        {
            mActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Session session = Session.getActiveSession();
                    if ((session != null) && session.isOpened()) 
                    {
                        String graphPath = "me/scores";
                        Bundle params = new Bundle();
                        // The double is sent in String.valueOf form, so a score of 1500 is sent as
                        // "1500.0".
                        params.putString("score", String.valueOf(score));
                        Request postScoreRequest = new Request(session, graphPath, params,HttpMethod.POST, new Request.Callback() 
                        {
                            @Override
                            public void onCompleted(Response response) 
                            {
                                FacebookRequestError error = response.getError();
                                if (error == null) 
                                {
                                    Log.i(TAG, "Message posted on user wall.");
                                    // OnFacebookMessageRequestCompleted moves the report onto the
                                    // GL thread before native code runs.
                                    OnFacebookMessageRequestCompleted(callback_address,FB_MESSAGE_PUBLISHED);
                                } 
                                else 
                                {
                                    Log.e(TAG, "Error while posting message on user wall. Error Description: "+ error.getErrorMessage());
                                    OnFacebookMessageRequestCompleted(callback_address,FB_MESSAGE_PUBLISHING_ERROR);
                                }
                            }
                        });
                        Request.executeBatchAsync(postScoreRequest);
                    }
                }
            });
        }
    }
    /**
     * Sends the same five fields as postMessageOnWall, but as a direct POST to me/feed with no
     * user dialog. Results use the message codes 6 and 4. No callback is sent when the activity or
     * an open session is missing.
     */
    private static void autoPostMessageOnWall(final long callback_address, final String heading, final String caption, final String description, final String badgeIconURL, final String deeplinkURL) 
    {
        if(isAcitvityLive())
        {
            mActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Session session = Session.getActiveSession();
                    if ((session != null) && session.isOpened()) 
                    {
                        String graphPath = "me/feed";
                        Bundle params = new Bundle();
                        params.putString("name", heading);
                        params.putString("caption", caption);
                        params.putString("description", description);
                        params.putString("picture", badgeIconURL);
                        params.putString("link", deeplinkURL);
                        Request postMessageRequest = new Request(session, graphPath, params,HttpMethod.POST, new Request.Callback() 
                        {
                            @Override
                            public void onCompleted(Response response) 
                            {
                                FacebookRequestError error = response.getError();
                                if (error == null) 
                                {
                                    Log.i(TAG, "Message posted on user wall.");
                                    OnFacebookMessageRequestCompleted(callback_address,FB_MESSAGE_PUBLISHED);
                                } 
                                else 
                                {
                                    Log.e(TAG, "Error while posting message on user wall. Error Description: "+ error.getErrorMessage());
                                    OnFacebookMessageRequestCompleted(callback_address,FB_MESSAGE_PUBLISHING_ERROR);
                                }
                            }
                        });
                        Request.executeBatchAsync(postMessageRequest);
                    }
                }
            });
        }
    }
    
    
    /**
     * This method replies to the post on FacebookWall.
     * 
     * @param callbackId
     *            This is the callback address of the caller.
     * @param statusCode
     *            This is the result of the operation.
     */
    static void OnFacebookMessageRequestCompleted(final long callbackId, final int statusCode) {
        // Queued on the GL thread, so the native callback runs on the render thread whichever
        // thread calls this.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeFBMessageRequestComplete(callbackId, statusCode);
            }
        });
    }
    
    /**
     * Native entry point. It receives the caller's address unchanged, and in this class it is
     * always given one of the message codes 4, 5 or 6.
     */
    static native void nativeFBMessageRequestComplete(final long callbackId, int status);
    
    /**
     * This method will check whether the currently logged in user has already
     * liked the given page or not.
     * 
     * @param pageID
     *            This is the ID of the page to be liked.
     */
    private static void checkIfUserLikeFacebookPage(final long callback_address, final String pageID) 
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                try {
                    Session session = Session.getActiveSession();
                    // A freshly created Session is not open, so in that case no request is made
                    // and no callback is sent.
                    if(session == null)
                    {
                        session = new Session(mActivity);
                    }
                    
                    if (session.isOpened()) 
                    {
                        // Asks the Graph API for the user's likes under this page id.
                        String graphPath = "/me/likes/" + pageID;
                        Request pageLikeRequest = Request.newGraphPathRequest(session, graphPath,new Request.Callback() 
                        {
                            @Override
                            public void onCompleted(Response response) 
                            {
                                // The first data entry decides the result. An id equal to pageID,
                                // ignoring case, gives 9 (liked). A different id, an empty array
                                // or no graph object gives 8. Any exception, including one from a
                                // missing data array, gives 7.
                                GraphObject object = response.getGraphObject();
                                if (object != null) 
                                {
                                    JSONArray dataObject;
                                    dataObject = (JSONArray) object.getProperty("data");
                                    try 
                                    {
                                        if (dataObject.length() >= 1) 
                                        {
                                            JSONObject jsonDataObject = dataObject.getJSONObject(0);
                                            if (jsonDataObject != null) 
                                            {
                                                String jsonPageID = jsonDataObject.get("id").toString();
                                                if(jsonPageID.equalsIgnoreCase(pageID))
                                                {
                                                    OnFacebookPageLikeRequestCompleted(callback_address, FB_PAGELIKE_POSITIVE);
                                                }
                                                else 
                                                {
                                                    OnFacebookPageLikeRequestCompleted(callback_address, FB_PAGELIKE_NEGATIVE);
                                                }
                                            } else 
                                            {
                                                OnFacebookPageLikeRequestCompleted(callback_address,FB_PAGELIKE_NEGATIVE);
                                            }
                                        } else 
                                        {
                                            OnFacebookPageLikeRequestCompleted( callback_address, FB_PAGELIKE_NEGATIVE);
                                        }
                                    } 
                                    catch (Exception e) 
                                    {
                                        OnFacebookPageLikeRequestCompleted(callback_address, FB_PAGELIKE_ERROR);
                                    }
                                } 
                                else 
                                {
                                    //User doesn't like the page.
                                    OnFacebookPageLikeRequestCompleted(callback_address, FB_PAGELIKE_NEGATIVE);
                                }
                            }
                        });
                        pageLikeRequest.executeAsync();
                    }
                } 
                catch (Exception ex) 
                {
                    // Errors thrown while the session is created or the request is built or
                    // started are reported as 7.
                    OnFacebookPageLikeRequestCompleted(callback_address, FB_PAGELIKE_ERROR);
                }
            }
        });
    }
    /**
     * This method replies to the request of checking whether user has already
     * liked the given page or not.
     * 
     * @param callbackId
     *            This is the callback address of the caller.
     * @param statusCode
     *            This is the result of the operation.
     */
    static void OnFacebookPageLikeRequestCompleted(final long callbackId, final int statusCode) {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeFBPageLikeRequestComplete(callbackId, statusCode);
            }
        });
    }

    /**
     * Native callback for a received Facebook request.
     * 
     * @param callback_address
     *            This is the address of the caller.
     * @param statusCode
     *            This is the status of the operation.
     * @param requestID
     *            This is the id of the request. This can be used for deletion of
     *            the request.
     * @param senderID
     *            This is the id of the sender who requested something.
     * @param data
     *            This will list of the data passed in the request.
     */
    private static native void nativeFacebookRequestReceived(final long callback_address,
            int statusCode, final String requestID, final String senderID,
            final String data);
    private static native void nativeSendMailRequestComplete(final long callback_address, final int statusCode);
    private static native void nativeFBHighScoreRequestComplete(final long callback_address, final String resultString);
    /**
     * The user-details and friends callbacks take the semicolon-delimited key;value; strings built
     * above. nativeRequestSentCallback takes the caller's chosen status code plus the recipient id
     * list.
     */
    static native void nativeFBUserDetailsRequestComplete(final long callback_address, final String resultString);
    static native void nativeFBFriendsRequestComplete(final long callback_address, final String resultString);
    static native void nativeRequestSentCallback(final long callback_address, final int statusCode, final String resultString);
    static native void nativeFBSessionRequestComplete(final long callback_address, int statusCode);
    private static native void nativeFBPageLikeRequestComplete(final long callback_address, int statusCode);

    /**
     * Opens a session and reports FB_LOGIN_SUCCESSFUL (1) only once publish_actions is granted.
     * Other outcomes are logged or lead to a permission request.
     */
    private static void loginWithFacebook(final long callback_address) 
    {
        // Stored first, so the shared listener reports to this caller when the openActiveSession
        // branch is taken.
        statusCallback.setCallbackId(callback_address);
        Session session = Session.getActiveSession();
        if (session == null) 
        {
            // A new Session is made active, so later getActiveSession calls here and in the other
            // methods find it.
            session = new Session(mActivity); //Maybe session was deleted before.
        }
        Session.setActiveSession(session);
        // A session that is neither opened nor closed, such as a new one, is opened for reading
        // with the inline listener below. An already opened or closed session goes through
        // openActiveSession, with the login UI allowed, and the shared statusCallback.
        if (!session.isOpened() && !session.isClosed()) 
        {
            Log.v(TAG, "Opening session for reading.");
            session.openForRead(new Session.OpenRequest(mActivity).setCallback(new Session.StatusCallback() 
            {
                @Override
                public void call(final Session session, SessionState state, Exception exception)
                {
                    if (session.isOpened()) 
                    {
                        Log.v(TAG, "Facebook session is open");
                        String PERMISSION_ARRAY_PUBLISH[] = {"publish_actions" };
                        List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
                        // Success is sent only when publish_actions is already granted. Otherwise
                        // publish permissions are requested, and this branch sends no result of
                        // its own.
                        if (session.getPermissions().containsAll(permissionList))
                        {
                            mGLSurfaceView.queueEvent(new Runnable() 
                            {
                                @Override
                                public void run() {
                                    Log.v(TAG, "Callback Method: Facebook Login Successful");
                                    nativeFBSessionRequestComplete(callback_address,FB_LOGIN_SUCCESSFUL);
                                }
                            });
                        } 
                        else 
                        {
                            Log.v(TAG, "facebook login failed, no permissions are available.");
                            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, permissionList));
                        }
                    } 
                    else
                    {
                        // A session that is not open is only logged here, and no native result is
                        // sent.
                        Log.e(TAG, "Facebook Session is not open. Session State is " + session.getState().toString());
                    }
                }
            }));
        } 
        else
        {
            Log.v(TAG, "Opening Already active session for reading.");
            Session.openActiveSession(mActivity, true, statusCallback);
        }
    }
    /**
     * Runs on the calling thread, closes the session and clears its token, and always reports
     * FB_LOGOUT_SUCCESSFUL (3).
     */
    private static void logoutFromFacebook(final long callback_address)     
    {
        Session session = Session.getActiveSession();
        if (session == null) 
        {
            // A Session object is created when none is active, so the close call always has
            // something to act on.
            session = new Session(mActivity); //Maybe session was deleted before.
        }
        session.closeAndClearTokenInformation();
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeFBSessionRequestComplete(callback_address,FB_LOGOUT_SUCCESSFUL);
            }
        });
    }
    
    /**
     * This method will open the facebook page for particular page id.
     * 
     * @param callback_address
     *            This will the memory address of the caller.
     * @param pageID
     *            This is the ID of the page to be opened.
     * @param checkPageLike
     *            This is the flag, if set we will check wheather user likes this
     *            page.
     */
    private static void openFacebookPage(final long callback_address, final String pageID,boolean checkPageLike) {
        // The flag is always overwritten, so a call without checkPageLike cancels a check an
        // earlier call had scheduled. The page id and address are saved only when a check is
        // requested.
        mCheckFacebookLikeStatusOnApplicationResumed =  checkPageLike;
        if(mCheckFacebookLikeStatusOnApplicationResumed){
            mPageIDToCheck = pageID;
            mFBPageLikeCallback = callback_address;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent facebookPageIntent;
                try {
                    SocialManager.mActivity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Open native application
                    facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + pageID));
                } catch (Exception e) {
                    facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+ pageID));
                }
                // NEW_TASK is needed because the intent is started from the application context
                // rather than from an activity.
                facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SocialManager.mActivity.getApplicationContext().startActivity(facebookPageIntent);
            }
        });
    }
    
    /**
     * Must be called from the host activity's onActivityResult. Every result is first passed to
     * the active session, when there is one, so the SDK can finish its login and permission
     * dialogs. Only results with REAUTH_ACTIVITY_CODE are then handled here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(mActivity != null && Session.getActiveSession() != null)
        {
            Log.v(TAG, "Activity result has been completed");
            Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
        }
        // Only the email-permission flow uses this request code. On RESULT_OK the paused query is
        // rerun with the saved address, and that rerun checks the permission again before
        // querying.
        if(requestCode == REAUTH_ACTIVITY_CODE)
        {
          if(mEnableDebugLogs)
          {
            Log.i(TAG, "This is authorization of email results. Let's fetch the email ID");
            Log.i(TAG, "Result Code = " + resultCode);
            Log.i(TAG, "Data = " + data);
          }
          if(resultCode == Activity.RESULT_OK)
          {
            if(mEnableDebugLogs)
              Log.i(TAG, "User allowed to use the email ID.");
            getUserDetails(mUserDetailCallback,true);
          }
          else
          {
            if(mEnableDebugLogs)
              Log.i(TAG, "User denied using email ID.");
            mGLSurfaceView.queueEvent(new Runnable() 
            {
              @Override
              public void run() 
              {
                // A denial is reported as a string whose first pair has the key error, instead of
                // the usual user fields.
                nativeFBUserDetailsRequestComplete(mUserDetailCallback,"error;User did not give reading permission: email;");
              }
            });
          }
        }
    }
    
    /**
     * Listener given to openActiveSession. It applies the same publish_actions rule as the inline
     * listener in loginWithFacebook, but reads its address from a field.
     */
    static class SessionStatusCallback implements Session.StatusCallback
    {
        /**
         * Set by loginWithFacebook before each open and read whenever the SDK calls back.
         */
        long  callback_address;
        private SessionStatusCallback()
        {
        }
        public void setCallbackId(final long id)
        {
            callback_address = id;
        }        
        @Override
        public void call(final Session session, SessionState state,
                Exception exception) {
            Log.v(TAG, "Facebook Login callback invoked");
            if (mEnableDebugLogs) 
            {
                Log.v(TAG, "Session State = " + state);
                if (exception != null) 
                {
                    Log.e(TAG, "Got exception while logining = " + exception.getLocalizedMessage());
                }
            }
            // As in the inline listener: success (1) only with publish_actions. Otherwise the
            // permission is requested and no result is sent, and a session that is not open is
            // only logged.
            if (session.isOpened()) 
            {
                Log.v(TAG, "Facebook session is open");
                String PERMISSION_ARRAY_PUBLISH[] = {"publish_actions"};
                List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
                if (session.getPermissions().containsAll(permissionList)) 
                {
                    mGLSurfaceView.queueEvent(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            Log.v(TAG, "Callback Method: Facebook Login Successful");
                            nativeFBSessionRequestComplete(callback_address,FB_LOGIN_SUCCESSFUL);
                        }
                    });
                } 
                else 
                {
                    Log.v(TAG,"facebook login failed, no permissions are available.");
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, permissionList));
                }
            }
            else 
            {
                Log.e(TAG, "Facebook Session is not open");
            }
        }
        
    }
    
    /**
     * Runs the check that openFacebookPage scheduled, at most once. The flag is cleared first, so
     * later resumes do nothing until a page is opened again with checking on.
     */
    public static void applicationResumed()
    {
      Log.v(TAG, "Facebook App resumed");
      if(mCheckFacebookLikeStatusOnApplicationResumed){
        mCheckFacebookLikeStatusOnApplicationResumed = false;
        if(mPageIDToCheck != null){
          checkIfUserLikeFacebookPage(mFBPageLikeCallback, mPageIDToCheck);
        }
    }
        
  }
    /**
     * Deletes a Graph object by id. The outcome is only logged, and nothing is reported to native
     * code.
     */
    private static void deleteRequest(final String requestID)
    {
        if(mEnableDebugLogs)
            Log.v(TAG, "Trying to delete request ID = " + requestID);
        Session session = Session.getActiveSession();
        // The session is tested on the calling thread, but the request uses whichever session is
        // active when the UI thread runs it.
        if(session != null)
        {
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() 
                {
                    Request deleteRequest = new Request(Session.getActiveSession(), requestID, null, HttpMethod.DELETE, new Request.Callback() 
                    {
                        @Override
                        public void onCompleted(Response response)
                        {
                            FacebookRequestError error = response.getError();
                            if(error != null)
                            {
                                Log.e(TAG, "Cannot delete request ID = " + requestID);
                                Log.e(TAG, "Error = " + error.getErrorCode());
                            }
                            else if(mEnableDebugLogs)
                                Log.v(TAG, "Request ID = " + requestID +" deleted successfully.");
                        }
                    });
                    Request.executeBatchAsync(deleteRequest);
                }
            });
        }
    }
    
    /**
     * Returns true only when an active session exists and is opened. It makes no network request
     * and reports nothing through the callback address.
     */
    private static boolean isFacebookSessionActive(final long callback_address)
    {
        boolean isSessionActive = false;
        Session session = Session.getActiveSession();
        if(session != null)
        {
            if(session.isOpened())
            {
                if(mEnableDebugLogs) Log.i(TAG, "Session is open");
                isSessionActive = true;
            }
            else
            {
                if(mEnableDebugLogs) Log.i(TAG, "Session is closed");
            }
        }
        else
        {
            if(mEnableDebugLogs) Log.i(TAG, "Session is NULL");
        }
        return isSessionActive;
    }
    private static long mRequestRecieveCallbackAddress      = 0L;
    private static void setRequestReceiveCallbackAddress(final long callback_address)
    {
        mRequestRecieveCallbackAddress = callback_address;
    }
    /**
     * Returns true when some network interface is connected and, if hostURL is given, an HTTP GET
     * connection to that host succeeds.
     */
    private static boolean androidNetworkStatus(final long callback_address,String hostURL)
    {
        boolean connectionFound = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null)
        {
            // Any single interface in the CONNECTED state is enough to pass the first stage.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if(info != null )
            {
                for(int i =0; i < info.length;i++)
                {
                    if(info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        connectionFound = true;
                        break;
                    }
                }
            }
        }

        if((hostURL != null) && !hostURL.equalsIgnoreCase("")  && connectionFound)
        {
            connectionFound  = false;
            try
            {
                URL urlObject = new URL("http://" +  hostURL);
                HttpURLConnection conn = (HttpURLConnection)urlObject.openConnection();
                // Timeouts are in milliseconds: 3.5 seconds to connect and 30 seconds to read.
                // connect() blocks, so this method must be called off the UI thread.
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(3500);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                connectionFound =  true;
                conn.disconnect();
            }
            catch(IOException exception)
            {
                
            }
        }
        return connectionFound;
    }
    /**
     * Shadows android.util.Log inside SocialManager, so every unqualified Log call in this file
     * goes through it. Only v is gated by mEnableDebugLogs, and e and i always print.
     */
    static class Log
    {
        private Log()
        {
            
        }
        public static void e(String tag, String message)
        {
            android.util.Log.e(tag, message);
        }
        public static void v(String tag, String message)
        {
            if(mEnableDebugLogs)
                android.util.Log.v(tag, message);
        }
        public static void i(String tag, String message)
        {
            android.util.Log.i(tag, message);
        }
    }
}
