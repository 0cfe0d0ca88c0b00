/*
 * Stores and reads strings in the activity's private preferences through static methods; the
 * constructor only records the instance.
 */
package com.taltavik.platform;

import android.content.SharedPreferences;

public class PreferencesStore {
	public static PreferencesStore instance;

	public PreferencesStore() {
		instance = this;
	}

	public static void savePreference(String key, String value) {
		try {
			SharedPreferences.Editor editor = GameMIDlet.instance.getPreferences(GameMIDlet.MODE_PRIVATE).edit();
			editor.putString(key, value);
			// commit writes synchronously, and any failure is swallowed.
			editor.commit();
		} catch(Exception e) {}
	}
	
	public static String loadPreference(String key) {
		// A missing key gives null.
		return GameMIDlet.instance.getPreferences(GameMIDlet.MODE_PRIVATE).getString(key, null);
	}
}
