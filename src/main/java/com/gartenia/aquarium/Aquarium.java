/*
 * Android activity that starts the app and bridges Java services to the native game library.
 * onCreate creates the Facebook and Tapjoy facades and one of three billing facades, passing
 * itself both as the activity and as the BillingListener that receives purchase results. The
 * activity then forwards its lifecycle to the billing facade and its activity results to Facebook.
 * A Flurry session stays open between onStart and onStop. The static INSTANCE field is state
 * shared with JniUtils. The native methods at the end run inside the game library, so calls on
 * them from the facades reach the game.
 */
package com.gartenia.aquarium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.gartenia.billing.AmazonIapBillingFacade;
import com.gartenia.billing.BillingFacade;
import com.gartenia.billing.BillingListener;
import com.gartenia.billing.GooglePlayBillingFacade;
import com.gartenia.billing.GooglePlayBillingFacadeDebug;
import com.gartenia.hamobile.google.BuildConfig;
import com.gartenia.hamobile.google.R;

// The app's start: makes the facades the game uses and hands the activity's lifecycle on to them.
// The game itself is the native library "game".
public class Aquarium extends Activity implements BillingListener {

    /**
     * The most recently created activity, set in onCreate and never cleared; JniUtils reads it, so
     * it is null until the first onCreate.
     */
    public static Aquarium INSTANCE;

    static {
        // Runs once when the class loads, before any instance exists. Every native method below
        // binds to this library, so if it fails to load, the class cannot be used.
        System.loadLibrary("game");
    }

    /**
     * Package-private so that tests in this package can read the facades that were created.
     */
    FacebookFacade facebook;
    TapjoyFacade tapjoy;
    BillingFacade billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else in onCreate, so code that reaches the activity through
        // JniUtils during the rest of creation already finds it.
        INSTANCE = this;
        super.onCreate(savedInstanceState);

        facebook = new FacebookFacade(this, getString(R.string.facebookAppId), getString(R.string.facebookAppSecret));
        tapjoy = new TapjoyFacade(this, getString(R.string.tapjoy_app_id), getString(R.string.tapjoy_secret_key));
        // The resource flag is checked before the build type, so a debug build with useAmazonIap
        // set still gets the Amazon facade.
        if (getResources().getBoolean(R.bool.useAmazonIap)) {
            billing = new AmazonIapBillingFacade(this, this);
        } else if (BuildConfig.DEBUG) {
            billing = new GooglePlayBillingFacadeDebug(this, this);
        } else {
            billing = new GooglePlayBillingFacade(this, this);
        }
        billing.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        billing.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        billing.onResume(this);
    }

    @Override
    protected void onPause() {
        // Billing is paused and stopped before super, the reverse of start and resume, where it
        // runs after super; AquariumTest shows that pausing unbinds the billing service.
        billing.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        billing.onStop(this);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        billing.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook receives results, which is how the result of its sign-in activity returns
        // to it.
        facebook.onActivityResult(requestCode, resultCode, data);
    }

    // calls into the game
    public static native void androidFBDidLogin();
    public static native void androidFBLoginError();
    public static native void androidFBLoginCancelled();
    public static native void dialogCompleteWithUrl(String json);
    public static native void didFailWithError(String error);
    public static native void dialogDidNotCompleteWithUrl(String url);
    public static native void androidFBRecievedAppRequestResponse(String response);
    public static native void androidFBRequestComplete();
    public static native void androidFBRecievedUserInfo(String id, String name, String email);
    public static native void androidFBRecievedFriendList(String response);
    public static native void androidFBRecievedFriendsUsing(String[] friends);
    public static native void androidFBRecievedFriendName(String name);
    public static native void androidFBRequestError();

    /**
     * An instance method rather than a static one, so the game receives the activity as the
     * receiver.
     */
    public native void setTapPoints(int points);

    /**
     * The two BillingListener callbacks differ only in the purchase token; the billing facades
     * report each purchase outcome through one of them.
     */
    @Override
    public native void finishTransaction(String bundleID, int code);

    @Override
    public native void finishTransaction(String bundleID, int code, String purchaseToken);
}
