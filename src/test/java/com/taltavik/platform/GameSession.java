/*
 * Base class for Robolectric tests that drive the game through a Start host on an 800 by 480
 * landscape configuration; subclasses use its helpers to step frames, tap points, wait on
 * conditions and walk through the menus. Every helper moves the game only through host.step or
 * host.command, so one test thread drives everything in order. The @After method clears the
 * current screen and stops the game view's background loop so the next test does not inherit them.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertTrue;

import com.taltavik.core.GameObject;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameState;
import com.taltavik.core.ScreenConfig;
import com.taltavik.core.TileMap;
import com.taltavik.screens.LevelScreen;
import com.taltavik.screens.MainMenuScreen;

import android.content.Context;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	/**
	 * A fresh Start per test, since JUnit creates a new instance for each test method.
	 */
	protected final Start host = new Start();

	@After
	public void stopBackgroundLoop() {
		ScreenConfig.currentScreen = null;
		if (GameMIDlet.instance != null && GameMIDlet.instance.gameView != null) GameMIDlet.instance.gameView.backgroundRunning = false;
	}

	protected void steps(int frames) throws Exception {
		for (int i = 0; i < frames; i++) host.step();
	}

	/**
	 * Steps until the condition holds; fails after the given frames.
	 */
	protected void until(String what, BooleanSupplier condition, int frames) throws Exception {
		// The condition is checked before every step and once more for the assertion, so a
		// condition that already holds costs no frames.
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
	 * Stores a preference before the game launches, as an earlier run would have.
	 */
	protected static void saved(String key, String value) {
		// commit writes synchronously, so the value is in GameMIDlet's preference file before the
		// game launches and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(GameMIDlet.class.getName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * From the main menu through Play and Story to the level select.
	 */
	protected void toLevelSelect() throws Exception {
		// The same point is tapped twice, 80 frames apart, so it must hold the Play button first
		// and the Story button after the transition.
		tap(650, 262);
		steps(80);
		tap(650, 262);
		until("level select", () -> screen() instanceof com.taltavik.screens.LevelSelectView, 300);
		steps(10);
	}

	/**
	 * From the main menu through the level select into a level, past the ad the start's ad server
	 * serves, until the player can start.
	 */
	protected LevelScreen startLevel(int blockX, int blockY) throws Exception {
		toLevelSelect();
		tap(blockX, blockY);
		for (int i = 0; i < 2000 && !(screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400); i++) {
			// Any ad that shows is closed with back instead of being waited out.
			if (host.ad != null) host.command("back", "");
			if (i % 20 == 0 && screen() instanceof LevelScreen) tap(400, 240);
			host.step();
		}
		assertTrue("playing", screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400);
		return LevelScreen.instance;
	}

	/**
	 * Plays as a player would until the condition holds: pushes while slow, jumps the grind
	 * boxes when asked to, and closes the ads that show.
	 */
	protected void ride(String what, boolean jumpBoxes, BooleanSupplier condition, int frames) throws Exception {
		for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
			LevelScreen level = LevelScreen.instance;
			if (host.ad != null) host.command("back", "");
			else if (screen() == level && level.screenState == 400 && level.player != null) {
				// Jumps with a tap at 60, 380 when boxAhead says so; otherwise every 20 frames it
				// pushes with a tap at 730, 380 while momentum is under 12.
				if (jumpBoxes && boxAhead(level.player)) tap(60, 380);
				else if (i % 20 == 0 && level.player.momentum < 12) tap(730, 380);
			}
			host.step();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * Rides on until no ad has shown for the given frames.
	 */
	protected void settle(int frames) throws Exception {
		int[] quiet = { 0 };
		// quiet is an array so the lambda can change it; it grows only on checks with no ad
		// showing and is not reset when an ad appears, all within 1000 frames.
		ride("settled", true, () -> host.ad == null && ++quiet[0] > frames, 1000);
	}

	protected static boolean boxAhead(com.taltavik.screens.Player player) {
		for (int i = 0; i < GameState.objects.size(); i++) {
			GameObject object = (GameObject) GameState.objects.get(i);
			// gap is the distance from the player's right edge to the left edge of an object of
			// type 307; every other type gives -1, which never matches.
			float gap = object.type == 307 ? object.collision.left - player.collision.right : -1;
			// The window grows with momentum: at momentum 5, a gap between 20 and 100 px counts as
			// a box ahead.
			if (gap > 20 && gap < 60 + 8 * player.momentum) return true;
		}
		return false;
	}

	/**
	 * Moves the camera to about a screen before the finish, as far as the map's own scrolling
	 * goes.
	 */
	protected void skipToFinish() {
		TileMap map = LevelScreen.instance.tileMap;
		// Scrolls by the difference between the target and the current scrollX, so the view lands
		// at the finish's x minus 1000; e.g. a finish at 5000 with scrollX 200 scrolls by 3800.
		map.scroll(map.findTileFirst(434).x - 1000 - map.scrollX, 0);
	}
}
