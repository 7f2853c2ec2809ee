// Stand-in for the Facebook SDK's GraphObject: a Graph object whose properties are the raw
// org.json values (JSONObject, JSONArray, String...).
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    public String toString() {
        return json.toString();
    }
}
