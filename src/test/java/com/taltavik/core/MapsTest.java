/*
 * Loads every level map from 0 to 110, checks that its file size matches the level's width and
 * height, that the tiles the assertion messages name are present, and that findTile(-1) returns
 * null once the view is scrolled by the map's full pixel width. It then checks level 0's ground
 * past column 2981 and that each Tile height table has 64 entries.
 */
package com.taltavik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.GameSession;
import com.taltavik.screens.LevelInfo;
import com.taltavik.screens.Tile;

import org.junit.Test;

import java.io.InputStream;

public class MapsTest extends GameSession {
	@Test
	public void everyLevelsMapHasItsSizeASpawnStarsAndAFinish() throws Exception {
		host.launch();
		for (int level = 0; level <= 110; level++) {
			LevelInfo.setLevel(level);
			int commas = 0;
			try (InputStream in = GameMIDlet.instance.getAssets().open("Maps/newlevel" + level + ".dat")) {
				// The comma count equals width times height only if every value, the last one
				// included, is followed by a comma.
				for (int c; (c = in.read()) != -1; ) if (c == ',') commas++;
			}
			assertEquals("values in level " + level, LevelInfo.mapWidth * LevelInfo.mapHeight, commas);
			TileMap map = new TileMap(null, LevelInfo.mapWidth, LevelInfo.mapHeight);
			map.loadMap("/Maps/newlevel" + level + ".dat");
			assertNotNull("spawn of level " + level, map.findTileFirst(433));
			assertTrue("stars of level " + level, map.countTiles(448) > 0);
			if (level > 0) assertNotNull("finish of level " + level, map.findTileFirst(434));
			map.scroll(map.pixelWidth, 0);
			assertNull("the view's search ends at the last column", map.findTile(-1));
		}
		// survival wraps back from column 2981: ground goes on past it
		LevelInfo.setLevel(0);
		TileMap survival = new TileMap(null, LevelInfo.mapWidth, LevelInfo.mapHeight);
		survival.loadMap("/Maps/newlevel0.dat");
		assertEquals(2, survival.tiles[20][2990]);
		Tile.initTables();
		for (byte[] heights : Tile.tileMapData) assertEquals("a height per pixel column", 64, heights.length);
	}
}
