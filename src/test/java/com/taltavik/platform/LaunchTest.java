package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import com.taltavik.screens.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends GameSession {
	@Test
	public void splashLoadsThenMenuShowsAndTheLaunchIsCounted() throws Exception {
		saved("launchCount", "4");
		host.launch();
		assertEquals(SplashView.class, screen().getClass());
		launchToMenu();
		assertEquals("5", PreferencesStore.loadPreference("launchCount"));
	}

	/** Loads on a thread of its own, so a loader that never ends fails the test instead of hanging it. */
	private static Object loaded(java.util.concurrent.Callable<Object> load) throws Exception {
		Object[] result = { "not ended" };
		Thread thread = new Thread(() -> { try { result[0] = load.call(); } catch (Exception e) { result[0] = e; } });
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		assertFalse("the load ends", thread.isAlive());
		return result[0];
	}

	@Test
	public void assetsThatEndEarlyLoadAsNull() throws Exception {
		Robolectric.buildActivity(GameMIDlet.class);
		assertNull("a map one row taller than its file", loaded(() -> AssetLoader.loadShortGrid("/Maps/newlevel1.dat", 400, 21)));
		assertNull("values without the closing entry", loaded(() -> AssetLoader.loadBytes("/Fonts/font_gameplay.txt")));
	}
}
