/*
 * Bridge between GameView and the current GameScreen. The constructor sets both size pairs to the
 * design size and makes itself the shared input. load counts launches, makes sure a UUID exists
 * and starts GameFlow. Every later call reads currentScreen once into a local, so the null check
 * and the call use the same screen even if another thread changes the field in between. While no
 * screen is set, calls are dropped. handleTap turns one tap into a down and an up on pointer 0.
 */
package com.taltavik.core;

import android.graphics.Canvas;

import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.PreferencesStore;
import com.taltavik.screens.GameFlow;

import java.util.UUID;

/**
 * The engine GameView drives. Screen sizes are the design size; every call after load is handed
 * on to currentScreen, and skipped while no screen is set.
 */
public class ScreenConfig {
	public static GameScreen currentScreen;
	public static int screenWidth, screenHeight, width, height;
	public static boolean loading, splashActive;
	/**
	 * The last instance built.
	 */
	public static ScreenConfig input;

	public ScreenConfig() {
		screenWidth = width = GameMIDlet.instance.getDesignWidth();
		screenHeight = height = GameMIDlet.instance.getDesignHeight();
		input = this;
	}

	/**
	 * Counts the launch, makes the UUID once and raises GameFlow.uuidEnabled before the splash
	 * screen loads the saved data.
	 */
	public void load() {
		String launchCount = PreferencesStore.loadPreference("launchCount");
		// The count is stored as text: missing becomes "1", and "4" becomes "5". A stored value
		// that is not a number makes parseInt throw.
		PreferencesStore.savePreference("launchCount", "" + (launchCount == null ? 1 : Integer.parseInt(launchCount) + 1));
		// Only made when absent, so the same UUID stays across launches.
		if (PreferencesStore.loadPreference("UUID") == null) {
			PreferencesStore.savePreference("UUID", UUID.randomUUID().toString());
		}
		GameFlow.uuidEnabled = true;
		// Runs after the preferences are written, so the screens GameFlow starts see the new count
		// and the UUID.
		GameFlow.start();
	}

	public void update() {
		GameScreen screen = currentScreen;
		if (screen != null) screen.update();
	}

	public void render(Canvas canvas, float alpha) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.draw(canvas, alpha);
	}

	public void pause() {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onPause();
	}

	public void resume() {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onResume();
	}

	public void onKey(int key) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onKeyDown(key);
	}

	public void onBackKeyPressed() {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onBack();
	}

	public void onPointerDown(int id, int x, int y) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onTouchDown(id, x, y);
	}

	public void onPointerUp(int id, int x, int y) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onTouchUp(id, x, y);
	}

	public void onPointerMove(int id, int x, int y) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onTouchMove(id, x, y);
	}

	public void accelerometerChanged(double x, double y, double z, double min, double max) {
		GameScreen screen = currentScreen;
		if (screen != null) screen.onSensor(x, y, z, min, max);
	}

	/**
	 * A pointer down and up at the same design position.
	 */
	public void handleTap(int x, int y) {
		// Down and up come in this order, so a screen that acts on release sees a full press.
		onPointerDown(0, x, y);
		onPointerUp(0, x, y);
	}
}
