package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.taltavik.core.GameState;
import com.taltavik.core.Message;
import com.taltavik.core.TileMap;
import com.taltavik.screens.GameFlow;
import com.taltavik.screens.HighScoreScreen;
import com.taltavik.screens.LevelInfo;
import com.taltavik.screens.LevelScreen;
import com.taltavik.screens.MainMenuScreen;
import com.taltavik.screens.Player;
import com.taltavik.stubs.AdServer;
import com.taltavik.stubs.ReportServer;
import com.taltavik.stubs.ScoreServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Survival mode from the play set, its result panel, and the global high scores.
 */
public class SurvivalTest extends GameSession {
	/**
	 * An identity set counts each message object once, however many frames it stays queued, even
	 * when two messages share a text.
	 */
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The floating texts the run popped, in order. */
	private final List<String> popped = new ArrayList<>();
	/**
	 * jumpedAt starts at -100, so the first box seen is already far enough past it to jump.
	 */
	private int jumpedAt = -100, stunts;

	@Test
	public void survivalScoresWithMomentumPopsPointsAndWrapsTheMap() throws Exception {
		LevelScreen level = survival("Ann", 20);
		assertEquals(0, LevelInfo.level);
		assertEquals(3000, TileMap.mapWidth);
		steps(30);
		assertEquals(0f, LevelInfo.score, 0f);
		// The stored top score of 20 is on screen before play starts.
		assertTrue(shown().contains("HI-Score: 20"));
		// This is the same push tap that play uses.
		tap(730, 380);
		play(true, () -> LevelInfo.score > 5 && level.player.momentum > 0, 300);
		float before = LevelInfo.score;
		steps(5);
		assertTrue("grows while moving", LevelInfo.score > before);
		play(true, () -> LevelInfo.trophiesCollected > 0 && stunts > 0 && LevelInfo.score > 30, 900);
		assertTrue(shown().contains("HI-Score: " + (int) LevelInfo.score));
		// Passing the stored 20 pops HighScore exactly once.
		assertEquals(1, Collections.frequency(popped, "HighScore"));
		// Stars and stunts each pop +10, and trophies pop +100.
		assertEquals(LevelInfo.starsCollected + stunts, Collections.frequency(popped, "+10"));
		assertEquals(LevelInfo.trophiesCollected, Collections.frequency(popped, "+100"));
		int visited = 0;
		// Columns 0..699 of row 19 must hold marks from this run before the wrap clears them.
		for (int col = 0; col < 700; col++) visited += TileMap.visited[19][col] ? 1 : 0;
		assertTrue(visited > 0);
		// the camera is put just before the wrap column; the run goes on from there
		level.tileMap.scrollX = 2979 * TileMap.tileSize;
		play(true, () -> level.tileMap.scrollX < 2979 * TileMap.tileSize, 60);
		int column = level.tileMap.scrollX / TileMap.tileSize;
		// The wrap lands on one of two columns, 757 or 1493.
		assertTrue("wrapped to " + column, column == 757 || column == 1493);
		for (int col = 0; col < 700; col++) assertFalse(TileMap.visited[19][col]);
		List<Object> objectsBefore = new ArrayList<>();
		for (int i = 0; i < GameState.objects.size(); i++) objectsBefore.add(GameState.objects.get(i));
		// Play continues until the last object in the list is one that was not there before the
		// wrap.
		play(true, () -> GameState.objects.size() > 0 && !objectsBefore.contains(GameState.objects.get(GameState.objects.size() - 1)), 200);
	}

	@Test
	public void fallEndsTheRunAndTheResultPanelSavesTheScoreAndTheName() throws Exception {
		// Neither a name nor a score is stored.
		survival(null, 0);
		int score = fall();
		assertFalse("no stored top score", popped.contains("HighScore"));
		assertEquals("" + score, PreferencesStore.loadPreference("topScore"));
		assertTrue(asking());
		// The name is cut to 8 characters, so "Alexandria" gives "Alexandr".
		host.command("text", "Alexandria");
		steps(40);
		assertEquals("Alexandr", PreferencesStore.loadPreference("userName"));
		assertTrue(shown().containsAll(List.of("Alexandr", "" + score)));
		// This taps the panel's change-name button.
		tap(400, 250);
		until("change name asks", this::asking, 20);
		host.command("text", "Bob");
		steps(2);
		assertEquals("Bob", PreferencesStore.loadPreference("userName"));
		tap(510, 318);
		steps(2);
		String page = host.intents.get(host.intents.size() - 1).getDataString();
		// The share tap opens a feed page whose query carries the score as value.
		assertTrue(page, page.startsWith("http://www.studio-games.example/fbPost/score_feed.php?") && page.contains("&value=" + score + "&"));
		tap(510, 382);
		until("main menu", () -> screen() instanceof MainMenuScreen, 300);
	}

