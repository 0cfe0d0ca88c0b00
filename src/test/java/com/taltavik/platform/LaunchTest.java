package com.taltavik.platform;

import static org.junit.Assert.assertEquals;


import com.taltavik.screens.SplashView;

import org.junit.Test;

public class LaunchTest extends GameSession {
	@Test
	public void splashLoadsThenMenuShowsAndTheLaunchIsCounted() throws Exception {
		saved("launchCount", "4");
		host.launch();
		assertEquals(SplashView.class, screen().getClass());
		launchToMenu();
		assertEquals("5", PreferencesStore.loadPreference("launchCount"));
	}
}
