/*
 * Wraps the Unity Ads SDK as a manager ad for a spot. load() needs "unity_key" and a zone under
 * "unity_" plus the spot, posts UnityInitTask to start the SDK once, makes this the SDK listener
 * and polls until the SDK can show or the fetch ends. On success the ad joins the manager's active
 * ads and keeps its zone; show() selects that zone and plays, and the hide callback removes the ad
 * again and reports the return unless it was dismissed.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.taltavik.AdManager;
import com.taltavik.LifecycleListener;
import com.taltavik.admanager.Ad;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAd extends Ad implements LifecycleListener, IUnityAdsListener {	
	
	private volatile boolean loading = false;
	private volatile boolean fetchFailed = false;
	private String zone = null;
	
	private boolean disposed = false;
	/**
	 * Static, so isShown() reflects the last show across all instances; initSdk resets it.
	 */
	private static boolean shown = false;
	
	/**
	 * Shared with UnityInitTask so the SDK's init runs once until initSdk resets it.
	 */
	static boolean sdkInitialized=false;
		
	public UnityAd() {
		
	}
	
	public static void initSdk() {
		Logger.log("unity ad init");
		shown = false;
		sdkInitialized=false;
	}

	@Override
	public boolean load(String spotId) {
		this.loading = true;

		boolean success = false;
		
		Object appKey = AdManager.config.get("unity_key");
		
		if (appKey == null) {
			Logger.log("unity_key not found");
			return false;
		}
						
		Object zoneInfo = AdManager.config.get("unity_" + spotId);		
		if (zoneInfo == null) {
			Logger.log("unity spot id not found");
			return false;
		}

		((Activity)AdManager.activity).runOnUiThread(new UnityInitTask(this, this));
		
		UnityAds.setListener(this);			

		// Runs while loading and no ad is ready; a fetch callback, dismiss, or canShow turning
		// true ends it, checked every 500 ms.
		while (loading && !UnityAds.canShow()) {
			PlatformHelper.sleep(500);
		}
		
		// canShow can already be true from an earlier fetch, so a failure or dismiss since then
		// still rejects the load.
		if (!fetchFailed && UnityAds.canShow()) {
			success = true;
			AdManager.activeAds.add(this);
			zone = (String) zoneInfo;
		}

		return success;
	}

	@Override
	public void show() {
		shown = false;			
		UnityAds.setZone(zone);				
		UnityAds.show();
	}

	public void release() {
		AdManager.activeAds.remove(this);				
		// A dismissed ad does not report the return to play.
		if (!disposed)
			com.taltavik.admanager.AdManager.notifyReturnFromAd();				
	}

	public void notifyAdShown() {
		com.taltavik.admanager.AdManager.notifyAdShown();	
	}

	@Override
	public boolean isShown() {			
		PlatformHelper.sleep(AdManager.pollDelay);
		return shown;
		
	}

	@Override
	public synchronized void dismiss() {
		this.disposed = true;
		this.loading = false;
		this.fetchFailed = true;
	}

	private void onShown() {
		Logger.log("unity ad shown");
		shown = true;								
		notifyAdShown();
	}

	private void onHidden() {		
		Logger.log("unity ad closed");
		release();
	}

	final void onLoadFailed() {			
		Logger.log("unity ad failed to load");
		this.loading = false;
		this.fetchFailed = true;
	}

	private void onLoaded() {
		Logger.log("unity ad loaded");
		this.loading = false;
		this.fetchFailed = false;			
	}

	@Override
	public void onCreate(Object arg0) {
		
	}

	@Override
	public void onResume(Object arg0) {
		// Points the SDK at the activity again each time the game resumes.
		UnityAds.changeActivity((Activity) AdManager.activity);
		
	}

	@Override
	public void onPause(Object arg0) {
		
	}

	@Override
	public void onDestroy(Object arg0) {
		
	}

	@Override
	public void onVideoStarted() {
		
	}

	@Override
	public void onVideoCompleted(String arg0, boolean arg1) {
		
	}

	@Override
	public void onShow() {
		this.onShown();
		
	}

	@Override
	public void onHide() {
		this.onHidden();
	}

	@Override
	public void onFetchFailed() {
		this.onLoadFailed();
		
	}

	@Override
	public void onFetchCompleted() {
		this.onLoaded();
		
	}
	
}
