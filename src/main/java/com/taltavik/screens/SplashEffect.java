package com.taltavik.screens;

import com.taltavik.core.GameState;

/**
 * The sparks under the board where it lands on a rail or slope: one PowerUp at a time, made while
 * GameState.powerUpActive is down; a new one replaces the last.
 */
public class SplashEffect {
	private PowerUp current;

	public void spawn(float x, float y, LevelScreen level, int state, float angle) {
		if (!GameState.powerUpActive) {
			GameState.objects.remove(current);
			current = new PowerUp(x, y, level, state, angle);
			GameState.objects.add(current);
			GameState.powerUpActive = true;
			GameState.splashing = true;
		}
	}
}
