package com.taltavik.ui;

import android.app.Activity;

import com.taltavik.AdManager;

public class UiHelper {
	/**
	 * Queues an empty Runnable on the UI thread, so nothing happens when it runs.
	 */
	public static void postToUiThread() {
		((Activity)AdManager.activity).runOnUiThread(new Runnable() {
			
			public void run() { }
		});
	}
}
