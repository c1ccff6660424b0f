/* Stand-in for the host share framework's authorization helper base, which a platform's helper extends. */
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.authorize.b;

import com.mob.MobSDK;

public abstract class f {
    protected Platform a;

    public f(Platform platform) {
        a = platform;
    }

    public Platform getPlatform() {
        return a;
    }

    /** The platform's id. */
    public int b() {
        return a.getPlatformId();
    }

    /** Opens the sign-in page with this helper, reporting to the listener. */
    public void b(AuthorizeListener listener) {
        new WebAuthorizeActivity(this, listener).show(MobSDK.getContext(), null);
    }

    public abstract String getAuthorizeUrl();

    public abstract b getAuthorizeWebviewClient(WebAuthorizeActivity activity);

    public abstract String getRedirectUri();
}