	@Test
	public void blankOrUnchangedNamesChangeNothingAndNextPlaysAgain() throws Exception {
		// Records where the run starts, so play-again can be checked to start at the same place.
		int start = survival("player", 20).tileMap.scrollX;
		int score = fall();
		assertEquals(1, Collections.frequency(popped, "HighScore"));
		// An empty name keeps the stored "player", and "PLAYER" differs only by case, so it
		// changes nothing either.
		host.command("text", "");
		steps(10);
		tap(400, 250);
		until("change name asks", this::asking, 20);
		host.command("text", "PLAYER");
		steps(10);
		assertEquals("player", PreferencesStore.loadPreference("userName"));
		assertEquals("player", GameFlow.userName);
		tap(290, 382);
		// 400 is the state that startSurvival waits for before handing over play.
		until("playing again", () -> LevelScreen.instance.screenState == 400, 100);
		assertEquals(start, LevelScreen.instance.tileMap.scrollX);
		// The new run has started over, so its score is below the finished run's.
		assertTrue(LevelInfo.score < score);
		tap(730, 380);
		// Passing the last score pops HighScore a second time.
		play(true, () -> LevelInfo.score > score + 1 && Collections.frequency(popped, "HighScore") == 2, 600);
		assertEquals("the new top score is passed", 2, Collections.frequency(popped, "HighScore"));
	}

	@Test
	public void scoresFromTheMenuAndTheResultPanelPostAndListTheTopScores() throws Exception {
		// A name with "&" checks that it reaches the server unchanged.
		prefs("Tom&Jen", 905);
		host.launch();
		// Twenty entries from 1000 down in steps of 10 place 905 eleventh, between 910 and 900.
		for (int i = 0; i < 20; i++) {
			Start.scoreServer.scores.put("id" + i, 1000 - 10 * i);
			Start.scoreServer.names.put("id" + i, "n" + i);
		}
		launchToMenu();
		tap(650, 315);
		until("scores listed", () -> shown().contains("Your rank: 11"), 300);
		String uuid = PreferencesStore.loadPreference("UUID");
		assertEquals(905, (int) Start.scoreServer.scores.get(uuid));
		assertEquals("Tom&Jen", Start.scoreServer.names.get(uuid));
		List<String> rows = shown();
		// The screen lists the top ten, the player at 11 and the entries after, with n13 at 870
		// moved down to 15th.
		assertTrue(rows.containsAll(List.of("1.", "n0", "1000", "10.", "n9", "910", "11.", "Tom&Jen", "905", "15.", "n13", "870")));
		tap(30, 460);
		until("main menu", () -> screen() instanceof MainMenuScreen, 300);
		steps(90);
		startSurvival();
		fall();
		tap(290, 318);
		until("scores from the result panel", () -> screen() instanceof HighScoreScreen && shown().contains("Your rank: 11"), 300);
	}

	@Test
	public void unreachableServerOffersRetryAndBack() throws Exception {
		launchToMenu();
		// Stopping all three servers makes the scores request fail; only the score server is back
		// before the retry.
		Start.adServer.stop();
		Start.reportServer.stop();
		Start.scoreServer.stop();
		try {
			tap(650, 315);
			until("failure", () -> shown().contains("Connection to server failed. Retry?"), 300);
			Start.scoreServer = ScoreServer.start(80);
			tap(780, 460);
			until("retried", () -> shown().contains("Your rank: 1"), 300);
			// After the retry the server holds exactly one score, stored under this install's
			// UUID.
			assertEquals(PreferencesStore.loadPreference("UUID"), Start.scoreServer.scores.keySet().iterator().next());
			host.command("back", "");
			until("main menu", () -> screen() instanceof MainMenuScreen, 300);
		} finally {
			String ads = "src/test/resources/ads/";
			Start.adServer = AdServer.start(80, new String(Files.readAllBytes(Paths.get(ads + "config.json"))), new String(Files.readAllBytes(Paths.get(ads + "ad.json"))), Files.readAllBytes(Paths.get(ads + "ad.png")));
			Start.reportServer = ReportServer.start(80);
		}
	}

