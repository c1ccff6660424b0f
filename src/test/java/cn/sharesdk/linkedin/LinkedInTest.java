/*
 * Checks the LinkedIn plug-in end to end under Robolectric, against the local LinkedInService.
 * Each test drives the shared LinkedIn object through the LinkedInExample helpers, plays the
 * browser by asking the service for its redirect, and reads the reports that a Results listener
 * queues. setUp runs before each test: it starts the service only once, clears ShareThroughApp and
 * points the platform at this test's own Results queue. Anything needing a token signs in first
 * through memberId. Shares through the app open a share page, and the test answers that page's
 * intent with receiveResult in place of the LinkedIn app.
 */
package cn.sharesdk.linkedin;

import static cn.sharesdk.linkedin.LinkedInExample.CLIENT_ID;
import static cn.sharesdk.linkedin.LinkedInExample.CLIENT_SECRET;
import static cn.sharesdk.linkedin.LinkedInExample.REDIRECT_URI;
import static cn.sharesdk.linkedin.LinkedInExample.appIntentOf;
import static cn.sharesdk.linkedin.LinkedInExample.openPage;
import static cn.sharesdk.linkedin.LinkedInExample.params;
import static cn.sharesdk.linkedin.LinkedInExample.redirectOf;
import static cn.sharesdk.linkedin.LinkedInExample.startSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.linkedin.stub.LinkedInService;
import com.mob.MobSDK;
import com.mob.tools.FakeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkedInTest {
    /** One of each for all tests, as LinkedInPlatform keeps the first platform that it is given. */
    private static LinkedInService service;
    private static final LinkedIn linkedIn = LinkedInExample.newLinkedIn();
    /**
     * Not static: JUnit makes a new instance for each test, so each test waits only on its own
     * queue, which setUp hands to the shared platform.
     */
    private final LinkedInExample.Results results = new LinkedInExample.Results();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MobSDK.init(app);
        // Created only on the first test, so all tests see one member and one posts list; that
        // list grows from test to test, which is why keptPost reads its last entry.
        if (service == null) {
            service = new LinkedInService(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, "Grace", "Hopper");
        }
        // Cleared before each test because appCancelErrorAndAbsenceReachTheListener sets it to
        // "true", and tests run in no fixed order; without this, text and web-page shares in other
        // tests would go through the app.
        linkedIn.setSetting("ShareThroughApp", null);
        linkedIn.setPlatformActionListener(results);
    }

    /**
     * Reads the state that the plug-in put into the authorize URL, so a test can build a redirect
     * that passes or fails the state check on purpose.
     */
    private static String stateOf(WebView webView) {
        return Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
    }

    /** Hands the redirect to the web view's client and returns the sign-in's result. */
    private Object[] finishSignIn(WebView webView, String redirect) throws Exception {
        // Hands the redirect to the client as a navigation would. The result comes back through
        // the listener: next() waits up to ten seconds and gives null if nothing came, and
        // result[0] then throws NullPointerException.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        Object[] result = results.next();
        assertEquals(Platform.ACTION_SIGN_IN, result[0]);
        return result;
    }

    private static String messageOf(Object[] result) {
        return ((Throwable) result[1]).getMessage();
    }

    private Object memberId() throws Exception {
        // A full sign-in, so the helper holds a valid token from the service. The id returned is
        // the service's random member id, which later checks compare with the profile and with a
        // post's author.
        LinkedInExample.signIn(linkedIn);
        return ((Map<?, ?>) results.next()[1]).get("id");
    }

    @Test
    public void signInReportsTheMember() throws Exception {
        WebView webView = startSignIn(linkedIn);
        Uri authorizeUrl = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(CLIENT_ID, authorizeUrl.getQueryParameter("client_id"));
        assertEquals(REDIRECT_URI, authorizeUrl.getQueryParameter("redirect_uri"));
        // The Scope setting is split on whitespace by LinkedIn.helper, and this shows it reaches
        // the URL joined again with one space.
        assertEquals("r_liteprofile w_member_social", authorizeUrl.getQueryParameter("scope"));
        // The service answers the authorize URL with a 302 whose Location carries a fresh code and
        // echoes the state it was sent.
        String redirect = redirectOf(webView);
        assertEquals(stateOf(webView), Uri.parse(redirect).getQueryParameter("state"));

        Map<?, ?> member = (Map<?, ?>) finishSignIn(webView, redirect)[1];
        assertEquals("Grace", member.get("localizedFirstName"));
        assertTrue(member.get("access_token") instanceof String);
    }

    @Test
    public void signInErrorsReachOnError() throws Exception {
        // LinkedIn's error and error_description are expected to be joined as "error:
        // description", with the "+" signs read as spaces.
        String denied = "?error=user_cancelled_login&error_description=The+user+said+no";
        assertEquals("user_cancelled_login: The user said no", messageOf(finishSignIn(startSignIn(linkedIn), REDIRECT_URI + denied)));
        // A state other than the one sent, and (next line) no state at all, must both fail the
        // state check.
        assertTrue(messageOf(finishSignIn(startSignIn(linkedIn), REDIRECT_URI + "?state=other&code=abc")).startsWith("The state does not match"));
        assertTrue(messageOf(finishSignIn(startSignIn(linkedIn), REDIRECT_URI + "?code=abc")).startsWith("The state does not match"));

        WebView webView = startSignIn(linkedIn);
        // The right state but no code: only some Throwable is required, not a particular message.
        assertTrue(finishSignIn(webView, REDIRECT_URI + "?state=" + stateOf(webView))[1] instanceof Throwable);
        webView = startSignIn(linkedIn);
        // A code that the service never issued makes the token request fail with a 400 whose body,
        // holding invalid_request, is carried into the exception's message.
        assertTrue(messageOf(finishSignIn(webView, REDIRECT_URI + "?code=made-up&state=" + stateOf(webView))).contains("invalid_request"));
    }

    @Test
    public void profileIsTheSignedInMember() throws Exception {
        Object id = memberId();
        // showUser must use the token kept by the sign-in just before.
        linkedIn.showUser();
        Object[] result = results.next();
        assertEquals(Platform.ACTION_PROFILE, result[0]);
        assertEquals(id, ((Map<?, ?>) result[1]).get("id"));
        assertEquals("Hopper", ((Map<?, ?>) result[1]).get("localizedLastName"));
    }

    /** Shares as the signed-in member and returns the content of the post that the service kept. */
    private JSONObject keptPost(Platform.ShareParams params) throws Exception {
        Object id = memberId();
        linkedIn.share(params);
        Object[] result = results.next();
        assertEquals(Platform.ACTION_SHARE, result[0]);
        // The last kept post is this share's, as each test waits for its own share's result before
        // reading the list.
        JSONObject post = service.posts.get(service.posts.size() - 1);
        assertEquals(((Map<?, ?>) result[1]).get("id"), post.getString("id"));
        // The service refuses a post with 403 unless its author is urn:li:person: plus the member
        // id.
        assertEquals("urn:li:person:" + id, post.getString("author"));
        return post.getJSONObject("specificContent").getJSONObject("com.linkedin.ugc.ShareContent");
    }

    @Test
    public void textPostIsKept() throws Exception {
        JSONObject content = keptPost(params(Platform.SHARE_TEXT, "Hello", null, null));
        assertEquals("Hello", content.getJSONObject("shareCommentary").getString("text"));
    }

    @Test
    public void articlePostIsKept() throws Exception {
        JSONObject content = keptPost(params(Platform.SHARE_WEBPAGE, "Read this", "A title", "https://example.com/a"));
        assertEquals("Read this", content.getJSONObject("shareCommentary").getString("text"));
        JSONObject media = content.getJSONArray("media").getJSONObject(0);
        assertEquals("A title", media.getJSONObject("title").getString("text"));
        // "About A title" comes from the params helper, which builds the description from the
        // title.
        assertEquals("About A title", media.getJSONObject("description").getString("text"));
        assertEquals("https://example.com/a", media.getString("originalUrl"));
    }

    @Test
    public void postWithARefusedTokenReachesOnError() throws Exception {
        // A token the service never issued gets a 401 with "Invalid access token". This changes
        // the shared token, so the other tests that need one sign in first.
        LinkedInPlatform.getInstance(linkedIn).setAccessToken("refused");
        linkedIn.share(params(Platform.SHARE_TEXT, "Hello", null, null));
        Object[] result = results.next();
        assertEquals(Platform.ACTION_SHARE, result[0]);
        assertTrue(messageOf(result).contains("Invalid access token"));
    }

    /** Shares through the app and returns the share page, which sends the intent to the app. */
    private Activity shareThroughApp(int shareType) {
        linkedIn.share(params(shareType, "Look", "A title", "https://example.com/b"));
        // Opens the share page that the share started, as Android would.
        return openPage();
    }

    @Test
    public void shareThroughTheAppReportsItsResult() throws Exception {
        // An image always goes through the app, even with ShareThroughApp cleared.
        Activity page = shareThroughApp(Platform.SHARE_IMAGE);
        Intent sent = appIntentOf(page).intent;
        assertEquals("com.linkedin.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // As these checks pin it, the share's text goes into EXTRA_TITLE, its title into
        // EXTRA_TEXT and its URL into EXTRA_SUBJECT.
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("A title", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com/b", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The app's reply carries its JSON in the data URI; its "id" becomes the reported map's
        // "id".
        shadowOf(page).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.parse("{\"id\":\"urn:li:share:9\"}")));
        Object[] result = results.next();
        assertEquals(Platform.ACTION_SHARE, result[0]);
        assertEquals("urn:li:share:9", ((Map<?, ?>) result[1]).get("id"));

        page = shareThroughApp(Platform.SHARE_IMAGE);
        // With RESULT_OK but no data, the share is still reported under ACTION_SHARE, with a null
        // result.
        shadowOf(page).receiveResult(appIntentOf(page).intent, Activity.RESULT_OK, null);
        Object[] noData = results.next();
        assertEquals(Platform.ACTION_SHARE, noData[0]);
        assertNull(noData[1]);
    }

    @Test
    public void appCancelErrorAndAbsenceReachTheListener() throws Exception {
        // Only with this setting do text and web-page shares go through the app.
        linkedIn.setSetting("ShareThroughApp", "true");
        Activity page = shareThroughApp(Platform.SHARE_TEXT);
        shadowOf(page).receiveResult(appIntentOf(page).intent, Activity.RESULT_CANCELED, null);
        Object[] cancelled = results.next();
        assertEquals(Platform.ACTION_SHARE, cancelled[0]);
        assertNull(cancelled[1]);

        page = shareThroughApp(Platform.SHARE_WEBPAGE);
        // RESULT_FIRST_USER is reported as an error whose message is this extra's description.
        shadowOf(page).receiveResult(appIntentOf(page).intent, Activity.RESULT_FIRST_USER, new Intent()
                .putExtra("com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_DESCRIPTION", "Posting failed"));
        assertEquals("Posting failed", messageOf(results.next()));

        // The share page is registered so it can still open, while checkActivities(true) makes
        // Robolectric throw ActivityNotFoundException for the unregistered LinkedIn app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, FakeActivity.PageActivity.class));
        shadowOf(app).checkActivities(true);
        shareThroughApp(Platform.SHARE_TEXT);
        Object[] absent = results.next();
        assertEquals(Platform.ACTION_SHARE, absent[0]);
        assertTrue(absent[1] instanceof ActivityNotFoundException);
    }
}
