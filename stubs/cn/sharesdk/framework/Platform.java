/* Stand-in for the host share framework's Platform: the type that a plug-in's platform class extends, with the
 * host's calls that the plug-in fills, the listener and the settings that the host app gives. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    /** The actions that the listener is told of. */
    public static final int ACTION_SIGN_IN = 1;
    public static final int ACTION_PROFILE = 2;
    public static final int ACTION_SHARE = 9;
    /** The share types. */
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final HashMap<String, String> settings = new HashMap<>();
    protected PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void setSetting(String key, String value) {
        settings.put(key, value);
    }

    protected String getSetting(String key) {
        return settings.get(key);
    }

    /** The id by which the host knows this platform. */
    public abstract int getPlatformId();

    public abstract void authorize();

    public abstract void showUser();

    public abstract void share(ShareParams params);

    public static class ShareParams {
        public int shareType;
        public String text;
        public String title;
        public String url;
        public String description;
        public String imagePath;
        public String imageUrl;
    }
}
