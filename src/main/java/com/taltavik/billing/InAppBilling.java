package com.taltavik.billing;

import android.app.Activity;

import com.taltavik.ActivityListener;
import com.taltavik.AdManager;
import com.taltavik.billing.iab.IabHelper;
import com.taltavik.billing.iab.IabResult;
import com.taltavik.billing.iab.OnSetupFinishedListener;
import com.taltavik.billing.iab.PurchaseListener;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

/**
 * Sets up in-app billing from the ad settings. All state is static, so one helper serves the whole
 * process.
 */
public class InAppBilling  {
	
	static IabHelper 		iabHelper;
	private static Activity activity;
	
	static boolean billingReady = false;
	
	public static void init()
	{
		// Cleared first so that a repeated call, or one that returns early, never keeps a true
		// value from an earlier run.
		billingReady=false;
		
		try
		{
			
			// Without a public key nothing is set up, and billingReady stays false.
			if(AdManager.settings.get("iap_publickey")==null)
			{
				Logger.log("iap_publickey NOT FOUND !!!");
				return;		
			}
			
			Logger.log("init IAP");
			
			InAppBilling.activity=(Activity)AdManager.activity;
			
			String publicKey				= (String)AdManager.settings.get("iap_publickey");
			
			iabHelper			= new IabHelper(activity, publicKey);
			
			iabHelper.startSetup			(new OnSetupFinishedListener() {
				@Override
				public void onSetupFinished		(IabResult result) {
					
					if (!result.isSuccess()) {
						// oh noes, there was a problem.
						Logger.log("In-app Billing setup FAILED!!!!");
						
					} else {
						Logger.log("In-app Billing is set up OK");
					}
					
					// Set after either outcome, so billingReady means setup has finished, not that
					// it succeeded.
					billingReady=true;
					
					iabHelper.enableDebugLogging(true);
				}
			});
			
			PurchaseListener iapListener=new PurchaseListener() {
			};
			
			AdManager.listeners.add(new ActivityListener() {
				@Override
				public void onStart			(Object e) {}
				@Override
				public void onPause			(Object e) {}
				@Override
				public void onStop			(Object e) {}
				@Override
				public void onDestroy		(Object e) {
					iabHelper.dispose();
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any failure during init is reported and swallowed. billingReady then stays false
			// unless the setup callback already ran.
			PlatformHelper.handleException("IAP->init",ex);
		}
	}
}
