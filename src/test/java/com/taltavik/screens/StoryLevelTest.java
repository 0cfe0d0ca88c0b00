/*
 * Plays story levels through the running game and checks them from outside: movement and HUD, the
 * ground under a ramp, death and respawn, game over, finishing, the pause menu, the last level,
 * and how captureLevelState merges a run into progress. Progress is preferences s0, s1 and on, one
 * digit per level, so level 19 is the tenth character of s1. The tests treat screenState 400 as
 * playing, 401 paused, 403 complete, 404 before start, 405 controls, 406 game over and 408 final.
 */
package com.taltavik.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.taltavik.core.GameState;
import com.taltavik.core.Message;
import com.taltavik.core.Point;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameSession;
import com.taltavik.platform.PreferencesStore;

import org.junit.Test;

import java.lang.reflect.Method;

public class StoryLevelTest extends GameSession {
	/**
	 * Compares one pixel, the image's centre, with the screen pixel at that offset: a 40×40 icon
	 * drawn at (700,20) is checked at (720,40).
	 */
	private static void assertShows(Bitmap screen, com.taltavik.platform.GameBitmap image, Point at) {
		int x = image.getWidth() / 2, y = image.getHeight() / 2;
		assertEquals(image.bitmap.getPixel(x, y), screen.getPixel((int) at.x + x, (int) at.y + y));
	}

	@Test
	public void levelLoadsThenPushJumpStuntStarsAndHud() throws Exception {
		launchToMenu();
		LevelScreen level = startLevel(124, 156);
		assertEquals("GO!!", ((Message) GameState.messageQueue.messages.get(0)).text);
		Player player = level.player;
		ride("pushes off", false, () -> player.momentum == 6, 100);
		ride("stars picked up", false, () -> LevelInfo.starsCollected > 0 && player.animation.state == 0, 600);
		assertTrue(level.tileMap.scrollX > 500);
		// One step after the tap the y velocity is negative, upward on the screen; a second tap
		// ten steps later, still airborne, starts a stunt.
		tap(60, 380);
		steps(1);
		assertTrue("jumps", player.velocity.y < 0);
		steps(10);
		tap(60, 380);
		assertTrue("stunt in the air", player.isStuntState(player.animation.state));
		steps(2);
		Bitmap screen = host.screen();
		assertShows(screen, Assets.livesIconImage, Assets.livesIconPos);
		assertShows(screen, Assets.starIconImage, Assets.starIconPos);
		assertShows(screen, Assets.trophyIconImage, Assets.trophyIconPos);
		// below a sensor ramp's flat column with no slope tile under it, the ground is the ramp's bottom
		TileMap map = level.tileMap;
		// With scrollX 1000, scrollY 0 and a tile size of 50, col is 23 and row 2, three columns
		// right and two rows down of the top-left visible tile.
		int col = map.scrollX / TileMap.tileSize + 3, row = map.scrollY / TileMap.tileSize + 2;
		map.tiles[row][col] = 188;
		map.tiles[row + 1][col] = 0;
		// Screen coordinates: with the numbers above x is 24*50-1-1000 = 199, the tile's last
		// column, and bottom is 3*50 = 150, its lower edge.
		float x = (col + 1) * TileMap.tileSize - 1 - map.scrollX, bottom = (row + 1) * TileMap.tileSize - map.scrollY;
		player.tileAhead = map.getTileAtPosition(x, bottom - 10);
		player.position.y = bottom + 100;
		// Reached by reflection, so renaming findGroundAt or changing its float parameters fails
		// with NoSuchMethodException.
		Method findGround = Player.class.getDeclaredMethod("findGroundAt", float.class, float.class);
		findGround.setAccessible(true);
		assertEquals(bottom, ((Point) findGround.invoke(player, x, bottom - 10)).y, 0);
	}

	@Test
	public void deathRespawnsAtTheCheckpointAndTheLastLifeEndsTheGame() throws Exception {
		launchToMenu();
		LevelScreen level = startLevel(124, 156);
		ride("past the checkpoint", true, () -> level.savedScrollX > 5000, 2000);
		assertEquals("static scenery does not hurt", 6, LevelInfo.lives);
		assertTrue("a spring bounced the player up to a trophy", LevelInfo.trophiesCollected > 0);
		ride("dies at a box", false, () -> LevelInfo.lives == 5, 1000);
		// Respawn shows as the animation leaving state 1 with the map scrolled back exactly to
		// savedScrollX.
		until("respawned", () -> level.player.animation.state != 1 && level.tileMap.scrollX == level.savedScrollX, 300);
		LevelInfo.lives = 1;
		ride("game over", false, () -> level.screenState == 406, 1000);
		settle(60);
		tap(280, 368);
		until("replay", () -> level.screenState == 400, 100);
		assertEquals(6, LevelInfo.lives);
		LevelInfo.lives = 1;
		ride("game over", false, () -> level.screenState == 406, 1000);
		settle(60);
		tap(520, 368);
		ride("menu", false, () -> screen() instanceof MainMenuScreen, 300);
	}

