package com.valtatec.sdk;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * ApiClient
 *
 * Api connector to the Valtatec portal api. Uses AsyncHttpClient
 *
 */

public class ApiClient {
    public static String ClientID;                                                                  // static client id, from dev portal
    private static String ClientSecret;                                                             // static private key, used to sign requests
    private static Context sContext;
    public static Boolean bProduction = true;

    private static final String PROD_URL = System.getProperty("valtatec.api", "https://api.vendor.example");
    private static final String BETA_URL = System.getProperty("valtatec.beta", "https://beta.vendor.example");

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();


    /**
     * init SDK.
     *
     * @param cid       ClientID (ValtatecGuid, per portal)
     * @param csec      ClientSecret (private key, don't share this!)
     * @param context   App context
     *
      */
    public static void init(String cid, String csec, Context context) {
        // init must run before any request: ClientID and ClientSecret are read each time a URL is
        // built and signed, and sContext is handed to the post calls.
        ClientID = cid;
        ClientSecret = csec;
        sContext = context;
    }

    /**
     * ApiClient.get() asyncronously async get request to the Valtatec api
     *
     * @param endpoint API endpoint without the version prefix, like config
     * @param params JSON object of GET url parameters
     * @param responseHandler JsonHttpResponseHandler response callback handler
     *
     * @return void, the result is handled in the responseHandler object
     *
     */
    public static void get(String endpoint, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        String url = buildUrl(endpoint, params != null ? params : new JSONObject(), null);
        Cos.log("Calling API with " + url);
        client.get(url, null, responseHandler);
    }

    /**
     * ApiClient.post() asyncronously post request to the Valtatec api
     *
     * @param endpoint API endpoint without the version prefix, like config
     * @param params JSON object of GET parameters
     * @param post JSON object to post
     * @param responseHandler JsonHttpResponseHandler response callback handler
     *
     * @return void, the result is handled in the responseHandler object
     *
     */
    public static void post(String endpoint, JSONObject params, Object post, AsyncHttpResponseHandler responseHandler) {
        String url = buildUrl(endpoint, params, post);
        try {
            // A null post throws here. The exception is swallowed, so no request is made and
            // responseHandler is never called. The body is sent as UTF-8, the bytes it is signed in.
            StringEntity e = new StringEntity(post.toString(), "UTF-8");
            e.setContentType("application/json");
            Cos.log("Posting API with " + url + " and postinfo " + post.toString());
            client.post(sContext, url, null, e, "application/json", responseHandler);
        } catch (Exception e) {}
    }

    /**
     * ApiClient.postsync() syncronously post request to the Valtatec api
     *
     * @param endpoint API endpoint without the version prefix, like config
     * @param params JSON object of GET parameters
     * @param post JSON object to post
     * @param responseHandler JsonHttpResponseHandler response callback handler
     *
     * @return void, the result is handled in the responseHandler object
     *
     */
    public static void postsync(String endpoint, JSONObject params, Object post, AsyncHttpResponseHandler responseHandler) {
        String url = buildUrl(endpoint, params, post);
        try {
            StringEntity e = new StringEntity(post.toString(), "UTF-8");
            e.setContentType("application/json");
            Cos.log("Posting API with " + url + " and postinfo " + post.toString());
            // SyncHttpClient blocks the calling thread until the request and its handler have
            // finished.
            syncClient.post(sContext, url, null, e, "application/json", responseHandler);
        } catch (Exception e) {}
    }

    /**
     * buildUrl() build the actual signed api url from passed parameters
     *
     * @param endpoint Api endpoint to request, like 'config'
     * @param args JSONObject with parameters to send to the api endpoint
     * @param post JSONObject with post parameters to send to the api endpoint, included in the signature
     *
     * @return String with the completely formed api url to run the request on
     *
     */
    private static String buildUrl(String endpoint, JSONObject args, Object post) {
        String  url;

        if (args == null) {
            args = new JSONObject();
        }

        // add device and client to request
        try {
            // This writes into the caller's params object, so it still holds device and client
            // after the call. get() passes a fresh object when params is null.
            args.put("device", Cos.getDeviceUUID());
            args.put("client", ClientID);
        } catch (Exception e) {}

        String urlpart = Cos.buildUrl("/v1/" + endpoint, args);
        String sig;
        if (post == null) {
            sig = calcSignature(urlpart);
        } else {
            // For posts the signed string is the path plus query with the body text appended
            // directly. The body sent must give the same toString() output, or the signature will
            // not match it.
            sig = calcSignature(urlpart + post.toString());
        }

        // The query is built a second time from the same unchanged args, so the key order matches
        // the signed urlpart. The host is not signed, and the signature must stay the last
        // parameter.
        url = ((bProduction) ? PROD_URL : BETA_URL) + Cos.buildUrl("/v1/" + endpoint, args) + "&signature=" + sig;
        return url;
    }

    private static String calcSignature(String inputString) {
        String HMAC_SHA1_ALGORITHM = "HmacSHA1";

        // Your Private client Secret
        String key = ClientSecret;
        // ClientSecret is expected as URL-safe Base64, and the decoded bytes are the HMAC key.
        byte[] encodedKey = Base64.decode(key, Base64.URL_SAFE);

        String encodedString = "";

        try {
            SecretKeySpec signingKey = new SecretKeySpec(encodedKey,
                    HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(inputString.getBytes("UTF-8"));
            // HMAC-SHA1 gives 20 bytes, which is 27 characters without padding. URL-safe
            // characters with no line breaks let it go into the query without encoding.
            encodedString = Base64.encodeToString(rawHmac, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        } catch (Exception e) {
        }
        // If any step fails this returns an empty string, and the request still goes out carrying
        // it.
        return encodedString;
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return ((bProduction) ? PROD_URL : BETA_URL) + relativeUrl;
    }

}
