// Stand-in for the Facebook SDK's Facebook class: the sign-in and graph service are not rebuilt.
// Requests go over HTTP to the address in system property facebook.graph.url.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 32665;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private DialogListener authorizeListener;

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    public Facebook(String appId) {
        // A null appId is kept here, while the SDK's constructor throws IllegalArgumentException
        // for it.
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    // time in milliseconds; 0 means the token does not expire
    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    // Starts Facebook's sign-in activity; its result comes back through authorizeCallback.
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorizeListener = listener;
        Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", String.join(",", permissions));
        // With no app to take this explicit intent, this throws ActivityNotFoundException, while
        // the SDK's authorize falls back to its own login dialog.
        activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_RESULT_CODE);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_ACTIVITY_RESULT_CODE || authorizeListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            authorizeListener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            authorizeListener.onFacebookError(new FacebookError(data.getStringExtra("error")));
        } else {
            setAccessToken(data.getStringExtra("access_token"));
            String expiresIn = data.getStringExtra("expires_in");
            setAccessExpires(expiresIn == null || expiresIn.equals("0") ? 0
                    : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            // onComplete is called even when no access_token came back, while the SDK first checks
            // isSessionValid and otherwise reports a FacebookError.
            authorizeListener.onComplete(data.getExtras());
        }
    }

    // Sends the request with the session's token; string parameters go in the query, byte arrays
    // in the body. Returns the answer's body, an error answer's too.
    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        if (isSessionValid()) {
            parameters.putString("access_token", accessToken);
        }
        StringBuilder query = new StringBuilder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value instanceof byte[]) {
                body.write((byte[]) value);
            } else {
                // String values go in the query even for POST, while the SDK's request sends them
                // in a multipart body when the method is not GET.
                query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        String base = System.getProperty("facebook.graph.url", "http://localhost:8091/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + graphPath + query).openConnection();
        connection.setRequestMethod(httpMethod);
        if (body.size() > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(answer);
            }
        }
        return answer.toString("UTF-8");
    }

    // Stands in for Facebook's dialog screen: sends the parameters to dialog/<action>. An empty
    // answer means the user closed the dialog.
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        try {
            String response = request("dialog/" + action, parameters, "GET");
            if (response.trim().isEmpty()) {
                listener.onCancel();
                return;
            }
            JSONObject json = Util.parseJson(response);
            Bundle values = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                values.putString(key, json.getString(key));
            }
            listener.onComplete(values);
        } catch (FacebookError e) {
            listener.onFacebookError(e);
        } catch (JSONException e) {
            listener.onFacebookError(new FacebookError(e.getMessage()));
        } catch (IOException e) {
            listener.onError(new DialogError(e.getMessage()));
        }
    }

    public void logout(Context context) throws IOException {
        // Only the local token is cleared and context is ignored, while the SDK's logout also
        // clears cookies and asks the server to expire the session.
        setAccessToken(null);
        setAccessExpires(0);
    }
}