	@Test
	public void finishSavesStarsAndUnlocksTwoLevelsThenReplayNextAndMenu() throws Exception {
		launchToMenu();
		LevelScreen level = startLevel(124, 156);
		ride("level complete", true, () -> level.screenState == 403, 3000);
		ride("stars saved", true, () -> PreferencesStore.loadPreference("s0").charAt(2) == '4', 300);
		settle(60);
		String progress = PreferencesStore.loadPreference("s0");
		// Level 1's digit depends on this run's stars, so 1, 2, 3 or 5 (no star) passes; levels 2
		// and 3 must both read 4, opened.
		assertTrue(progress, "1235".indexOf(progress.charAt(1)) >= 0);
		assertEquals("44", progress.substring(2, 4));
		tap(190, 368);
		until("replay", () -> level.screenState == 400, 100);
		skipToFinish();
		ride("level complete again", true, () -> level.screenState == 403, 1000);
		settle(60);
		tap(400, 368);
		until("next level", () -> LevelInfo.level == 2 && level.screenState == 404, 100);
		// While in 404 each check taps the centre, until play begins.
		ride("next level starts", true, () -> {
			if (level.screenState == 404) tapQuietly(400, 240);
			return level.screenState == 400;
		}, 1000);
		skipToFinish();
		ride("next level complete", true, () -> level.screenState == 403, 1000);
		settle(60);
		tap(610, 368);
		ride("menu", false, () -> screen() instanceof MainMenuScreen, 300);
	}

	private void tapQuietly(int x, int y) {
		try {
			tap(x, y);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void pauseMenuResumesRestartsAndSavesMovedControls() throws Exception {
		launchToMenu();
		LevelScreen level = startLevel(124, 156);
		ride("running", false, () -> level.tileMap.scrollX > 800, 400);
		// (766,34) pauses; the menu items then sit at y 178 resume, 242 restart, 306 menu and 370
		// controls.
		tap(766, 34);
		until("paused", () -> level.screenState == 401, 10);
		steps(40);
		tap(400, 178);
		until("resumed", () -> level.screenState == 400, 100);
		tap(766, 34);
		steps(40);
		tap(400, 242);
		until("restarted", () -> level.screenState == 400 && level.tileMap.scrollX < 100, 100);
		tap(766, 34);
		steps(40);
		tap(400, 370);
		until("controls", () -> level.screenState == 405, 100);
		host.command("drag", "732 384 600 100");
		assertEquals(552, Assets.rightArrowPos.x, 0);
		tap(400, 240);
		until("saved", () -> "552.0,52.0".equals(PreferencesStore.loadPreference("RightArrowPoints")), 30);
		until("pause menu", () -> level.screenState == 401, 10);
		steps(40);
		tap(400, 306);
		ride("menu", false, () -> screen() instanceof MainMenuScreen, 300);
		steps(90);
		startLevel(124, 156);
		assertEquals(552, Assets.rightArrowPos.x, 0);
		assertEquals(52, Assets.rightArrowPos.y, 0);
	}

	@Test
	public void lastLevelEndsOnTheFinalScreen() throws Exception {
		saved("s11", "4");
		launchToMenu();
		toLevelSelect();
		// Seven next-page taps reach page 8, where (700,156) should start level 110, opened by
		// s11.
		for (int page = 1; page < 8; page++) {
			tap(730, 450);
			steps(30);
		}
		tap(700, 156);
		ride("level 110", true, () -> {
			if (screen() instanceof LevelScreen && LevelScreen.instance.screenState == 404) tapQuietly(400, 240);
			return screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400;
		}, 2000);
		assertEquals(110, LevelInfo.level);
		LevelScreen level = LevelScreen.instance;
		skipToFinish();
		ride("complete", true, () -> level.screenState == 403, 1000);
		settle(60);
		tap(400, 368);
		until("final screen", () -> level.screenState == 408, 100);
		tap(150, 384);
		until("credits", () -> screen() instanceof AboutView, 100);
	}

	@Test
	public void starsKeepTheBestRunAndUnlockTheNextTwoAcrossBlocks() throws Exception {
		launchToMenu();
		LevelScreen level = new LevelScreen();
		// builder holds one digit per level at the level's index, so levels 19 to 21 become 3, 0
		// and 2 before a starless run of level 19 is captured.
		LevelInfo.builder.replace(19, 22, "302");
		LevelInfo.level = 19;
		LevelInfo.totalStars = 10;
		LevelInfo.starsCollected = 0;
		LevelInfo.totalTrophies = 2;
		LevelInfo.trophiesCollected = 1;
		LevelInfo.lives = 6;
		level.captureLevelState();
		// Level 19 keeps its 3 over this run's none, level 20 goes from 0 to 4 and level 21 keeps
		// its 2.
		assertEquals("a better run stored before stays", "0000000003", PreferencesStore.loadPreference("s1"));
		assertEquals("the next two open, in the next block too", "4200000000", PreferencesStore.loadPreference("s2"));
		// Level 109 goes from 4 to 5 and level 110, alone in s11, from 0 to 4.
		LevelInfo.builder.replace(109, 111, "40");
		LevelInfo.level = 109;
		LevelInfo.lives = 5;
		level.captureLevelState();
		assertEquals("no star is stored as 5", "5", PreferencesStore.loadPreference("s10").substring(9));
		assertEquals("4", PreferencesStore.loadPreference("s11"));
	}
}
