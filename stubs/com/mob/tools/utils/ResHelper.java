/* Stand-in for the host framework's tools library: URL query encoding and decoding. */
package com.mob.tools.utils;

import android.net.Uri;
import android.os.Bundle;

import com.mob.tools.network.KVPair;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ResHelper {
    /** name=value pairs joined by '&', each value URL-encoded. */
    public static String encodeUrl(ArrayList<KVPair<String>> values) {
        StringBuilder query = new StringBuilder();
        for (KVPair<String> pair : values) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair.name).append('=').append(URLEncoder.encode(String.valueOf(pair.value), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** The URL's query parameters, decoded. */
    public static Bundle urlToBundle(String url) {
        Uri uri = Uri.parse(url);
        Bundle values = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            values.putString(name, uri.getQueryParameter(name));
        }
        return values;
    }
}
