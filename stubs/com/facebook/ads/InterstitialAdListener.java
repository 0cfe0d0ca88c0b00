package com.facebook.ads;

/**
 * STAND-IN for Facebook Audience Network's interstitial listener.
 */
public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
