/*
 * Drives the LinkedIn OAuth 2.0 authorization-code flow and posts shares through LinkedIn's v2
 * REST API. Callers set the credentials, the redirect URI and optional scopes. getAuthorizeUrl
 * then builds the login address and stores a fresh random state. LinkedInWebAuthClient, returned
 * by getAuthorizeWebviewClient, catches the redirect, checks that state through getState and calls
 * requestAccessToken with the returned code. Once the access token and user id are set,
 * getUserInfo reads the member profile, and shareText or shareArticle post a UGC payload through
 * postJson. All of this state lives in the one shared instance handed out by getInstance.
 */
package cn.sharesdk.linkedin;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.WebAuthorizeActivity;
import cn.sharesdk.framework.f;
import cn.sharesdk.framework.network.SSDKNetworkHelper;

import com.mob.MobSDK;
import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInPlatform extends f {
    /**
     * Used when setScopes was never called or was given null; getAuthorizeUrl joins these with an
     * encoded space.
     */
    private static final String[] DEFAULT_SCOPES = new String[]{"r_emailaddress", "w_member_social","r_liteprofile"};
    /**
     * Shared source of the random bytes that createState turns into state values.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String[] scopes;
    private String accessToken;
    private String userId;
    /**
     * Anti-forgery value placed in the authorization URL and later compared with the redirect's
     * state. It is volatile so the web client's background thread sees the value written when the
     * URL was built.
     */
    private volatile String state;

    /**
     * The web client looks this instance up again to read the state and exchange the code, so both
     * sides work with the same credentials and state.
     */
    private static LinkedInPlatform instance;
    private SSDKNetworkHelper networkHelper;

    private LinkedInPlatform(Platform platform) {
        super(platform);
        networkHelper = SSDKNetworkHelper.getInstance();
    }

    /**
     * Creates the instance on the first call only; later calls return that same instance and
     * ignore their platform argument.
     */
    public static LinkedInPlatform getInstance(Platform platform){
        if(instance==null){
            instance = new LinkedInPlatform(platform);
        }
        return instance;
    }

    /**
     * 授权必要的参数
     */
    public void setClientCredentials(String clientId, String clientSecret) {
        // Both values are sent unchanged in the token request, so they must be set before
        // requestAccessToken; clientId is also needed before getAuthorizeUrl.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
    public void setRedirectUri(String redirectUri) {
        // The same value is sent in both the authorization URL and the token request.
        this.redirectUri = redirectUri;
    }

    public void authorize(AuthorizeListener listener) {
        super.b(listener);
    }

    public void setScopes(String[] scopes) {
        // The array is kept by reference, and null falls back to DEFAULT_SCOPES when the URL is
        // built.
        this.scopes = scopes;
    }

    @Override
    public String getAuthorizeUrl() {
        ArrayList<KVPair<String>> authParams = new ArrayList<>();
        authParams.add(new KVPair<String>("client_id", clientId));

        String[] scopes = this.scopes != null ? this.scopes : DEFAULT_SCOPES;
        // Scopes are joined with %20, so {"r_liteprofile","w_member_social"} becomes
        // r_liteprofile%20w_member_social. The result is appended after the encoded parameters
        // rather than passed to encodeUrl.
        StringBuilder scopesStringBuilder = new StringBuilder();
        int scopeIndex = 0;
        for(String scope : scopes){
            // The separator goes only between items, so an empty scope array yields an empty scope
            // value.
            if(scopeIndex > 0){
                scopesStringBuilder.append("%20");
            }

            scopesStringBuilder.append(scope);
            scopeIndex += 1;
        }

        // Each authorization URL gets a new state, so a redirect carrying the state of an earlier
        // attempt no longer matches; getState returns this value afterwards.
        state = createState();
        authParams.add(new KVPair<String>("state", getState()));
        authParams.add(new KVPair<String>("redirect_uri", redirectUri));
        authParams.add(new KVPair<String>("response_type", "code"));

        String apiNode = "oauth/v2/authorization";

        ShareSDK.logApiEvent(apiNode,b());

        String authParamsString = ResHelper.encodeUrl(authParams);

        return "https://www.linkedin.com/" + apiNode + "?" + authParamsString + "&scope=" + scopesStringBuilder.toString();
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    @Override
    public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(WebAuthorizeActivity webAct) {
        return new LinkedInWebAuthClient(webAct);
    }

    public String getState(){
        // Creates a state lazily, so a caller reading it before any URL is built still gets a
        // value; the next getAuthorizeUrl call replaces it.
        if (state == null) {
            state = createState();
        }
        return state;
    }

    /**
     * Returns 32 lowercase hex characters encoding 16 random bytes.
     */
    private static String createState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            // Shifting and masking take the high nibble and then the low nibble, so sign extension
            // cannot leak into the result. For example, byte -1 (0xFF) gives "ff" and 0x3A gives
            // "3a".
            sb.append(Character.forDigit((value >> 4) & 0xF, 16));
            sb.append(Character.forDigit(value & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Exchanges the authorization code for a token by posting it with the redirect URI and client
     * credentials. It returns the raw response body, which the web client parses for access_token;
     * any exception from the network helper propagates.
     */
    public String requestAccessToken(String code) throws Throwable {
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("grant_type", "authorization_code"));
        params.add(new KVPair<String>("code", code));
        params.add(new KVPair<String>("redirect_uri", this.redirectUri));
        params.add(new KVPair<String>("client_id", this.clientId));
        params.add(new KVPair<String>("client_secret", this.clientSecret));

        String accessTokenUrl = "https://www.linkedin.com/oauth/v2/accessToken";
        return SSDKNetworkHelper.getInstance().httpPost(accessTokenUrl, params,"/uas/oauth2/accessToken",b() );
    }

    public void setAccessToken(String accessToken){
        this.accessToken = accessToken;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public HashMap<String,Object> getUserInfo(String uid) throws Throwable {
        ArrayList<KVPair<String>> header = new ArrayList<KVPair<String>>();
        // Uses the bearer token stored through setAccessToken, so that must be set before this
        // call.
        header.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
        header.add(new KVPair<String>("cache-control", "no-cache"));
        header.add(new KVPair<String>("X-Restli-Protocol-Version", "2.0.0"));

        // The null parameter list means the request carries no query parameters.
        String urlString = "https://api.linkedin.com/v2/me";
        String response = SSDKNetworkHelper.getInstance().
                httpGet(urlString, null, header, null, "/v2/me", b());
        HashMap<String, Object> userInfo = null;
        // Returns null when the body is null or empty; otherwise it returns the JSON parsed into a
        // map.
        if(response!=null&&response.length()>0){
            userInfo = new Hashon().fromJson(response);
        }
        return userInfo;
    }

    /**
     * 打开分享界面
     */
   public void showShareActivity(int shareType, String text, String imagePath, String imageUrl, String articleUrl,
                                 String title, PlatformActionListener listener){
	   // Hands the listener and the inherited field a to the share screen, sets its content and
	   // shows it with the application context from MobSDK.
	   ShareActivity shareActivity = new ShareActivity();
        shareActivity.setListener(listener,a);
        shareActivity.setParam(text, title, articleUrl, imageUrl, shareType, imagePath);
        shareActivity.show(MobSDK.getContext(),null);

    }

    /*
    分享网页至LinkedIn
     */
    public HashMap<String,Object> shareArticle(String text, String description, String title, String url){
        // Stays null unless the post returns a non-empty body, which is then parsed into a map.
        HashMap<String, Object> message = null;

        JSONObject payloadObj = new JSONObject();
        try {
            // The author URN is built from the id set through setUserId; for example, userId
            // abc123 gives urn:li:person:abc123.
            payloadObj.put("author", "urn:li:person:"+userId);
            payloadObj.put("lifecycleState", "PUBLISHED");

            JSONObject specificContentObj = new JSONObject();
            JSONObject shareContentObj = new JSONObject();
            JSONObject shareCommentaryObj = new JSONObject();
            shareCommentaryObj.put("text", text);
            shareContentObj.put("shareCommentary", shareCommentaryObj);
            // The ARTICLE category is paired with a single media entry carrying the link, title
            // and description.
            shareContentObj.put("shareMediaCategory", "ARTICLE");

            JSONArray mediaArr = new JSONArray();
            JSONObject mediaObj = new JSONObject();
            mediaObj.put("status", "READY");
            JSONObject descriptionObj = new JSONObject();
            descriptionObj.put("text", description);
            mediaObj.put("description", descriptionObj);
            mediaObj.put("originalUrl", url);
            JSONObject titleObj = new JSONObject();
            titleObj.put("text", title);
            mediaObj.put("title", titleObj);
            mediaArr.put(mediaObj);
            shareContentObj.put("media", mediaArr);

            specificContentObj.put("com.linkedin.ugc.ShareContent", shareContentObj);
            payloadObj.put("specificContent", specificContentObj);

            JSONObject visibilityObj = new JSONObject();
            visibilityObj.put("com.linkedin.ugc.MemberNetworkVisibility", "PUBLIC");
            payloadObj.put("visibility", visibilityObj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String response=null;
        try {
            String urlString =
                    appendAccessToken("https://api.linkedin.com/v2/ugcPosts");
            // Only status 201 reads the normal input stream; any other status reads the error
            // stream, and that body is still returned and parsed.
            response = postJson(urlString, payloadObj, 201);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if(response!=null&&response.length()>0){
            message = new Hashon().fromJson(response);
        }

        return message;
    }

    /* 分享文字*/
    public HashMap<String,Object> shareText(String text){
        HashMap<String, Object> message = null;

        JSONObject payloadObj = new JSONObject();
        try {
            payloadObj.put("author", "urn:li:person:"+userId);
            payloadObj.put("lifecycleState", "PUBLISHED");

            JSONObject specificContentObj = new JSONObject();
            JSONObject shareContentObj = new JSONObject();
            JSONObject shareCommentaryObj = new JSONObject();
            shareCommentaryObj.put("text", text);
            shareContentObj.put("shareCommentary", shareCommentaryObj);
            // NONE marks a text-only post, so no media array is added.
            shareContentObj.put("shareMediaCategory", "NONE");
            specificContentObj.put("com.linkedin.ugc.ShareContent", shareContentObj);
            payloadObj.put("specificContent", specificContentObj);

            JSONObject visibilityObj = new JSONObject();
            visibilityObj.put("com.linkedin.ugc.MemberNetworkVisibility", "PUBLIC");
            payloadObj.put("visibility", visibilityObj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String response=null;
        try {
            String urlString =
                    appendAccessToken("https://api.linkedin.com/v2/ugcPosts");
            response = postJson(urlString, payloadObj, 201);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if(response!=null&&response.length()>0){
            message = new Hashon().fromJson(response);
        }

        return message;
    }

    private String appendAccessToken(String urlString){
        // Starts the query with ?, so the URL passed in must not already carry a query string.
        return urlString + "?oauth2_access_token=" + accessToken;
    }

    /**
     * Writes the JSON as UTF-8 and returns the whole response body as text. The body comes from
     * the success stream only when the status equals successResCode, and from the error stream
     * otherwise.
     */
    private String postJson(String urlString, JSONObject jsonObject,int successResCode) throws Throwable {

        URL urlObj = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("x-li-format", "json");
        urlConnection.setRequestProperty("X-Restli-Protocol-Version", "2.0.0");
        // The body is written and closed before connect(). Because getOutputStream has already
        // opened the connection, the later connect() call is ignored.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
        pw.print(jsonObject);
        pw.flush();
        pw.close();

        urlConnection.connect();
        try {
            InputStream is;
            if(urlConnection.getResponseCode() != successResCode){
                is = urlConnection.getErrorStream();
            }else{
                is = urlConnection.getInputStream();
            }

            // Wraps the stream when the server declares gzip encoding, so compressed bodies are
            // returned as text.
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty body always ends with \n, and
                // the result is empty only when the body has no lines.
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();

            return stringBuilder.toString();
        } finally {
            // Releases the connection even when reading fails.
            urlConnection.disconnect();
        }

    }

}
