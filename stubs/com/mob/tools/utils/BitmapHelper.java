/* Stand-in for the host framework's tools library: fetches an image into the cache folder. */
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BitmapHelper {
    /** Returns the path of the fetched file. */
    public static String downloadBitmap(Context context, String url) throws Throwable {
        File file = new File(context.getCacheDir(), Integer.toHexString(url.hashCode()));
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }
}
