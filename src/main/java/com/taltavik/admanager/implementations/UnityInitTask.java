/*
 * Runs on the UI thread to bind the Unity Ads SDK to the current activity and initialise it once
 * with the configured app key and listener. The shared flag stops repeat inits, and an exception
 * counts as a failed load.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;

import com.taltavik.AdManager;
import com.unity3d.ads.android.UnityAds;

class UnityInitTask implements Runnable {
	private final UnityAd unityListener;
	final UnityAd owner;
	
	UnityInitTask(UnityAd owner,UnityAd unityListener) {
		this.owner = owner;
		this.unityListener = unityListener;
	}

	@Override
	public void run() {
		
		try {
			if(!UnityAd.sdkInitialized){
			UnityAds.changeActivity((Activity) AdManager.activity);
			UnityAds.init((Activity)AdManager.activity, (String)AdManager.config.get("unity_key"), unityListener);
			UnityAd.sdkInitialized=true;
			}
			
		}
		catch (Exception e) {
			owner.onLoadFailed();
		}
	}
}
