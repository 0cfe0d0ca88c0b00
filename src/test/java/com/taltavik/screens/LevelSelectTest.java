/*
 * Checks the level-select grid against saved progress: blocks take their lock flags and star
 * counts from the saved digits, arrows and drags page through the grid, a locked block ignores
 * taps and an open one plays an ad before its level.
 */
package com.taltavik.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.taltavik.platform.GameSession;

import org.junit.Test;

public class LevelSelectTest extends GameSession {
	@Test
	public void pagesShowSavedLocksAndStarsAndOpenLevelsStart() throws Exception {
		// levels 1..4: 0 (level 1 is always open), 5 (open, empty stars), 2 stars, locked
		saved("s0", " 0520000000");
		launchToMenu();
		toLevelSelect();
		LevelBlock[] blocks = ((LevelSelectView) screen()).tiles;
		assertFalse(blocks[0].isLocked);
		assertEquals(0, blocks[1].starCount);
		assertFalse(blocks[1].isLocked);
		assertEquals(2, blocks[2].starCount);
		assertTrue(blocks[3].isLocked);
		float firstX = blocks[0].position.x;

		tap(730, 450);
		// Paging shifts every block 800 pixels, so the first block's x tells the page: (730,450)
		// goes forward, a right-to-left drag forward again, the reverse drag and (60,450) back.
		until("next page", () -> blocks[0].position.x == firstX - 800, 60);
		host.command("drag", "700 240 100 240");
		until("swiped to page 3", () -> blocks[0].position.x == firstX - 1600, 60);
		host.command("drag", "100 240 700 240");
		until("swiped back", () -> blocks[0].position.x == firstX - 800, 60);
		tap(60, 450);
		until("back to page 1", () -> blocks[0].position.x == firstX, 60);

		tap((int) blocks[3].position.x + 40, (int) blocks[3].position.y + 40);
		steps(30);
		assertTrue("a locked level ignores taps", screen() instanceof LevelSelectView);
		tap((int) blocks[2].position.x + 40, (int) blocks[2].position.y + 40);
		until("the ad before the level", () -> host.ad != null, 300);
		host.command("back", "");
		until("level 3 opens", () -> screen() instanceof LevelScreen, 300);
		assertEquals(3, LevelInfo.level);
	}
}
