/*
 * Relays AdMob's ad callbacks to the AdMobInterstitial behind the load task it was built for:
 * loaded and failed end load()'s wait, opened marks the ad shown, and closed reports the return
 * from the ad.
 */
package com.taltavik.admanager.implementations;

import com.google.android.gms.ads.AdListener;

class AdMobListener extends AdListener {
	
	final AdMobLoadTask owner;
	
	AdMobListener(AdMobLoadTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		owner.owner.onClosed();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		owner.owner.onFailed();
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		owner.owner.onShown();
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		owner.owner.onLoaded();
	}
}
