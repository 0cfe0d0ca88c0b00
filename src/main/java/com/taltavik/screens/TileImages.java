/*
 * Cuts square tiles from the tileset and skips ids outside 1 to 588, the 14 by 42 array size. For
 * example, id 16 is index 15: column 15 % 14 = 1, row 15 / 14 = 1, so its corner is at (size,
 * size).
 */
package com.taltavik.screens;

import com.taltavik.platform.GameBitmap;

/**
 * Tile id j draws tileImages[j - 1], cut from the 14-wide tileset; only the ids a map holds are
 * cut.
 */
public class TileImages
{
	public static GameBitmap[] tileImages;

	public static void load(int[] ids)
	{
		GameBitmap tileset = new GameBitmap("/Images/Tiles/tileset.png");
		int size = tileset.getWidth() / 14;
		tileImages = new GameBitmap[14 * 42];
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] > 0 && ids[i] <= tileImages.length)
			{
				tileImages[ids[i] - 1] = GameBitmap.subImage(tileset, (ids[i] - 1) % 14 * size, (ids[i] - 1) / 14 * size, size, size);
			}
		}
	}
}
