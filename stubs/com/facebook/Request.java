// Stand-in for the Facebook SDK's Request over an in-memory Graph (the Graph server is not
// rebuilt): `graph` holds the objects by path ("me", "me/friends", an id...), filled by a test's or
// a run's own call. GET answers the object at the path, a "data" array cut by the limit and offset
// parameters, or an error; POST, with publish_actions, adds the parameters to the path's "data"
// array; DELETE removes the object at the path, or answers an error when there is none. Answers
// come later on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /** The Graph server's objects by path, without a leading slash. */
    public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and runs execute() on the main thread, where the SDK returns the
     * RequestAsyncTask it starts in the background.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    /**
     * Each request goes alone and answers on its own, where the SDK sends them as one Graph batch
     * request.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests)
            request.executeAsync();
    }

    private Response execute() {
        if (session == null || !session.isOpened())
            return error(190, "An active access token must be used.");
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject object = graph.get(path);
        try {
            switch (httpMethod) {
                case POST:
                    if (!session.getPermissions().contains("publish_actions"))
                        return error(200, "(#200) Requires extended permission: publish_actions");
                    JSONObject posted = new JSONObject();
                    for (String key : parameters.keySet())
                        posted.put(key, parameters.getString(key));
                    if (object == null)
                        graph.put(path, object = new JSONObject());
                    if (!object.has("data"))
                        object.put("data", new JSONArray());
                    object.getJSONArray("data").put(posted);
                    return new Response(new GraphObject(new JSONObject().put("success", true)), null);
                case DELETE:
                    if (graph.remove(path) == null)
                        return error(100, "(#100) Unsupported delete request.");
                    return new Response(new GraphObject(new JSONObject().put("success", true)), null);
                default:
                    if (object == null)
                        return error(803, "(#803) Some of the aliases you requested do not exist: " + path);
                    JSONArray data = object.optJSONArray("data");
                    if (data == null)
                        return new Response(new GraphObject(object), null);
                    int offset = Integer.parseInt(parameters.getString("offset", "0"));
                    int limit = Integer.parseInt(parameters.getString("limit", String.valueOf(data.length())));
                    JSONArray page = new JSONArray();
                    for (int i = offset; i < data.length() && i < offset + limit; i++)
                        page.put(data.get(i));
                    // The page is a copy carrying the cut data array, without the paging links
                    // that the Graph server adds.
                    return new Response(new GraphObject(new JSONObject(object.toString()).put("data", page)), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static Response error(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }
}
