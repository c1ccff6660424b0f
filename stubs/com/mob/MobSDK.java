/* Stand-in for the host framework's tools library entry: holds the context that the host app gives. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
