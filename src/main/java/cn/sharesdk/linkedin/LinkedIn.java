package cn.sharesdk.linkedin;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import java.util.HashMap;

/**
 * The plug-in's platform class, which the host loads. Its settings: ClientID, ClientSecret, RedirectUrl, an optional
 * Scope (words apart by spaces) and ShareThroughApp ("true" sends every share through the LinkedIn app).
 */
public class LinkedIn extends Platform {
    public static final int PLATFORM_ID = 1;

    @Override
    public int getPlatformId() {
        return PLATFORM_ID;
    }

    private LinkedInPlatform helper() {
        LinkedInPlatform helper = LinkedInPlatform.getInstance(this);
        helper.setClientCredentials(getSetting("ClientID"), getSetting("ClientSecret"));
        helper.setRedirectUri(getSetting("RedirectUrl"));
        String scope = getSetting("Scope");
        helper.setScopes(scope == null ? null : scope.trim().split("\\s+"));
        return helper;
    }

    /** Signs in, keeps the token and the member's id, and reports the profile with the token. */
    @Override
    public void authorize() {
        final LinkedInPlatform helper = helper();
        helper.authorize(new AuthorizeListener() {
            @Override
            public void onComplete(Bundle values) {
                try {
                    String token = values.getString("access_token");
                    helper.setAccessToken(token);
                    HashMap<String, Object> user = helper.getUserInfo(null);
                    helper.setUserId(String.valueOf(user.get("id")));
                    user.put("access_token", token);
                    user.put("expires_in", values.getString("expires_in"));
                    listener.onComplete(LinkedIn.this, ACTION_SIGN_IN, user);
                } catch (Throwable t) {
                    listener.onError(LinkedIn.this, ACTION_SIGN_IN, t);
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(LinkedIn.this, ACTION_SIGN_IN, e);
            }
        });
    }

    @Override
    public void showUser() {
        try {
            HashMap<String, Object> user = helper().getUserInfo(null);
            if (user == null) {
                listener.onError(this, ACTION_PROFILE, new Throwable("No profile"));
            } else {
                listener.onComplete(this, ACTION_PROFILE, user);
            }
        } catch (Throwable t) {
            listener.onError(this, ACTION_PROFILE, t);
        }
    }

    /** An image, or any share when ShareThroughApp is set, goes through the app; else a web page or a text is posted. */
    @Override
    public void share(ShareParams params) {
        LinkedInPlatform helper = helper();
        if (params.shareType == SHARE_IMAGE || "true".equals(getSetting("ShareThroughApp"))) {
            helper.showShareActivity(params.shareType, params.text, params.imagePath, params.imageUrl, params.url,
                    params.title, listener);
            return;
        }
        HashMap<String, Object> res = params.shareType == SHARE_WEBPAGE
                ? helper.shareArticle(params.text, params.description, params.title, params.url)
                : helper.shareText(params.text);
        if (res != null && res.containsKey("id")) {
            listener.onComplete(this, ACTION_SHARE, res);
        } else {
            listener.onError(this, ACTION_SHARE, new Throwable(String.valueOf(res)));
        }
    }
}
