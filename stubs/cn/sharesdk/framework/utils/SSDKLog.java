/* Stand-in for the host share framework's logger. */
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
    private static final SSDKLog LOG = new SSDKLog();

    public static SSDKLog b() {
        return LOG;
    }

    public void a(Throwable t) {
        Log.w("SSDKLog", t);
    }
}
