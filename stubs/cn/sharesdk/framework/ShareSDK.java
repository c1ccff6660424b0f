/* Stand-in for the host share framework's ShareSDK: its analytics call only logs the event. */
package cn.sharesdk.framework;

import android.util.Log;

public class ShareSDK {
    public static void logApiEvent(String apiNode, int platformId) {
        Log.i("ShareSDK", "api " + apiNode + " of platform " + platformId);
    }
}
