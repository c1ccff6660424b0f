/* Stand-in for the host share framework's sign-in WebViewClient, which a platform's client extends. */
package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

public class b extends WebViewClient {
    protected WebAuthorizeActivity activity;
    protected String redirectUri;
    protected AuthorizeListener listener;

    public b(WebAuthorizeActivity activity) {
        this.activity = activity;
        redirectUri = activity.getHelper().getRedirectUri();
        listener = activity.listener;
    }
}
