/*
 * Loads the skater's frame sets into static arrays that animation code reads by name. Every riding
 * pose shares one eight-frame strip cut from a single row, and both death poses share a four-frame
 * strip, so all these fields alias just two arrays.
 */
package com.taltavik.screens;

import com.taltavik.platform.GameBitmap;

/**
 * Frame sets of the skater. Every riding set uses the skater strip; dying and falling use the fall
 * strip.
 */
public class PlayerImages
{
	public static GameBitmap[] run, die, flap, trick1, trick2, trick3, trick4, trick5, trick6, jump, jumpAlt, land, start,
			railTrick1, railTrick2, railTrick3, railTrick4, slopeMinus45, slopePlus45, slopeMinus30, slopePlus30, deathFall;

	public static void load()
	{
		GameBitmap[] skater = GameBitmap.sliceGrid(new GameBitmap("/Images/Player/skater.png"), 0, 0, 8, 1);
		run = flap = trick1 = trick2 = trick3 = trick4 = trick5 = trick6 = jump = jumpAlt = land = start = skater;
		railTrick1 = railTrick2 = railTrick3 = railTrick4 = slopeMinus45 = slopePlus45 = slopeMinus30 = slopePlus30 = skater;
		die = deathFall = GameBitmap.sliceGrid(new GameBitmap("/Images/Player/fall.png"), 0, 0, 4, 1);
	}
}
