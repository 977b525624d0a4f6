/*
 * Wraps a Facebook SDK session for the game. The constructor restores a saved token from activity
 * preferences and checks it with a blocking "me" request, clearing it and the saved user info if
 * Facebook answers with an error. Login and dialogs (feed, app requests) run on the UI thread and
 * report to static callbacks on Aquarium. Graph calls go through one AsyncFacebookRunner and one
 * shared FBRequestListener, with an integer action code passed as the request state to pick how
 * each response is handled. Graph requests are sent only while a token is set. User id, email and
 * name are cached in fields and in preferences under fixed keys, and are filled after login by
 * requestUserInfo.
 */
package com.gartenia.aquarium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gartenia.hamobile.google.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// Handles the Facebook features used by the game.
public class FacebookFacade {
    private static final String TAG = "FWA_FacebookFacade";
    
    private String appId;
    private String appSecret;

    /**
     * Holds the token and expiry. It is created in the constructor and passed to mAsyncRunner, so
     * a token set or cleared here is the one later graph requests read through getAccessToken.
     */
    protected Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

    private String access_token;

    /**
     * Restored from preferences in initFacebook and overwritten by parseUserInfoResponse. They
     * stay null until one of those sets them.
     */
    private String facebookId, facebookEmail, facebookName;


    /**
     * One listener instance serves all graph requests. The state object sent with each request
     * tells it which action a response belongs to.
     */
    private AsyncFacebookRunner.RequestListener requestListener;       
    
    public static final int MAX_FRIENDS = 2000;
    // Network Facebook Action enums
    public static final int FB_NONE = 0;

    /**
     * Action codes are passed as the request state to fbGraphRequest and switched on in
     * FBRequestListener.onComplete.
     */
    public static final int FB_WALL_POST = 1;
    public static final int FB_REQ_USER_INFO = 2;
    public static final int FB_REQ_FRIENDS_USING = 3;
    public static final int FB_REQ_FRIEND_INFO = 4;
    public static final int FB_REQ_FRIEND_LIST = 5;
    /**
     * Codes 102, 103 and 105 have no case in onComplete, so their responses fall to the default
     * branch and are ignored.
     */
    private static final int FB_ACHIEVEMENT_POST = 102;
    private static final int FB_REQ_SCORE = 103;
    private static final int FB_REQ_APP_REQUEST = 104;
    private static final int FB_REQ_APP_REQUEST_DELETE = 105;

    /**
     * Order matters here: mFacebook must exist before initFacebook loads the saved token into it,
     * and the runner is built from that session. Construction waits on the synchronous check
     * request inside initFacebook.
     */
    public FacebookFacade(Activity theActivity,
            String theAppId,
            String theSecret) {
        appId = theAppId;
        appSecret = theSecret;
        // Retrieve saved token
        mFacebook = new Facebook(appId);
        // These preferences belong to theActivity. Later writes use
        // Aquarium.INSTANCE.getPreferences, so both meet the same store only when theActivity is
        // that instance.
        SharedPreferences prefs = theActivity.getPreferences(Context.MODE_PRIVATE);
        initFacebook(prefs);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
        requestListener = new FBRequestListener();
    }

