/*
 * Fetches an ad description from a server request and displays it in ServerSideAdActivity. load()
 * sends the session parameters plus the ad location and parses a JSON reply with "render",
 * "action" and "beacon" arrays into the image, text, click URL and beacon fields, then downloads
 * the image. show() fires the beacons on a BeaconSender thread and starts the activity, handing it
 * the bitmap through the static sharedBitmap while the Intent carries the strings.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.AdManager;
import com.taltavik.admanager.Ad;
import com.taltavik.platform2.KeyValueDictionary;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSideAd extends Ad {
	
	public static Bitmap sharedBitmap;
	public Bitmap image = null;
	public String imageUrl = null;
	public String text = null;
	public String clickUrl = null;
	public String[] beacons = null;
	public boolean openExternal = false;
	
	public ServerSideAd() {
		
	}
	
	public static void initSdk() {
		Logger.log("serversidead init");
	}

	@Override
	public boolean load(String adLocation) {

		try {
			// do a server call

			Logger.log("cache serversidead ad");
			KeyValueDictionary reqData = PlatformHelper.buildSessionParams();
			reqData.put("adLocation", adLocation);

			String queryString = PlatformHelper.toQueryString(reqData);

			String jsonResponse = PlatformHelper.sendRequest("", queryString);
			
			// A reply shorter than 10 characters counts as no ad, before any JSON parsing.
			if (jsonResponse == null || jsonResponse.length() < 10) {
				return false;
			}

			JSONObject jsonObj = new JSONObject(jsonResponse);

			JSONArray renderingActions = jsonObj.getJSONArray("render");

			// When a type repeats, the last entry wins; other types are skipped.
			for (int i = 0; i < renderingActions.length(); i++) {
				JSONObject curAction = renderingActions.getJSONObject(i);
				String curType = curAction.getString("type");

				if (curType.equals("image")) {
					imageUrl = curAction.getString("url");
				}
				else if (curType.equals("text")) {
					text = curAction.getString("text");
				}
			}

			image = PlatformHelper.downloadBitmap(imageUrl);

			// The ad needs either a downloaded image or a text, so text alone is enough even if
			// the image is missing.
			if ((imageUrl == null || image == null) && text ==null) {
				return false;
			}

			JSONArray actions = jsonObj.getJSONArray("action");

			for (int i = 0; i < actions.length(); i++) {
				JSONObject curAction = actions.getJSONObject(i);
				String curType = curAction.getString("type");
				
				if (curType.equals("url")) {
					clickUrl = curAction.getString("url");
				}
				
				// Any action entry with an "action" field sets openExternal, true only for "1";
				// the last such entry decides.
				if (curAction.has("action"))
					openExternal = curAction.getString("action").equals("1");
			}

			// Without a "url" action there is nothing to open on a tap, so the ad is rejected.
			if (clickUrl == null) {
				return false;
			}

			JSONArray beaconArray = jsonObj.getJSONArray("beacon");
			beacons = new String[beaconArray.length()];

			for (int i = 0; i < beacons.length; i++) {
				beacons[i] = beaconArray.getString(i);
			}

			return true;

		}
		catch (Throwable t) {
			// Rethrows the caught throwable unchanged, so JSON errors and request failures reach
			// the caller instead of a false return.
			throw ServerSideAd.<RuntimeException>rethrow(t);
		}
	}

	
	@Override
	public void show() {
		sendBeacons();
		launchActivity();
	}

	@Override
	public boolean isShown() {
		// Display has no asynchronous step here, so the ad counts as shown at once.
		return true;
	}

	@Override
	public void dismiss() {	
		
	}

	private void sendBeacons() {
		new BeaconSender(this).start();
	}

	private void launchActivity() {

		Intent myIntent = new Intent((Activity)AdManager.activity, ServerSideAdActivity.class);
		myIntent.putExtra("text", text);
		myIntent.putExtra("clickUrl", clickUrl);
		myIntent.putExtra("beacons", beacons);
		// The bitmap travels through the static field; this instance drops its own reference, and
		// the view clears the static one on dismiss.
		sharedBitmap = image;
		this.image = null;
		
		((Activity)AdManager.activity).startActivity(myIntent);
	}

	// passes the caught throwable on unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
