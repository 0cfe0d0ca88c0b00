package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for AdMob's interstitial (no network): it answers through the main looper, "no fill"
 * unless a test sets fillForTest; a filled ad's show() opens and then closes it.
 */
public class InterstitialAd {
    /** Set by a test to make loads fill. */
    public static boolean fillForTest;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is dropped; AdMob's interstitial throws from loadAd if none was set.
     */
    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            loaded = fillForTest;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> listener.onAdOpened());
        main.post(() -> listener.onAdClosed());
    }
}
