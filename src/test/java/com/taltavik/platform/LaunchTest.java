package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.core.ScreenConfig;
import com.taltavik.screens.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

public class LaunchTest extends GameSession {
	@Test
	public void splashLoadsThenMenuShowsTheLaunchIsCountedAndTheEngineStepsOnOneThreadAtATime() throws Exception {
		saved("launchCount", "4");
		host.launch();
		assertEquals(SplashView.class, screen().getClass());
		launchToMenu();
		assertEquals("5", PreferencesStore.loadPreference("launchCount"));

		// an engine whose first step starts the background loop, as a level's load does, and whose
		// third step, on that loop, ends it
		GameView view = GameMIDlet.instance.gameView;
		ScreenConfig game = view.engine;
		AtomicInteger inside = new AtomicInteger(), stepped = new AtomicInteger();
		boolean[] together = { false };
		view.engine = new ScreenConfig() {
			@Override
			public void update() {
				together[0] |= inside.incrementAndGet() > 1;
				int step = stepped.incrementAndGet();
				if (step == 1) view.startBackgroundLoop();
				if (step == 3) NativeBridge.clearPaused();
				NativeBridge.sleepMillis(20);
				inside.decrementAndGet();
			}
		};
		steps(5);
		assertTrue(stepped.get() > 3);
		assertFalse("stepped on two threads at once", together[0]);
		view.engine = ScreenConfig.input = game;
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