    public void initFacebook(SharedPreferences prefs){
        String token = prefs.getString("access_token", null);
        if (token != null) {
            mFacebook.setAccessToken(token);
        }
        // An expiry of 0 means nothing was saved, so the session keeps its own default.
        long expires = prefs.getLong("access_expires", 0);
        if (expires != 0) {
            mFacebook.setAccessExpires(expires);
        }
        // Check the saved token with a request; drop it if Facebook refuses it.
        if (mFacebook.isSessionValid()) {
            boolean tokenError = false;
            Bundle params = new Bundle();
            try {
                String response = mFacebook.request("me", params, "GET");
                // parseJson throws FacebookError when the response carries an error, which marks
                // the saved token as bad. Any other failure leaves the token in place.
                Util.parseJson(response);
            } catch (FacebookError e) {
                tokenError = true;
            } catch (Exception e) {
                // no answer, so the token stays
            }
            // A rejected token is cleared both in memory and on disk, so the next start does not
            // check it again. The user info keys are removed too because they described that
            // account.
            if (tokenError) {
                mFacebook.setAccessToken(null);
                mFacebook.setAccessExpires(0);
                // Clear any saved info
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("access_token");
                editor.remove("access_expires");
                editor.remove("facebook_id");
                editor.remove("facebook_email");
                editor.remove("facebook_name");
                editor.commit();
            }
        }
        // Load the saved Facebook user info if it exists, otherwise
        // the next user info request fills it in.
        String FBID = prefs.getString("facebook_id", null);
        // Only non-null values overwrite the fields, so a removed entry leaves the field as it
        // was: null on a new object.
        if (FBID != null){
            facebookId = FBID;
        }
        // note username and Facebook email may be null at this point
        String FBEmail = prefs.getString("facebook_email", null);
        if (FBEmail != null){
            facebookEmail = FBEmail;
        }
        String FBName = prefs.getString("facebook_name", null);
        if (FBName != null){
            facebookName = FBName;
        }
    }
    
