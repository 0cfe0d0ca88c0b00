package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for Unity Ads 1.x (no network): init answers the fetch through the main looper, failed
 * unless a test sets fillForTest; then canShow() is true and show() shows and then hides.
 */
public class UnityAds {
    /** Set by a test to make the fetch fill. */
    public static boolean fillForTest;
    /** The zone set last, for a test to read. */
    public static String zone;

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        initialized = true;
        post(() -> {
            if (canShow()) UnityAds.listener.onFetchCompleted();
            else UnityAds.listener.onFetchFailed();
        });
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return initialized && fillForTest;
    }

    public static boolean setZone(String zone) {
        UnityAds.zone = zone;
        return true;
    }

    /**
     * Only onShow and onHide are posted; Unity Ads also calls onVideoStarted and onVideoCompleted
     * for a played video.
     */
    public static boolean show() {
        if (!canShow()) return false;
        post(() -> listener.onShow());
        post(() -> listener.onHide());
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
