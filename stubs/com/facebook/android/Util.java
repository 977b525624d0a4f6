// Stand-in for the Facebook SDK's Util: parses graph answers.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        // A bare true or false answer throws JSONException here, while the SDK maps those first.
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.get("error").toString());
        }
        return json;
    }
}