    // Runs the Facebook authorization on the UI thread and saves the token on success.
    public void authorizeUsingFacebookApp(final Activity activity, final String[] permissions) {
        activity.runOnUiThread(new Runnable() {
            public void run() {                
                mFacebook.authorize(activity, permissions, new Facebook.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // The token and expiry are saved under the same keys initFacebook reads.
                        // The game is told about the login, then user info is fetched, which needs
                        // the token just set.
                        SharedPreferences.Editor editor =
                            Aquarium.INSTANCE.getPreferences(Context.MODE_PRIVATE).edit();
                        editor.putString("access_token", mFacebook.getAccessToken());
                        editor.putLong("access_expires", mFacebook.getAccessExpires());
                        editor.commit();
                        Aquarium.androidFBDidLogin();
                        requestUserInfo();                
                    }
              
                    @Override
                    public void onFacebookError(FacebookError error) {
                        // SDK errors and dialog errors both map to the same login error callback.
                        Aquarium.androidFBLoginError();
                    }
              
                    @Override
                    public void onError(DialogError e) {
                        Aquarium.androidFBLoginError();
                    }
              
                    @Override
                    public void onCancel() {
                        Aquarium.androidFBLoginCancelled();
                    }
                });
            }
        });
    }
    
    // Returns the substring between the two delims or "" if not found.
    public String getSubString(String response, String startingDelim, String endingDelim){
        String value = "";
        int startingDelimSize = startingDelim.length();
        int startingIndex = response.indexOf(startingDelim);
        
        if (startingIndex == -1) {
            return "";
        }
      
        // The search for the end starts after the starting delimiter, so a character shared by
        // both delimiters is not matched at the start. For example, "a=[x]" with "[" and "]" gives
        // start 2, searches from 3, finds 4 and returns "x".
        int endingIndex = response.indexOf(endingDelim,startingIndex + startingDelimSize);
        value = response.substring(startingIndex + startingDelimSize, endingIndex);
        return value;
    }
    
    public void authorize(Activity activity, final String[] permissions) {
        authorizeUsingFacebookApp(activity, permissions);
    }

    /**
     * Must be forwarded from the activity's onActivityResult so the SDK can finish a login that
     * returned through another activity. The session is then stored through SessionStore, apart
     * from the preference keys used in this class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
        SessionStore.save(mFacebook, JniUtils.getApplicationContext());
    }

    /**
     * Builds a post for the "photos" edge. A link starting with "http" is sent as a URL string. A
     * name ending in "g" is read as a local image and sent as bytes. Any other link is sent as
     * given.
     */
    public void uploadFileToPhotoAlbumWithMessage(Activity activity, String message, String link){
        Bundle params = new Bundle();
        params.putString("link",activity.getString(R.string.facebookWallPostLink));
        if (link != null) {
            params.putString("picture", link);
            if (link.toLowerCase().startsWith("http")) {
                params.putString("picture", link);
            }
            else if (link.toLowerCase().endsWith("g")) {
                File file = new File(link);
                BufferedInputStream bis = null;
                try {
                    // Try the local file system
                    if (file.exists()) {
                        bis = new BufferedInputStream(new FileInputStream(file));
                    }
                    else {
                        // The lookup order is: the path as given, then /data/data/<package>/link,
                        // then the app's private files. For example, "fish.png" that is not an
                        // existing path is tried as /data/data/<package>/fish.png before
                        // openFileInput("fish.png").
                        file = new File("/data/data/" + activity.getPackageName() + "/" + link);
                        if (file.exists()) {
                            bis = new BufferedInputStream(new FileInputStream(file));
                        }
                        else {
                            // Now check the app's private files
                            bis = new BufferedInputStream(activity.openFileInput(link));
                        }
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024 * 4];

                    while (bis.available() > 0) {
                        int read = bis.read(buffer);
                        if (read > 0) {
                            baos.write(buffer, 0, read);
                        }
                    }
                    // The raw bytes replace the "picture" string set above. If reading fails, that
                    // link string stays.
                    params.putByteArray("picture", baos.toByteArray());

                }
                catch (FileNotFoundException e) {
                    // the picture stays as the given link
                } catch (IOException e) {
                    // the picture stays as the given link
                } catch (IllegalArgumentException e) {
                    // a name with a path separator is no private file: the picture stays as the given link
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            // already read
                        }
                    }
                }
            }
        }

        // The caption and the link from resources are always added. Without a token,
        // fbGraphRequest drops the whole post.
        params.putString("caption", message);
        fbGraphRequest("photos",params,"POST",FB_WALL_POST);
    }
    
    // Post a picture - either by local  or url, to your facebook wall.
    public void sendFacebookWallpost(final Activity context,final String title,final String  caption,final String link,String message){
        // The link and description come from string resources, and title and caption fill the name
        // and caption. The feed dialog is opened through fbDialogRequest, which does no token
        // check.
        Bundle params = new Bundle();
        String facebookRequestType = "feed";

        params.putString("link", context.getString(R.string.facebookWallPostLink));
        if (link != null) {
            params.putString("picture", link);
        }
        params.putString("name", title);
        params.putString("caption", caption);
        params.putString("description",context.getString(R.string.facebookWallPostDescription));

        fbDialogRequest(context, facebookRequestType, params);
    }
    
    /**
     * SDK dialogs must be shown on the UI thread, so the dialog is posted there. Each outcome is
     * reported to a static Aquarium callback.
     */
    private void fbDialogRequest(final Activity context,final String facebookRequestType,final Bundle params){
        context.runOnUiThread(new Runnable() {
            public void run() {
                mFacebook.dialog(context, facebookRequestType, params, new Facebook.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // Every returned value is copied as a string into one JSON object for the
                        // game. For example, a bundle with post_id "123" becomes
                        // {"post_id":"123"}. A key that fails to insert is logged and skipped.
                        Set<String> keys = values.keySet();
                        JSONObject jsonDictionary = new JSONObject();
                        for (String key : keys) {
                            try {
                                jsonDictionary.put(key, values.get(key).toString());
                            }
                            catch (JSONException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                        Aquarium.dialogCompleteWithUrl(jsonDictionary.toString());
                    }
    
                    @Override
                    public void onFacebookError(FacebookError e) {
                        // Both error kinds, and cancel below, pass an empty string, so the game
                        // gets no error detail.
                        Aquarium.didFailWithError("");
                    }
    
                    @Override
                    public void onError(DialogError e) {
                        Aquarium.didFailWithError("");
                    }
    
                    @Override
                    public void onCancel() {
                        Aquarium.dialogDidNotCompleteWithUrl("");
                    }
                });
            }
        });
    }
    
    public void postAchievement(final Activity context,final String achieved,final String senderId){
        Bundle params = new Bundle();
        // The achievement URL is the string resource formatted with the achieved value. Its
        // response (code 102) is ignored by the listener.
        String urlLink = context.getString(R.string.facebook_achievement_url, achieved);
        String facebookRequestType = "me/achievements";
        params.putString("achievement",urlLink);
        fbGraphRequest(facebookRequestType,params,"POST",FB_ACHIEVEMENT_POST);
    }
    
    // Post the graph request to Facebook Asynchronously
    protected void fbGraphRequest(final String facebookRequestType,final Bundle params,final String postType,final Object state){
        // The token is added to the caller's Bundle, which is changed in place. With no token,
        // nothing is sent and no listener callback runs, so the caller gets no error either.
        String token = mFacebook.getAccessToken();
        if (null != token) {
            params.putString("access_token", token);
            mAsyncRunner.request(facebookRequestType, params, postType, requestListener ,state);
        }
    }
   
    // Opens the app request dialog.
    public void appRequestDialog(Activity context, String message,String to, String frictionless, String data){
        // Message, recipient and data go to the apprequests dialog. Results come back through the
        // fbDialogRequest callbacks.
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("to",to);
        params.putString("data",data);
        String  facebookRequestType = "apprequests";
        fbDialogRequest(context, facebookRequestType, params);
    }
  
    // Requests the user's id, name and email.
        public void requestUserInfo(){
            Bundle params = new Bundle();
            // The response is handled in the FB_REQ_USER_INFO case of FBRequestListener.
            fbGraphRequest("me",params,"GET",FB_REQ_USER_INFO);
        }
    
    /**
     * The object starts empty so that unparsable input gives "" for every field instead of an
     * exception. All three values are saved to preferences, empty ones included.
     */
    public void parseUserInfoResponse(String response){
        // Read as JSON so that escaped characters come out decoded; a missing field gives "".
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            // every field stays empty
        }
        facebookId = json.optString("id");
        facebookEmail = json.optString("email");
        facebookName = json.optString("name");

        SharedPreferences.Editor editor = Aquarium.INSTANCE.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("facebook_id", facebookId);
        editor.putString("facebook_email", facebookEmail);
        editor.putString("facebook_name", facebookName);
        editor.commit();
    }
    
    public void parseAppRequestReponse(String response){
        // Passes the raw JSON text to the game without parsing it.
        Aquarium.androidFBRecievedAppRequestResponse(response);
    }
    
    // Getters for the user information
    public String getFacebookId(){
        return facebookId;
    }
    
    public String getUserFacebookName(){
        return facebookName;
    }
    public String getUserFacebookEmail(){
        return facebookEmail;
    }
       
    private static void logd(String msg) {
        return;
    }
    // Handles the responses of the async graph requests.
    class FBRequestListener implements AsyncFacebookRunner.RequestListener {
        public FBRequestListener(){
            
        }

        /**
         * Called by mAsyncRunner when a request finishes. A state that is not an Integer cannot be
         * matched to an action, so the response is dropped.
         */
        public void onComplete(final String response, final Object state){
            // Process the response here
            if(state == null || ((state instanceof Integer) == false) ){
                return;
            }
            // For example, state 2 (FB_REQ_USER_INFO) parses and stores the user info, then either
            // reports it or logs out.
            int type = (Integer)state;
            switch (type) {
                case FacebookFacade.FB_REQ_APP_REQUEST:
                    parseAppRequestReponse(response);
                    break;
                case FacebookFacade.FB_WALL_POST:
                    Aquarium.androidFBRequestComplete();
                    break;
                case FacebookFacade.FB_REQ_USER_INFO:
                    // optString returns "" rather than null, so facebookId is never null here.
                    // The empty values are already saved to preferences before this check.
                    parseUserInfoResponse(response);
                    if (facebookId.length() == 0){
                        logd("CS853 Facebook error " + response);
                        // An empty id means the response carried no user, so the session is logged
                        // out instead of reporting user info. An IOException from logout is
                        // ignored.
                        try {
                            mFacebook.logout(Aquarium.INSTANCE);
                        }
                        catch (IOException e){
                            // continue
                        }
                    }
                    else {
                        Aquarium.androidFBRecievedUserInfo(facebookId, facebookName, facebookEmail);
                    }
                    break;
                case FacebookFacade.FB_REQ_FRIEND_LIST:
                    // The friend list JSON goes to the game unparsed.
                    Aquarium.androidFBRecievedFriendList(response);
                    break;
                case FacebookFacade.FB_REQ_FRIENDS_USING:
                    parseFriendsUsingResponse(response);
                    break;
                case FacebookFacade.FB_REQ_FRIEND_INFO:
                    parseUserFriendNameResponse(response);
                    break;
                default:
                    break;
            }
        }

        public void parseFriendsUsingResponse(String response){
           // Splits on spaces, brackets and commas, not as JSON. For example, "[1, 2]" yields "",
           // "1", "", "2". Empty tokens are passed on as they are, and split drops only trailing
           // empties.
           String delims = "[ \\]\\[,]";
           String [] tokens = response.split(delims);
           Aquarium.androidFBRecievedFriendsUsing(tokens);          
        }

        public void parseUserFriendNameResponse(String response){
            // Gives the friend's name, or "" when the field is missing or the text is not JSON.
            String friendName = "";
            try {
                friendName = new JSONObject(response).optString("name");
            } catch (JSONException e) {
                // the name stays empty
            }
            Aquarium.androidFBRecievedFriendName(friendName);  
        }
        
        /**
         * All four failure kinds call the same error callback and ignore state, so the game cannot
         * tell which request failed.
         */
        @Override
        public void onIOException(IOException ioe, Object state) {
            Aquarium.androidFBRequestError();
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException fe, Object state) {
            Aquarium.androidFBRequestError();
        }

        @Override
        public void onMalformedURLException(MalformedURLException me, Object state) {
            Aquarium.androidFBRequestError();
        }

        @Override
        public void onFacebookError(FacebookError fe, Object state) {
            Aquarium.androidFBRequestError();
        }
    }

    public boolean isLoggedIntoFacebook(){
        // Reports the SDK session's validity. This is false after initFacebook clears a rejected
        // token.
        return mFacebook.isSessionValid();
    
    }

    public void requestAppFriendList(){
        Bundle params = new Bundle();
        // Asks only for the installed field. The reply is split as text by
        // parseFriendsUsingResponse.
        params.putString("fields", "installed");
        fbGraphRequest("me/friends",params,"GET", FB_REQ_FRIENDS_USING);
    }
    
    public void requestFriendList(int limit){
        Bundle params = new Bundle();
        params.putString("fields", "name,id,picture,installed");
        // The limit goes into the Bundle as an int, next to the requested fields.
        params.putInt("limit", limit);
        fbGraphRequest("me/friends",params,"GET", FB_REQ_FRIEND_LIST);
    }
 
    public void postFacebookScore(int score){
        Bundle params = new Bundle();
        // The score is sent as a decimal string. Its response (code 103) is ignored.
        params.putString("score", ""+score);
        fbGraphRequest("me/scores",params,"POST", FB_REQ_SCORE);
    }
    
    public void getAppRequest(){
        Bundle params = new Bundle();
        // The app request list is handed to the game raw through parseAppRequestReponse.
        fbGraphRequest("me/apprequests",params,"GET", FB_REQ_APP_REQUEST);
    }
    
    public void deleteAppRequest(String requestId){
        logd("CS750 Delete app request " + requestId);
        Bundle params = new Bundle();
        // The request id itself is used as the graph path for DELETE. Its response (code 105) is
        // ignored.
        fbGraphRequest(requestId,params,"DELETE", FB_REQ_APP_REQUEST_DELETE);
    }  

    /**
     * Logs the outcome of SessionEvents auth callbacks under TAG and does nothing else.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() {
            Log.d(TAG, "CS853 You have logged in!");
        }

        public void onAuthFail(String error) {
            Log.d(TAG, "CS853 Login Failed: " + error);
        }
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {
        }
    }
}
