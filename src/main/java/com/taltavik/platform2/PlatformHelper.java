/*
 * Static platform calls for the ad library, so it does not touch NativeBridge or GameMIDlet
 * directly. Requests get their server from AdManager.settings, so AdManager.init must have run
 * first. toQueryString and buildSessionParams produce the parameters a caller sends through
 * sendRequest. Errors are queued for a background reporter instead of being thrown. Two size pairs
 * are kept apart: the display's pixel size and the game's design size.
 */
package com.taltavik.platform2;

import android.graphics.Bitmap;
import android.os.Build;

import com.taltavik.AdManager;
import com.taltavik.platform.ErrorInfo;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.NativeBridge;

import java.net.URLEncoder;

/**
 * The ad library's access to the platform, handed on to NativeBridge and GameMIDlet.
 */
public class PlatformHelper {

    public static void sleep(int ms) {
        NativeBridge.sleepMillis(ms);
    }

    /**
     * An empty url means the ad server (the settings' AdManager.AD_SERVER_KEY); any other url is
     * requested as given. A GET with the query appended; returns the body, or null on failure.
     */
    public static String sendRequest(String url, String query) {
        // Null or empty both pick the server from settings.
        if (url == null || url.length() == 0)
            url = (String) AdManager.settings.get(AdManager.AD_SERVER_KEY);
        // With a null query the url is sent unchanged; otherwise the query follows a '?'.
        return NativeBridge.httpPost(query == null ? url : url + "?" + query, null);
    }

    /** URL-encoded key=value pairs joined by '&'. */
    public static String toQueryString(KeyValueDictionary params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Iterates a copy of the keys in insertion order. A value removed after the copy is
            // read back as null and written as "null".
            for (Object key : params.keys()) {
                if (sb.length() > 0) sb.append('&');
                // Key and value are encoded separately, so {"name": "My Game", "version": 3} gives
                // "name=My+Game&version=3".
                sb.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected to be reached.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /** What the ad server can use to choose: the app, its version, the platform, the device and the user agent. */
    public static KeyValueDictionary buildSessionParams() {
        KeyValueDictionary params = new KeyValueDictionary();
        params.put("name", GameMIDlet.instance.getAppName());
        params.put("version", GameMIDlet.instance.getVersionCode());
        params.put("platform", "android");
        params.put("device", Build.MODEL);
        params.put("userAgent", NativeBridge.getUserAgent());
        return params;
    }

    /** Queued for NativeBridge's report thread, which sends it to the report server. */
    public static void handleException(String tag, Exception e) {
        ErrorInfo info = new ErrorInfo();
        info.tag = tag;
        info.error = e;
        // Only queued here; the caller goes on at once.
        NativeBridge.errorQueue.add(info);
    }

    /** Null when the url is null or the download fails. */
    public static Bitmap downloadBitmap(String url) {
        GameBitmap image = url == null ? null : NativeBridge.downloadBitmap(url);
        // Unwraps the Android Bitmap held by the GameBitmap.
        return image == null ? null : image.bitmap;
    }

    public static void openUrl(String url) {
        NativeBridge.openUrl(url);
    }

    /** The display's size in pixels. */
    public static int getScreenWidth() {
        return GameMIDlet.instance.screenWidth;
    }

    public static int getScreenHeight() {
        return GameMIDlet.instance.screenHeight;
    }

    /** The game's design size, in which the ad view lays itself out. */
    public static int getGameWidth() {
        return GameMIDlet.instance.getDesignWidth();
    }

    public static int getGameHeight() {
        return GameMIDlet.instance.getDesignHeight();
    }
}