	private static void prefs(String name, int topScore) {
		// With a null name nothing is saved, and the preferences stay as the session set them.
		if (name != null) {
			saved("userName", name);
			saved("topScore", "" + topScore);
		}
	}

	/** Launches with the given stored name and top score (none when null) into a survival run. */
	private LevelScreen survival(String name, int topScore) throws Exception {
		prefs(name, topScore);
		launchToMenu();
		return startSurvival();
	}

	/** From the main menu through Play and Survival, past the ad, until the player can start. */
	private LevelScreen startSurvival() throws Exception {
		tap(650, 262);
		steps(80);
		tap(650, 315);
		// For up to 1500 frames, every 20th frame on a level screen taps the centre to get past
		// whatever comes before play.
		for (int i = 0; i < 1500 && !(screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400); i++) {
			if (i % 20 == 0 && screen() instanceof LevelScreen) tap(400, 240);
			frame();
		}
		// The survival button leaves gameMode at 602.
		assertEquals(602, LevelScreen.gameMode);
		assertEquals(400, LevelScreen.instance.screenState);
		return LevelScreen.instance;
	}

	/** Pushes on into the first grind box, and steps until the player has fallen and the result panel has opened. */
	private int fall() throws Exception {
		// Plays without jumps until state 402, which the fall reaches.
		play(false, () -> LevelScreen.instance.screenState == 402, 900);
		int score = (int) LevelInfo.score;
		assertTrue(shown().contains("" + score));
		// With the name "player" the panel asks for a new one, so the test waits for that prompt;
		// with other names it only steps 60 frames.
		if ("player".equals(GameFlow.userName)) until("name asked", this::asking, 100);
		else steps(60);
		return score;
	}

	/**
	 * Plays until the condition holds: pushes while momentum is below 12 and, when asked, jumps the
	 * grind boxes ahead with a stunt in the air.
	 */
	private void play(boolean jump, BooleanSupplier done, int frames) throws Exception {
		for (int f = 0; f < frames && !done.getAsBoolean(); f++) {
			LevelScreen level = LevelScreen.instance;
			if (level.screenState == 400) {
				Player p = level.player;
				// A jump needs a box ahead and more than 40 frames since the last jump; exactly 12
				// frames later a second tap, which leaves jumpedAt unchanged, makes the stunt in
				// the air.
				if (jump && (f - jumpedAt == 12 || f - jumpedAt > 40 && boxAhead(p))) {
					if (f - jumpedAt > 40) jumpedAt = f;
					int count = popped.size();
					tap(60, 380);
					// A pop right after the air tap counts as a stunt.
					scan();
					if (popped.size() > count) stunts++;
				} else if (f % 15 == 0 && p.momentum < 12) {
					tap(730, 380);
				}
			}
			frame();
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** One frame, closing an ad the game shows, noting the floating texts that appeared. */
	private void frame() throws Exception {
		// Any ad over the game is closed with back before the frame runs.
		if (host.ad != null) host.command("back", "");
		host.step();
		scan();
	}

	private void scan() {
		// There is nothing to scan until a level has built its queue.
		if (GameState.messageQueue == null || GameState.messageQueue.messages == null) return;
		for (int i = 0; i < GameState.messageQueue.messages.size(); i++) {
			Message m = (Message) GameState.messageQueue.messages.get(i);
			if (seen.add(m)) popped.add(m.text);
		}
	}

	private boolean asking() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The panel is asking while a dialog is showing and inputReady is still false.
		return dialog != null && dialog.isShowing() && !GameMIDlet.instance.inputReady;
	}

	/** The texts the current screen draws. */
	private static List<String> shown() {
		List<String> texts = new ArrayList<>();
		// The canvas records drawText calls instead of drawing, so the texts come out in draw
		// order; the screen's draw is called with 0.
		screen().draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		}, 0);
		return texts;
	}
}
