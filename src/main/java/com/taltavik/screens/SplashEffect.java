/*
 * Only Splash.update lowers splashActive among these files, so a spawn succeeds only after the
 * previous splash has seen the player leave its states, a reset or the screen edge; splashing is
 * raised here and never lowered here.
 */
package com.taltavik.screens;

import com.taltavik.core.GameState;

/**
 * The sparks under the board where it lands on a rail or slope: one Splash at a time, made while
 * GameState.splashActive is down; a new one replaces the last.
 */
public class SplashEffect {
	private Splash current;

	public void spawn(float x, float y, LevelScreen level, int state, float angle) {
		if (!GameState.splashActive) {
			GameState.objects.remove(current);
			current = new Splash(x, y, level, state, angle);
			GameState.objects.add(current);
			GameState.splashActive = true;
			GameState.splashing = true;
		}
	}
}
