/*
 * Drives the Facebook facade against a TestServer that the facebook.graph.url property points at;
 * a new server is made before each test and stopped after it. At start, a saved session is checked
 * with GET /me. Sign-in goes through the result of the ProxyAuth activity. Dialogs, photos,
 * scores, friends and app requests each send a request whose line is compared with its query
 * parameters sorted. Callbacks to the game are read from the log through GameLog.
 */
package com.gartenia.aquarium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * The /me answer: its id, name and email reach androidFBRecievedUserInfo, and the email is
     * saved.
     */
    private static final String USER = "{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}";

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so the property names a fresh port and no answers or requests
        // carry over between tests.
        server = new TestServer("facebook.graph.url");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Preferences named after the activity's class, where the facade keeps the token, its expiry,
     * the Facebook id and the email.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Aquarium.class.getName(), Context.MODE_PRIVATE);
    }

    // starts the app with a saved session that the server accepts
    private Aquarium startSignedIn() throws Exception {
        // commit writes synchronously, so the saved session is in place before the activity starts
        // and checks it.
        saved().edit().putString("access_token", "T").putString("facebook_id", "42").commit();
        server.answer("/me", 200, USER);
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        // Start alone sends this request. It is consumed here so that later next() calls see only
        // the test's own requests.
        assertEquals("GET /me?access_token=T", server.next().line);
        return aquarium;
    }

    /**
     * authorize starts ProxyAuth for a result. Feeding the result back goes through
     * Aquarium.onActivityResult to the facade, which is the only path by which sign-in completes.
     */
    private static void signIn(Aquarium aquarium, int resultCode, Intent result) {
        aquarium.facebook.authorize(aquarium, new String[] {"email"});
        ShadowActivity.IntentForResult started = shadowOf(aquarium).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana.ProxyAuth", started.intent.getComponent().getClassName());
        shadowOf(aquarium).receiveResult(started.intent, resultCode, result);
    }

    @Test
    public void signInSavesTheSessionAndTheUser() throws Exception {
        server.answer("/me", 200, USER);
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        // With expires_in at 3600 seconds, the saved access_expires must lie after the current
        // time.
        signIn(aquarium, Activity.RESULT_OK, new Intent().putExtra("access_token", "T").putExtra("expires_in", "3600"));

        assertEquals(List.of("androidFBDidLogin()", "androidFBRecievedUserInfo(42, Ann, ann@example.com)"), GameLog.game(2));
        assertEquals("GET /me?access_token=T", server.next().line);
        assertEquals("T", saved().getString("access_token", null));
        assertTrue(saved().getLong("access_expires", 0) > System.currentTimeMillis());
        assertEquals("ann@example.com", saved().getString("facebook_email", null));
        // The token is also written to a second preferences file, facebook-session.
        assertEquals("T", aquarium.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void signInCancelledRefusedOrWithoutIdReportsNoUser() throws Exception {
        // This /me answer has no id; the last sign-in in this test depends on that.
        server.answer("/me", 200, "{\"name\":\"Ann\"}");
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        // A cancelled result gives androidFBLoginCancelled, and an OK result that carries an error
        // extra gives androidFBLoginError.
        signIn(aquarium, Activity.RESULT_CANCELED, null);
        signIn(aquarium, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        assertEquals(List.of("androidFBLoginCancelled()", "androidFBLoginError()"), GameLog.game(2));

        // A token is reported with androidFBDidLogin, but the /me answer has no id, so the facade
        // ends up not logged in; server.next() consumes that /me request.
        signIn(aquarium, Activity.RESULT_OK, new Intent().putExtra("access_token", "T").putExtra("expires_in", "0"));
        server.next();
        assertEquals(List.of("androidFBLoginCancelled()", "androidFBLoginError()", "androidFBDidLogin()"), GameLog.game(4));
        assertFalse(aquarium.facebook.isLoggedIntoFacebook());
    }

    @Test
    public void savedSessionStaysWhenFacebookAcceptsIt() throws Exception {
        Aquarium aquarium = startSignedIn();
        assertTrue(aquarium.facebook.isLoggedIntoFacebook());
        assertEquals("42", aquarium.facebook.getFacebookId());
    }

    @Test
    public void savedSessionIsDroppedWhenFacebookRefusesIt() throws Exception {
        saved().edit().putString("access_token", "OLD").putString("facebook_id", "42").commit();
        // A 400 answer to the start-up check drops the session from memory and removes both saved
        // keys.
        server.answer("/me", 400, "{\"error\":{\"message\":\"expired\"}}");
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        assertFalse(aquarium.facebook.isLoggedIntoFacebook());
        assertNull(aquarium.facebook.getFacebookId());
        assertFalse(saved().contains("access_token") || saved().contains("facebook_id"));
    }

    @Test
    public void dialogsReportTheirAnswers() throws Exception {
        // The empty body for /dialog/apprequests makes TestServer send no body at all.
        server.answer("/dialog/feed", 200, "{\"post_id\":\"7\"}").answer("/dialog/apprequests", 200, "");
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        aquarium.facebook.sendFacebookWallpost(aquarium, "My tank", "Fish", "http://example.com/tank.png", "Hi");
        // The description and link do not come from the call's arguments; the facade adds them.
        assertEquals("GET /dialog/feed?caption=Fish&description=Come+and+see+my+aquarium."
                + "&link=https%3A%2F%2Fexample.com%2Faquarium&name=My+tank&picture=http%3A%2F%2Fexample.com%2Ftank.png",
                sorted(server.next().line));
        aquarium.facebook.appRequestDialog(aquarium, "Visit", "7", "1", "gift");
        server.answer("/dialog/apprequests", 200, "{\"error\":\"denied\"}");
        // answer replaced the body for that path, so the second request gets the error JSON. The
        // empty answer gave dialogDidNotCompleteWithUrl and the error gives didFailWithError, both
        // with empty strings.
        aquarium.facebook.appRequestDialog(aquarium, "Visit", "7", "1", "gift");
        assertEquals(List.of("dialogCompleteWithUrl({\"post_id\":\"7\"})", "dialogDidNotCompleteWithUrl()", "didFailWithError()"),
                GameLog.game(3));
    }

    @Test
    public void photoUploadSendsALinkOrTheFileBytes() throws Exception {
        Aquarium aquarium = startSignedIn();
        server.answer("/photos", 200, "{\"id\":\"9\"}");
        // A URL is sent as the picture parameter with an empty body.
        aquarium.facebook.uploadFileToPhotoAlbumWithMessage(aquarium, "Hi", "http://example.com/tank.png");
        assertEquals("POST /photos?access_token=T&caption=Hi&link=https%3A%2F%2Fexample.com%2Faquarium"
                + "&picture=http%3A%2F%2Fexample.com%2Ftank.png", sorted(server.next().line));

        // A file of that name in the app's private files makes the upload send its bytes as the
        // body, with no picture parameter.
        try (OutputStream out = aquarium.openFileOutput("tank.png", Context.MODE_PRIVATE)) {
            out.write(new byte[] {1, 2, 3});
        }
        aquarium.facebook.uploadFileToPhotoAlbumWithMessage(aquarium, "Hi", "tank.png");
        TestServer.Request upload = server.next();
        assertEquals("POST /photos?access_token=T&caption=Hi&link=https%3A%2F%2Fexample.com%2Faquarium", sorted(upload.line));
        assertArrayEquals(new byte[] {1, 2, 3}, upload.body);
        // A path with no such file is sent as the picture parameter, and the request still
        // completes. Each of the three uploads gives one androidFBRequestComplete.
        aquarium.facebook.uploadFileToPhotoAlbumWithMessage(aquarium, "Hi", "fish/none.png");
        assertEquals("POST /photos?access_token=T&caption=Hi&link=https%3A%2F%2Fexample.com%2Faquarium"
                + "&picture=fish%2Fnone.png", sorted(server.next().line));
        assertEquals(List.of("androidFBRequestComplete()", "androidFBRequestComplete()", "androidFBRequestComplete()"),
                GameLog.game(3));
    }

    @Test
    public void achievementAndScoreArePosted() throws Exception {
        Aquarium aquarium = startSignedIn();
        // The achievement name becomes a URL ending in .html under the achievements path; the
        // second argument does not appear in the request line.
        aquarium.facebook.postAchievement(aquarium, "first_fish", "42");
        assertEquals("POST /me/achievements?access_token=T"
                + "&achievement=https%3A%2F%2Fexample.com%2Faquarium%2Fachievements%2Ffirst_fish.html", sorted(server.next().line));
        aquarium.facebook.postFacebookScore(1500);
        assertEquals("POST /me/scores?access_token=T&score=1500", sorted(server.next().line));
    }

    @Test
    public void friendListsReachTheGame() throws Exception {
        Aquarium aquarium = startSignedIn();
        server.answer("/me/friends", 200, "[1, 2]");
        // The limit goes into the query as given, and the fields are fixed.
        aquarium.facebook.requestFriendList(50);
        assertEquals("GET /me/friends?access_token=T&fields=name%2Cid%2Cpicture%2Cinstalled&limit=50", sorted(server.next().line));
        assertEquals(List.of("androidFBRecievedFriendList([1, 2])"), GameLog.game(1));
        aquarium.facebook.requestAppFriendList();
        assertEquals("GET /me/friends?access_token=T&fields=installed", sorted(server.next().line));
        // Index 1, because the friend list line from before is index 0. The [1, 2] answer reaches
        // the game as the four-element array shown.
        assertEquals("androidFBRecievedFriendsUsing([, 1, , 2])", GameLog.game(2).get(1));
    }

    @Test
    public void appRequestsAreReadAndDeleted() throws Exception {
        Aquarium aquarium = startSignedIn();
        server.answer("/me/apprequests", 200, "{\"data\":[{\"id\":\"77\"}]}");
        aquarium.facebook.getAppRequest();
        assertEquals(List.of("androidFBRecievedAppRequestResponse({\"data\":[{\"id\":\"77\"}]})"), GameLog.game(1));
        // Consumes the GET, so the next request taken is the DELETE.
        server.next();
        aquarium.facebook.deleteAppRequest("77");
        assertEquals("DELETE /77?access_token=T", server.next().line);
    }

    @Test
    public void requestThatCannotConnectReportsAnError() throws Exception {
        Aquarium aquarium = startSignedIn();
        // With the server stopped, the POST cannot connect, and the game hears
        // androidFBRequestError.
        server.close();
        aquarium.facebook.postFacebookScore(1500);
        assertEquals(List.of("androidFBRequestError()"), GameLog.game(1));
    }

    @Test
    public void withoutATokenNothingIsSent() throws Exception {
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        aquarium.facebook.postFacebookScore(1500);
        // next() waits the full five seconds and returns null, and GameLog returns an empty list
        // after its own wait.
        assertNull(server.next());
        assertEquals(List.of(), GameLog.game(1));
    }

    // the request line with its query parameters in name order
    private static String sorted(String line) {
        // The split takes a regex, so the question mark is escaped. A line without a query leaves
        // no parts[1] and throws.
        String[] parts = line.split("\\?");
        String[] query = parts[1].split("&");
        // Parameters are sorted as strings, so "POST /me/scores?score=1500&access_token=T" becomes
        // "POST /me/scores?access_token=T&score=1500", whatever order the facade built them in.
        Arrays.sort(query);
        return parts[0] + "?" + String.join("&", query);
    }
}
