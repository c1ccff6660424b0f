/* Stand-in for LinkedIn's sign-in and posting service, on 127.0.0.1, for one app and one member. Once it runs, the
 * setting "linkedin.address" (a system property) points every https URL, and so the code's fixed
 * https://www.linkedin.com and https://api.linkedin.com addresses, at it. */
package com.linkedin.stub;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkedInService {
    public static final String ADDRESS = "linkedin.address";

    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private final JSONObject member = new JSONObject();
    private final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();
    /** The kept posts, each with its "id". */
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Starts the service for the app with these credentials and the member with these names. */
    public LinkedInService(String clientId, String clientSecret, String redirectUri, String firstName, String lastName)
            throws Exception {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        member.put("id", newToken());
        member.put("localizedFirstName", firstName);
        member.put("localizedLastName", lastName);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(ADDRESS, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(System.getProperty(ADDRESS) + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier start in this JVM; it reads the address anew on each connection.
        }
    }

    private String newToken() {
        return new BigInteger(130, random).toString(32);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Uri query = Uri.parse("?" + ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/oauth")
                ? body : exchange.getRequestURI().getRawQuery()));
        int status;
        JSONObject answer = new JSONObject();
        try {
            // Here the authorization path redirects at once with a code, with no sign-in or
            // consent page for the member, unlike LinkedIn, which shows one before redirecting.
            if (path.equals("/oauth/v2/authorization")) {
                if (!redirectUri.equals(query.getQueryParameter("redirect_uri"))) {
                    status = 400;
                    answer.put("error", "invalid_request").put("error_description", "Unknown redirect_uri");
                } else {
                    Uri.Builder to = Uri.parse(redirectUri).buildUpon();
                    if (clientId.equals(query.getQueryParameter("client_id"))) {
                        String code = newToken();
                        codes.add(code);
                        to.appendQueryParameter("code", code).appendQueryParameter("state", query.getQueryParameter("state"));
                    } else {
                        to.appendQueryParameter("error", "invalid_client").appendQueryParameter("error_description", "Unknown client_id");
                    }
                    exchange.getResponseHeaders().set("Location", to.build().toString());
                    status = 302;
                }
            } else if (path.equals("/oauth/v2/accessToken")) {
                if (codes.remove(String.valueOf(query.getQueryParameter("code")))
                        && clientId.equals(query.getQueryParameter("client_id"))
                        && clientSecret.equals(query.getQueryParameter("client_secret"))
                        && redirectUri.equals(query.getQueryParameter("redirect_uri"))) {
                    String token = newToken();
                    tokens.add(token);
                    status = 200;
                    answer.put("access_token", token).put("expires_in", 5184000);
                } else {
                    status = 400;
                    answer.put("error", "invalid_request").put("error_description", "The code or the app's credentials are not valid");
                }
            } else if (path.equals("/v2/me")) {
                String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
                boolean valid = authorization.startsWith("Bearer ") && tokens.contains(authorization.substring(7));
                status = valid ? 200 : 401;
                answer = valid ? new JSONObject(member.toString()) : answer.put("message", "Invalid access token");
            } else if (path.equals("/v2/ugcPosts")) {
                JSONObject post = new JSONObject(body);
                if (!tokens.contains(query.getQueryParameter("oauth2_access_token"))) {
                    status = 401;
                    answer.put("message", "Invalid access token");
                } else if (!("urn:li:person:" + member.getString("id")).equals(post.optString("author"))) {
                    status = 403;
                    answer.put("message", "The author is not the signed-in member");
                } else {
                    post.put("id", "urn:li:share:" + (posts.size() + 1));
                    posts.add(post);
                    status = 201;
                    answer.put("id", post.getString("id"));
                }
            } else {
                status = 404;
                answer.put("message", "No such resource");
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject(Collections.singletonMap("message", String.valueOf(e)));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
