/*
 * Loads one single-frame decoration image per tile id into a static array named after that id, so
 * drawing code can read the field for an id once load has run for it. The image path is built from
 * the id itself. Fields stay null until their id is loaded, and loading the same id again replaces
 * the array.
 */
package com.taltavik.screens;

import com.taltavik.platform.GameBitmap;

/**
 * One frame set per decoration tile id, loaded for the ids the level's map holds.
 */
public class DecorationImages
{
	public static GameBitmap[] decoration435, decoration436, decoration437, decoration438, decoration439, decoration440,
			decoration441, decoration442, decoration443, decoration444, decoration445, decoration446, decoration449,
			decoration450, decoration451, decoration452, decoration453, decoration454, decoration455, decoration456,
			decoration457, decoration459, decoration460;

	public static void load(int id)
	{
		GameBitmap[] frames = { new GameBitmap("/Images/Decorations/" + id + ".png") };
		// Ids without a case, such as 447, 448 or 458, still build a bitmap on the line above but
		// store it nowhere.
		switch (id)
		{
		case 435: decoration435 = frames; break;
		case 436: decoration436 = frames; break;
		case 437: decoration437 = frames; break;
		case 438: decoration438 = frames; break;
		case 439: decoration439 = frames; break;
		case 440: decoration440 = frames; break;
		case 441: decoration441 = frames; break;
		case 442: decoration442 = frames; break;
		case 443: decoration443 = frames; break;
		case 444: decoration444 = frames; break;
		case 445: decoration445 = frames; break;
		case 446: decoration446 = frames; break;
		case 449: decoration449 = frames; break;
		case 450: decoration450 = frames; break;
		case 451: decoration451 = frames; break;
		case 452: decoration452 = frames; break;
		case 453: decoration453 = frames; break;
		case 454: decoration454 = frames; break;
		case 455: decoration455 = frames; break;
		case 456: decoration456 = frames; break;
		case 457: decoration457 = frames; break;
		case 459: decoration459 = frames; break;
		case 460: decoration460 = frames; break;
		}
	}
}
