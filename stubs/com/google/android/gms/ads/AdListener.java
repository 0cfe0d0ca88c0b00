package com.google.android.gms.ads;

/**
 * STAND-IN for AdMob's listener: callbacks that do nothing until overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
