/* Stand-in for the host share framework's sign-in page: a web view with the helper's client, loading its authorize URL. */
package cn.sharesdk.framework.authorize;

import android.webkit.WebView;

import cn.sharesdk.framework.f;

import com.mob.tools.FakeActivity;

public class WebAuthorizeActivity extends FakeActivity {
    private final f helper;
    final AuthorizeListener listener;

    public WebAuthorizeActivity(f helper, AuthorizeListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    public f getHelper() {
        return helper;
    }

    @Override
    public void onCreate() {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(helper.getAuthorizeWebviewClient(this));
        activity.setContentView(webView);
        webView.loadUrl(helper.getAuthorizeUrl());
    }
}
