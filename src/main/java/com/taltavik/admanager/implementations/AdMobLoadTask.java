/*
 * Runs on the UI thread to create the AdMob interstitial for the owner, attach an AdMobListener
 * and start loading with a request that names two test devices. Any exception during these steps
 * is reported to the owner as a load failure, so load() stops waiting.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltavik.AdManager;

class AdMobLoadTask implements Runnable {
	
	final AdMobInterstitial owner;
	private final String spotId;
	AdMobLoadTask(AdMobInterstitial owner, String spotId) {
		this.owner = owner;
		this.spotId = spotId;
	}

	@Override
	public void run() {
		
		try {
			
			owner.interstitial = new InterstitialAd((Activity) AdManager.activity);
			owner.interstitial.setAdUnitId((String)AdManager.config.get("admob_" + spotId));					
			owner.interstitial.setAdListener(new AdMobListener(this));
			
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("AAA581EB995836C16346DC2E15EA7465").addTestDevice("05E370B108FDFB6C7E761F8F19B9677A").build();
			owner.interstitial.loadAd(adRequest);	
			
		}
		catch (Exception e) {
			owner.onFailed();
		}
	}
}
