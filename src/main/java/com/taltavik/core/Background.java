/*
 * Tiled, scrolling level backdrop. scroll(int) moves it sideways, while scroll(float) and
 * scrollToPercent set the vertical offset inside the image's extra height. draw repeats the image
 * from -scrollX across the screen width.
 */
package com.taltavik.core;

import android.graphics.Canvas;

import com.taltavik.platform.GameBitmap;
import com.taltavik.screens.GameFlow;
import com.taltavik.screens.LevelScreen;

/**
 * The level's backdrop, repeated across the screen. It moves left by the whole steps the player
 * gives it and up or down within the image's spare height.
 */
public class Background {
	public int scrollX;
	public float scrollY;
	private GameBitmap image;

	public Background(String path, LevelScreen level) {
		image = new GameBitmap(path);
	}

	public void scroll(int dx) {
		// Wraps at the image width. With width 1024, scrollX 1000 and dx 40, the result is 16.
		scrollX = (scrollX + dx) % image.getWidth();
	}

	public void scroll(float dy) {
		scrollY = MathUtils.clamp(scrollY + dy, 0, image.getHeight() - ScreenConfig.screenHeight);
	}

	public void scrollToPercent(int percent) {
		scrollY = GameFlow.fromPercent(image.getHeight() - ScreenConfig.screenHeight, percent);
	}

	public void draw(Canvas g) {
		// With scrollX 16 and width 1024, the copies start at x -16, 1008 and so on, until they
		// pass ScreenConfig.screenWidth.
		for (int x = -scrollX; x < ScreenConfig.screenWidth; x += image.getWidth()) {
			GameBitmap.drawAt(g, image, x, -scrollY);
		}
	}

	public void release() {
		image = null;
	}
}
