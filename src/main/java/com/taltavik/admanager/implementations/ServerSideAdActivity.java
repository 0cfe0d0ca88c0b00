/*
 * Full-screen, title-less activity that hosts a ServerSideAdView. It reads the text, click URL and
 * beacons from the launching Intent and takes the image from ServerSideAd.sharedBitmap, which
 * ServerSideAd sets just before starting it.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ServerSideAdActivity extends Activity {
	ServerSideAdView adView = null;
	Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ctx = this;
		String text = (String)this.getIntent().getSerializableExtra("text");
		String clickUrl = (String)this.getIntent().getSerializableExtra("clickUrl");
		String[] beacons = (String[])this.getIntent().getSerializableExtra("beacons");
		Bitmap image = ServerSideAd.sharedBitmap;
		
        adView = new ServerSideAdView(this, text, clickUrl, beacons, image);
		setContentView(adView);
	}
	@Override
	public void onBackPressed() {
		// Back finishes the activity and also dismisses the view, so the manager still learns that
		// play resumes.
		super.onBackPressed();
		if (adView != null)
			adView.dismiss();
	}
	 
	
}
