package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for Facebook Audience Network's interstitial (no network): it answers through the main
 * looper, "no fill" unless a test sets fillForTest; a filled ad's show() displays and then
 * dismisses it.
 */
public class InterstitialAd implements Ad {
    /** Set by a test to make loads fill. */
    public static boolean fillForTest;
    /** Set by a test to make creating the ad throw, as the SDK can. */
    public static boolean failForTest;

    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Context and placementId are ignored, while the Audience Network ad uses the placement ID to
     * pick which ad to load.
     */
    public InterstitialAd(Context context, String placementId) {
        if (failForTest) throw new IllegalStateException("failForTest");
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = fillForTest;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError());
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> listener.onInterstitialDisplayed(this));
        main.post(() -> listener.onInterstitialDismissed(this));
    }
}
