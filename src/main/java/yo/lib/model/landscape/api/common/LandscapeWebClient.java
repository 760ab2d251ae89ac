/*
 * Builds server URLs from a base that a system property can override, sends GET or empty-body POST
 * requests, and reads the body of a 200 answer as bytes. getInfo, like and dislike all use
 * request, which turns the JSON answer into a ServerLandscapeInfo, or null on failure. The
 * manifest loader and the weather client also call fetch directly.
 */
package yo.lib.model.landscape.api.common;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import core.Log;
import kotlin.io.ByteStreamsKt;
import yo.lib.mp.gl.landscape.model.ServerLandscapeInfo;

/**
 * Client of the landscape server: like and download counts of a landscape, and the user's like or
 * dislike. Calls block; run them off the UI. The server answers {"likes": n, "downloads": n}.
 */
public class LandscapeWebClient {
    /** System property that overrides the server address. */
    public static final String SERVER_PROPERTY = "yo.landscape.server";
    /**
     * Used when the property is not set.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    public static String getServerUrl() {
        // Read on every call, so setting the property affects the next request.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** Null when the server can't be reached or gives no answer. */
    public ServerLandscapeInfo getInfo(String serverId) {
        return request("GET", serverId, "");
    }

    public ServerLandscapeInfo like(String serverId) {
        return request("POST", serverId, "/like");
    }

    public ServerLandscapeInfo dislike(String serverId) {
        return request("POST", serverId, "/dislike");
    }

    private ServerLandscapeInfo request(String method, String serverId, String action) {
        // Id "a b" gives the path /api/landscape/a%20b, with /like or /dislike appended for votes.
        String url = getServerUrl() + "/api/landscape/" + Uri.encode(serverId) + action;
        try {
            JSONObject json = new JSONObject(new String(fetch(method, url), StandardCharsets.UTF_8));
            ServerLandscapeInfo info = new ServerLandscapeInfo();
            // getInt throws when a count is missing, and request turns that into null just like a
            // network error.
            info.setLikesCount(json.getInt("likes"));
            info.setDownloadsCount(json.getInt("downloads"));
            return info;
        } catch (IOException | JSONException e) {
            Log.error("LandscapeWebClient: " + method + " " + url + " failed, " + e);
            return null;
        }
    }

    /** The body of the server's 200 answer; any other answer throws. */
    public static byte[] fetch(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // 10 s each for connecting and for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (method.equals("POST")) {
                // Opening and closing the output stream sends a POST with an empty body.
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            // getResponseCode sends the request and reads the status line.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException such as "HTTP 404", and this
                // includes other 2xx codes.
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return ByteStreamsKt.readBytes(in);
            }
        } finally {
            // Runs on both success and failure, so every path disconnects.
            connection.disconnect();
        }
    }
}
