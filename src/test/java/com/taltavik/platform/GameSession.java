package com.taltavik.platform;

import static org.junit.Assert.assertTrue;

import com.taltavik.core.GameScreen;
import com.taltavik.core.ScreenConfig;
import com.taltavik.screens.LevelScreen;
import com.taltavik.screens.MainMenuScreen;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/**
 * The game launched by the start, with the inputs the tests give it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameSession {
	protected final Start host = new Start();

	@After
	public void stopBackgroundLoop() {
		if (GameMIDlet.instance != null && GameMIDlet.instance.gameView != null) GameMIDlet.instance.gameView.backgroundRunning = false;
	}

	protected void steps(int frames) throws Exception {
		for (int i = 0; i < frames; i++) host.step();
	}

	/**
	 * Steps until the condition holds; fails after the given frames.
	 */
	protected void until(String what, BooleanSupplier condition, int frames) throws Exception {
		for (int i = 0; i < frames && !condition.getAsBoolean(); i++) host.step();
		assertTrue(what, condition.getAsBoolean());
	}

	protected void tap(int x, int y) throws Exception {
		host.command("tap", x + " " + y);
	}

	protected static GameScreen screen() {
		return ScreenConfig.currentScreen;
	}

	/**
	 * Launches the game, unless it runs, and waits for the main menu's buttons to settle.
	 */
	protected void launchToMenu() throws Exception {
		if (host.game == null) host.launch();
		until("main menu", () -> screen() instanceof MainMenuScreen, 1500);
		steps(90);
	}

	/**
	 * From the main menu through Play, Story and the level select into a level, past the ad the
	 * start's ad server serves, until the player can start.
	 */
	protected LevelScreen startLevel(int blockX, int blockY) throws Exception {
		tap(650, 262);
		steps(80);
		tap(650, 262);
		until("level select", () -> screen() instanceof com.taltavik.screens.LevelSelectView, 300);
		steps(10);
		tap(blockX, blockY);
		for (int i = 0; i < 2000 && !(screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400); i++) {
			if (host.ad != null) host.command("back", "");
			if (i % 20 == 0 && screen() instanceof LevelScreen) tap(400, 240);
			host.step();
		}
		assertTrue("playing", screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400);
		return LevelScreen.instance;
	}
}
