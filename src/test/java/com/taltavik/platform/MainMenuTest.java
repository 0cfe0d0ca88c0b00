/*
 * Drives the main menu by tapping screen coordinates. The social button and the entries of the
 * "more" set each start an outside intent, which is recorded in host.intents and checked by count
 * and action. Credits, help and scores open their screens, and back returns to the menu each time.
 * Menu music follows the activity's pause and resume and the sound toggle, and the quit prompt
 * finishes the activity only on Yes.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltavik.screens.AboutView;
import com.taltavik.screens.GameFlow;
import com.taltavik.screens.HelpView;
import com.taltavik.screens.HighScoreScreen;
import com.taltavik.screens.MainMenuScreen;

import org.junit.Test;

public class MainMenuTest extends GameSession {
	/**
	 * Gives the action and data of the newest intent the game started, as one string to compare
	 * with an expected link.
	 */
	private String lastIntent() {
		Intent intent = host.intents.get(host.intents.size() - 1);
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void moreSetOpensCreditsFeedbackAndMoreGames() throws Exception {
		launchToMenu();
		tap(50, 410);
		steps(2);
		assertEquals("android.intent.action.VIEW https://www.facebook.com/examplestudio", lastIntent());
		// This tap opens the "more" set, and the 80 steps let its opening frames finish before the
		// taps near x 650 land on its entries.
		tap(645, 423);
		steps(80);
		tap(650, 368);
		// Waiting for the count to reach 2, then 3, checks the intents by order: social first,
		// then more games, then feedback.
		until("more games", () -> host.intents.size() == 2, 100);
		assertTrue(lastIntent(), lastIntent().startsWith("android.intent.action.VIEW https://play.google.com/store/apps/developer"));
		tap(655, 316);
		until("feedback", () -> host.intents.size() == 3, 100);
		assertEquals(Intent.ACTION_SEND, host.intents.get(2).getAction());
		tap(660, 263);
		until("credits", () -> screen() instanceof AboutView, 100);
		host.command("back", "");
		until("back to the menu", () -> screen() instanceof MainMenuScreen, 100);
	}

	@Test
	public void playSetTogglesSoundAndMainSetOpensHelpScoresAndQuits() throws Exception {
		launchToMenu();
		assertTrue(GameFlow.menuMusic.player.isPlaying());
		// The music starts at full volume, read from the left channel.
		assertEquals("full volume", 1f, shadowOf(GameFlow.menuMusic.player).getLeftVolume(), 0f);
		host.command("pause", "");
		assertFalse("paused with the activity", GameFlow.menuMusic.player.isPlaying());
		host.command("resume", "");
		assertTrue("playing again", GameFlow.menuMusic.player.isPlaying());
		tap(650, 262);
		steps(80);
		// The same button toggles sound: the first tap turns it off and stops the music, the
		// second turns it back on.
		tap(650, 368);
		assertFalse(GameFlow.soundEnabled);
		assertFalse(GameFlow.menuMusic.player.isPlaying());
		tap(650, 368);
		assertTrue(GameFlow.soundEnabled);
		tap(645, 423);
		steps(80);
		tap(650, 368);
		until("help", () -> screen() instanceof HelpView, 100);
		host.command("back", "");
		until("menu", () -> screen() instanceof MainMenuScreen, 100);
		// After returning from each screen, the menu gets some frames before the next tap.
		steps(90);
		tap(655, 316);
		until("scores", () -> screen() instanceof HighScoreScreen, 100);
		host.command("back", "");
		until("menu", () -> screen() instanceof MainMenuScreen, 100);
		steps(60);
		// Back on the menu opens the quit prompt; No leaves the activity running.
		host.command("back", "");
		steps(10);
		host.command("answer", "No");
		steps(10);
		assertFalse(host.game.get().isFinishing());
		// The corner tap opens the prompt again, this time to answer Yes.
		tap(750, 20);
		steps(10);
		host.command("answer", "Yes");
		until("quit", () -> host.game.get().isFinishing(), 30);
	}
}
