/*
 * Base of every screen. ScreenConfig hands frame, input, lifecycle and sensor calls only to the
 * screen in ScreenConfig.currentScreen, and draw receives the alpha given to render.
 */
package com.taltavik.core;

import android.graphics.Canvas;

/**
 * One screen of the game. ScreenConfig hands every engine call on to the current screen.
 */
public abstract class GameScreen {
	public int screenId;
	public int screenTimeout;

	public abstract void update();

	public abstract void draw(Canvas g, float alpha);

	public abstract void onTouchDown(int pointerId, int x, int y);

	public abstract void onTouchUp(int pointerId, int x, int y);

	public abstract void onTouchMove(int pointerId, int x, int y);

	public abstract void onBack();

	public abstract void onKeyDown(int key);

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onDestroy();

	public abstract void onSensor(double x, double y, double z, double min, double max);
}
