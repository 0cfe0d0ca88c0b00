/*
 * Loads and shows an AdMob interstitial for a named spot, blocking the caller until the SDK
 * answers. load() needs an ad unit under "admob_" plus the spot, posts an AdMobLoadTask to the UI
 * thread, then polls the loading flag. AdMobListener callbacks come back through onLoaded,
 * onFailed, onShown and onClosed, which set the flags and report to the ad manager. dismiss() ends
 * a pending wait as a failure and stops the close from being reported.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.taltavik.AdManager;
import com.taltavik.admanager.Ad;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

public class AdMobInterstitial extends Ad {
	
	/**
	 * Volatile because SDK callbacks write these on the UI thread while load() and isShown() read
	 * them on the calling thread.
	 */
	private volatile boolean loading = false, failed = false, shown = false, closed = false;

	InterstitialAd interstitial;
	
	public AdMobInterstitial() {

	}
	
	public static void initSdk() {
		Logger.log("admob init");
	}

	@Override
	public boolean load(String spotId) {
		this.loading = true;

		Object adUnitId = AdManager.config.get("admob_" + spotId);		
		if (adUnitId == null) {
			Logger.log("admob spot id not found");
			return false;
		}

		((Activity)AdManager.activity).runOnUiThread(new AdMobLoadTask(this, spotId));
		

		// Ends once onLoaded, onFailed or dismiss clears loading, rechecked every 500 ms.
		while (loading) {
			PlatformHelper.sleep(500);
		}
		
		return !failed;
	}

	@Override
	public void show() {
			
		// Cleared so isShown() reports false until the SDK's opened callback sets it again through
		// onShown.
		this.shown = false;			
		interstitial.show();			

	}

	public void notifyReturnFromAd() {

		// After dismiss() the manager is not told that play resumes.
		if (!this.closed) {
			com.taltavik.admanager.AdManager.notifyReturnFromAd();
		}

	}

	public void notifyAdShown() {			
		com.taltavik.admanager.AdManager.notifyAdShown();

	}

	@Override
	public boolean isShown() {			
		// Each read first sleeps for the manager's poll delay, which throttles a caller looping on
		// isShown().
		PlatformHelper.sleep(AdManager.pollDelay);
		return this.shown;
	}

	@Override
	public void dismiss() {

		this.closed = true;
		this.loading = false;
		this.failed = true;		

	}

	final void onShown() {
		Logger.log("Admob ad shown");
		this.shown = true;
		notifyAdShown();							
	}

	final void onClosed() {
		Logger.log("Admob ad closed");
		notifyReturnFromAd();
	}

	final void onFailed() {
		Logger.log("Admob ad failed to load");
		this.loading = false;
		this.failed = true;							
	}

	final void onLoaded() {
		Logger.log("Admob ad loaded");
		this.loading = false;
		this.failed = false;							
	}		
}
