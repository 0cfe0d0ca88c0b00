/*
 * Runs on the UI thread to construct the Facebook interstitial with the placement from config,
 * register two test devices, attach the owner as listener and start the load. An exception in
 * these steps becomes the owner's onFailed, which ends load()'s wait.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.taltavik.AdManager;

class FacebookLoadTask implements Runnable {
	
	final FacebookInterstitial owner;
	private final String spotId;
	FacebookLoadTask(FacebookInterstitial owner, String spotId) {
		this.owner = owner;
		this.spotId = spotId;
	}

	@Override
	public void run() {
	
		try {
						
			owner.interstitial = new InterstitialAd((Activity) AdManager.activity, (String)AdManager.config.get("facebook_" + spotId));
			
			AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
			AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
			
			// Set before loading, so an answer that comes before load() sets it is not lost.
			owner.interstitial.setAdListener(owner);
			owner.interstitial.loadAd();
			
			
		}
		catch (Exception e) {
			owner.onFailed();
		}
	}
}
