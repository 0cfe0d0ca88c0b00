package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taltavik.screens.SplashView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends GameSession {
	@Test
	public void splashLoadsThenMenuShowsAndTheLaunchIsCounted() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(GameMIDlet.class.getName(), Context.MODE_PRIVATE).edit().putString("launchCount", "4").commit();
		host.launch();
		assertEquals(SplashView.class, screen().getClass());
		launchToMenu();
		assertEquals("5", PreferencesStore.loadPreference("launchCount"));
	}
}
