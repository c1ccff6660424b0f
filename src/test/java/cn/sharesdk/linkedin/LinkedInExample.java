package cn.sharesdk.linkedin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.linkedin.stub.LinkedInService;
import com.mob.MobSDK;
import com.mob.tools.FakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The example, run by {@code mvn -B test -Dtest=LinkedInExample}: does the host's part against the service stand-in,
 * plays the browser, Android and the LinkedIn app, and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedInExample {
    static final String CLIENT_ID = "example-id";
    static final String CLIENT_SECRET = "example-secret";
    static final String REDIRECT_URI = "https://example.com/linkedin/callback";

    /** Prints each result and keeps it as {action, map or Throwable}. */
    static class Results implements PlatformActionListener {
        private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            System.out.println("action " + action + " complete: " + res);
            queue.add(new Object[]{action, res});
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            System.out.println("action " + action + " failed: " + t);
            queue.add(new Object[]{action, t});
        }

        Object[] next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }

    /** Plays Android: opens the page that FakeActivity.show started. */
    static Activity openPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(FakeActivity.PageActivity.class, intent).setup().get();
    }

    /** Starts a sign-in and returns the web view of the page that it opens. */
    static WebView startSignIn(LinkedIn linkedIn) {
        linkedIn.authorize();
        return (WebView) ((ViewGroup) openPage().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the browser: asks the service for the URL that the web view was given and returns where it redirects. */
    static String redirectOf(WebView webView) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        conn.setInstanceFollowRedirects(false);
        return conn.getHeaderField("Location");
    }

    /** Waits for the share page to hand the share to the app. */
    static IntentForResult appIntentOf(Activity sharePage) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            IntentForResult sent = shadowOf(sharePage).peekNextStartedActivityForResult();
            if (sent != null) {
                return sent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The host's part: a LinkedIn with the app's settings. */
    static LinkedIn newLinkedIn() {
        LinkedIn linkedIn = new LinkedIn();
        linkedIn.setSetting("ClientID", CLIENT_ID);
        linkedIn.setSetting("ClientSecret", CLIENT_SECRET);
        linkedIn.setSetting("RedirectUrl", REDIRECT_URI);
        linkedIn.setSetting("Scope", "r_liteprofile w_member_social");
        return linkedIn;
    }

    static Platform.ShareParams params(int shareType, String text, String title, String url) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.shareType = shareType;
        params.text = text;
        params.title = title;
        params.url = url;
        params.description = "About " + title;
        return params;
    }

    /** Signs in, playing the browser, which the service redirects. */
    static void signIn(LinkedIn linkedIn) throws Exception {
        WebView webView = startSignIn(linkedIn);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectOf(webView));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MobSDK.init(app);
        LinkedInService service = new LinkedInService(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, "Ada", "Lovelace");
        LinkedIn linkedIn = newLinkedIn();
        Results results = new Results();
        linkedIn.setPlatformActionListener(results);

        signIn(linkedIn);
        results.next();
        linkedIn.showUser();
        linkedIn.share(params(Platform.SHARE_TEXT, "Hello from the example", null, null));
        linkedIn.share(params(Platform.SHARE_WEBPAGE, "Worth a read", "An article", "https://example.com/article"));

        File image = new File(app.getCacheDir(), "example.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Platform.ShareParams picture = params(Platform.SHARE_IMAGE, "A picture", null, null);
        picture.imagePath = image.getPath();
        linkedIn.share(picture);
        Activity sharePage = openPage();
        shadowOf(sharePage).receiveResult(appIntentOf(sharePage).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("{\"id\":\"urn:li:share:from-app\"}")));

        System.out.println("posts kept by the service: " + service.posts);
    }
}
