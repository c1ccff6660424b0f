/* Stand-in for the host share framework's network helper: plain HTTP through HttpURLConnection. */
package cn.sharesdk.framework.network;

import com.mob.tools.network.KVPair;
import com.mob.tools.utils.ResHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SSDKNetworkHelper {
    private static final SSDKNetworkHelper INSTANCE = new SSDKNetworkHelper();

    public static SSDKNetworkHelper getInstance() {
        return INSTANCE;
    }

    /** Posts the form URL-encoded and returns the body; a status of 400 or more throws with the body. */
    public String httpPost(String url, ArrayList<KVPair<String>> form, String apiNode, int platformId) throws Throwable {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(ResHelper.encodeUrl(form).getBytes(StandardCharsets.UTF_8));
        }
        return readBody(conn);
    }

    /** Gets the URL with the query and headers given; options, which callers pass as null, are not used here. */
    public String httpGet(String url, ArrayList<KVPair<String>> params, ArrayList<KVPair<String>> headers,
                          Object options, String apiNode, int platformId) throws Throwable {
        if (params != null) {
            url += "?" + ResHelper.encodeUrl(params);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (KVPair<String> header : headers) {
                conn.setRequestProperty(header.name, header.value);
            }
        }
        return readBody(conn);
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IOException("HTTP " + status + ": " + body);
        }
        return body;
    }
}
