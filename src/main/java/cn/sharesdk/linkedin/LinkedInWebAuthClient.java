/*
 * Watches the LinkedIn login web view for the redirect back to the app and turns it into an access
 * token. When a URL starting with redirectUri reaches either shouldOverrideUrlLoading or
 * onPageStarted, the client stops loading, closes the activity and calls onComplete. onComplete
 * runs only once and moves the work to a background thread. That thread parses the redirect's
 * query and rejects an error, a missing or mismatched state, or a missing code. requestToken then
 * has LinkedInPlatform exchange the code and reports access_token and expires_in, or an error, to
 * listener.
 */
package cn.sharesdk.linkedin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

public class LinkedInWebAuthClient extends cn.sharesdk.framework.authorize.b {
    /**
     * Set on the first redirect seen; both callbacks can fire for the same redirect, so later
     * onComplete calls return at once.
     */
    private boolean completed = false;

    public LinkedInWebAuthClient(WebAuthorizeActivity activity) {
        super(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Uses a prefix match, so the redirect with its appended query, such as
        // ?code=...&state=..., is caught; returning true keeps the web view from loading it.
        if(url.startsWith(redirectUri)){
            webView.stopLoading();
            activity.finish();
            onComplete(url);
            return true;
        }else{
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Handles the same redirect if it reaches the page-start stage; the completed flag keeps
        // the two paths from both exchanging the code.
        if(url.startsWith(redirectUri)){
            view.stopLoading();
            activity.finish();
            onComplete(url);
        }else{
            super.onPageStarted(view, url, favicon);
        }
    }

    /**授权完成，继续处理*/
    protected void onComplete(final String url){
        if(completed){
            return;
        }
        completed = true;
        // The token exchange is a network call, so it runs off the thread that delivered the web
        // view callback.
        new Thread(){
            public void run(){
                try {
                    Bundle values = ResHelper.urlToBundle(url);

                    if(values==null){
                        if (listener != null) {
                            listener.onError(new Throwable());
                        }
                        return;
                    }else if(values.containsKey("error")){
                        if (listener != null) {
                            String error = values.getString("error");
                            String errorDesc = values.getString("error_description");
                            // For example, error=access_denied with error_description=denied
                            // produces the message "access_denied: denied".
                            String errorMsg = error +": " + errorDesc;
                            listener.onError(new Throwable(errorMsg));
                        }
                        return;
                    }else if(!values.containsKey("state")){
                        if (listener != null) {
                            listener.onError(new Throwable("The state does not match, the request may be a result of CSRF and has be rejected"));
                        }
                        return;
                    }

                    // Uses the shared instance, so its state is the one placed in the
                    // authorization URL.
                    LinkedInPlatform platform = LinkedInPlatform.getInstance(activity.getHelper().getPlatform());

                    // If no state exists yet, getState creates a fresh random one, which the
                    // returned value will not match.
                    if(!platform.getState().equals(values.getString("state"))){
                        if (listener != null) {
                            listener.onError(new Throwable("The state does not match, the request may be a result of CSRF and has be rejected"));
                        }
                        return;
                    }

                    if(!values.containsKey("code")){
                        if (listener != null) {
                            listener.onError(new Throwable());
                        }
                        return;
                    }

                    String code = values.getString("code");

                    requestToken(code, platform);

                } catch (Throwable e) {
                    // Failures before requestToken are only logged through SSDKLog and are not
                    // passed to the listener.
                    SSDKLog.b().a(e);
                }
            }
        }.start();
    }

    /**
     * 请求access
     *
     * @param code  请求token所需的参数
     */
    private void requestToken(String code, LinkedInPlatform linkedInPlatform) {
        try {
            // Any exception here reaches the listener through onError. An empty or unparsable
            // body, or one without access_token, gives an error with no message.
            String response = linkedInPlatform.requestAccessToken(code);
            if(response==null||response.length()<=0){
                if (listener != null) {
                    listener.onError(new Throwable());
                }
                return;
            }
            HashMap<String, Object> accessTokenMap = new Hashon().fromJson(response);
            if(accessTokenMap==null){
                if (listener != null) {
                    listener.onError(new Throwable());
                }
                return;
            }else if(!accessTokenMap.containsKey("access_token")){
                if (listener != null) {
                    listener.onError(new Throwable());
                }
                return;
            }
            Bundle values = new Bundle();
            // Values pass through String.valueOf, so a missing expires_in becomes the string
            // "null" and a number such as 5184000 becomes "5184000".
            values.putString("access_token", String.valueOf(accessTokenMap.get("access_token")));
            values.putString("expires_in", String.valueOf(accessTokenMap.get("expires_in")));
            if (listener != null) {
                listener.onComplete(values);
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
