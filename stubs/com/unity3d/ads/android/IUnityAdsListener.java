package com.unity3d.ads.android;

/**
 * STAND-IN for the Unity Ads 1.x listener.
 */
public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);
}
