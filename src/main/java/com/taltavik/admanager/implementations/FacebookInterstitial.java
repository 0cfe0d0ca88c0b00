/*
 * Loads and shows a Facebook interstitial for a named spot, blocking the caller until the SDK
 * answers. load() needs a placement under "facebook_" plus the spot and posts a FacebookLoadTask
 * that builds the ad on the UI thread, then polls the loading flag. The class is its own listener:
 * SDK callbacks map to onLoaded, onFailed, onShown and onClosed, which set the flags and report to
 * the ad manager.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.AdManager;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

public class FacebookInterstitial extends com.taltavik.admanager.Ad implements InterstitialAdListener {
	
	/**
	 * Volatile because listener callbacks on the UI thread write them while load() polls from the
	 * caller's thread.
	 */
	private volatile boolean loading = false, failed = false, shown = false, closed = false;

	InterstitialAd interstitial;
	
	public FacebookInterstitial() {

	}
	
	public static void initSdk() {
		Logger.log("facebook init");
	}

	@Override
	public boolean load(String spotId) {
		this.loading = true;

		Object placementId = AdManager.config.get("facebook_" + spotId);		
		if (placementId == null) {
			Logger.log("facebook spot id not found");
			return false;
		}

		((Activity)AdManager.activity).runOnUiThread(new FacebookLoadTask(this, spotId));
		
		// The load task creates interstitial on the UI thread, so wait for it, or for a failure,
		// before attaching this listener; after a failure there may be none.
		while (interstitial == null && loading) {
			PlatformHelper.sleep(500);
		}

		if (interstitial != null)
			interstitial.setAdListener(this);
		
		// Returns once onAdLoaded, onError or dismiss clears loading, rechecked every 500 ms.
		while (loading) {
			PlatformHelper.sleep(500);
		}
		
		return !failed;
	}

	@Override
	public void show() {
		// Reset so isShown() stays false until onInterstitialDisplayed fires.
		this.shown = false;			
		interstitial.show();
	}

	public void notifyReturnFromAd() {

		// A dismissed ad does not tell the manager that play resumes.
		if (!this.closed) {
			com.taltavik.admanager.AdManager.notifyReturnFromAd();
		}

	}

	public void notifyAdShown() {
		com.taltavik.admanager.AdManager.notifyAdShown();
		
	}

	@Override
	public boolean isShown() {			
		PlatformHelper.sleep(AdManager.pollDelay);
		return this.shown;
	}

	@Override
	public void dismiss() {
		this.closed = true;
		this.loading = false;
		this.failed = true;	
	}

	private void onShown() {
		Logger.log("facebook ad shown");
		this.shown = true;
		notifyAdShown();		
	}

	private void onClosed() {
		Logger.log("facebook ad closed");
		notifyReturnFromAd();
	}

	final void onFailed() {
		Logger.log("facebook ad failed to load");
		this.loading = false;
		this.failed = true;							
	}

	private void onLoaded() {
		Logger.log("facebook ad loaded");
		this.loading = false;
		this.failed = false;					
	}
	
	@Override
	public void onInterstitialDisplayed(Ad arg0) {
		onShown();
	}

	@Override
	public void onInterstitialDismissed(Ad arg0) {
		onClosed();
		
	}

	@Override
	public void onError(Ad arg0, AdError arg1) {
		// Any SDK error is handled as a failed load, which also releases a pending wait in load().
		onFailed();		
	}

	@Override
	public void onAdLoaded(Ad arg0) {
		onLoaded();
		
	}

	@Override
	public void onAdClicked(Ad arg0) {
		
	}
}
