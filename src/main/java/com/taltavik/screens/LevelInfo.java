/*
 * Holds the game's shared level and run state in static fields, with lookup tables keyed by level
 * number. setLevel stores the level number and fills in the map size from a switch.
 * createBackground reads that same level field to choose an image path and builds a Background
 * tied to the given LevelScreen, so the level must be set before it is called. reset starts a
 * fresh run, and saveState and restoreState work as a pair that snapshots and puts back the
 * collected-pickup counters. Every member is static, so all callers read and write one shared
 * copy.
 */
package com.taltavik.screens;

import com.taltavik.core.Background;
import com.taltavik.platform.Log;

/**
 * Has no instance fields or instance methods, so it is used only through the class name, and a
 * value written by one caller is seen by all others.
 */
public class LevelInfo 
{
	// Level Info:
	// - level: level identifier
	// - mapWidth: width of current level's map
	// - mapHeight: height of current level's map
	// - lives: number of player lives
	public static int level, mapWidth, mapHeight, lives, totalStars, totalTrophies, trophiesCollected, starsCollected;
	
	/**
	 * Current score. It is zeroed by reset and by restoreState.
	 */
	public static float score;
	
	public static StringBuilder builder;
	
	/**
	 * reset sets this to false at the start of each run; no other method in this class writes it.
	 */
	public static boolean finished;
	
	/**
	 * Holds the score captured by the most recent saveState call; reset clears it together with
	 * score.
	 */
	private static float savedScore;
	/**
	 * Pickup counts captured by the most recent saveState. restoreState copies them back, and
	 * reset zeroes them so a new run cannot return to a checkpoint from an earlier run.
	 */
	private static int savedStarsCollected, savedTrophiesCollected;
	
	/**
	 * Maps the current level to an image path under Images/Backgrounds and wraps it in a
	 * Background bound to ls. It reads the static level field, not an argument, so setLevel (or a
	 * direct write to level) must come first. Several levels share one image: for example, levels
	 * 0, 2, 8 and 26 all use 10.png. Any level outside 0 to 110 logs a warning and returns null,
	 * so callers must handle a null background.
	 */
	public static Background createBackground(LevelScreen ls)
	{
		// Stays null unless a case matches, and the null check after the switch relies on this
		// starting value.
		String path = null;
		
		// num holds the file extension appended to every path below, so each case only has to name
		// the image number.
		String num = ".png";
		
		// Every case ends with break, so exactly one path is chosen and no case falls through into
		// default.
		switch(level)
		{
		case 0: path = "Images/Backgrounds/10" + num; break;
		
		case 1: path = "Images/Backgrounds/7" + num; break;
		case 2: path = "Images/Backgrounds/10" + num; break;
		case 3: path = "Images/Backgrounds/8" + num; break;
		case 4: path = "Images/Backgrounds/11" + num; break;
		case 5: path = "Images/Backgrounds/1" + num; break;
		case 6: path = "Images/Backgrounds/12" + num; break;
		case 7: path = "Images/Backgrounds/9" + num; break;
		case 8: path = "Images/Backgrounds/10" + num; break;
		case 9: path = "Images/Backgrounds/3" + num; break;
		case 10: path = "Images/Backgrounds/7" + num; break;
		case 11: path = "Images/Backgrounds/12" + num; break;
		case 12: path = "Images/Backgrounds/6" + num; break;
		case 13: path = "Images/Backgrounds/4" + num; break;
		case 14: path = "Images/Backgrounds/1" + num; break;
		case 15: path = "Images/Backgrounds/3" + num; break;
		
		case 16: path = "Images/Backgrounds/2" + num; break;
		case 17: path = "Images/Backgrounds/7" + num; break;
		case 18: path = "Images/Backgrounds/8" + num; break;
		case 19: path = "Images/Backgrounds/9" + num; break;
		case 20: path = "Images/Backgrounds/11" + num; break;
		case 21: path = "Images/Backgrounds/12" + num; break;
		case 22: path = "Images/Backgrounds/6" + num; break;
		case 23: path = "Images/Backgrounds/4" + num; break;
		case 24: path = "Images/Backgrounds/5" + num; break;
		case 25: path = "Images/Backgrounds/1" + num; break;
		case 26: path = "Images/Backgrounds/10" + num; break;
		case 27: path = "Images/Backgrounds/6" + num; break;
		case 28: path = "Images/Backgrounds/4" + num; break;
		case 29: path = "Images/Backgrounds/12" + num; break;
		case 30: path = "Images/Backgrounds/9" + num; break;
		case 31: path = "Images/Backgrounds/3" + num; break;

		case 32: path = "Images/Backgrounds/7" + num; break;
		case 33: path = "Images/Backgrounds/2" + num; break;
		case 34: path = "Images/Backgrounds/8" + num; break;
		case 35: path = "Images/Backgrounds/12" + num; break;
		case 36: path = "Images/Backgrounds/1" + num; break;
		case 37: path = "Images/Backgrounds/3" + num; break;
		case 38: path = "Images/Backgrounds/10" + num; break;
		case 39: path = "Images/Backgrounds/4" + num; break;
		case 40: path = "Images/Backgrounds/10" + num; break;
		case 41: path = "Images/Backgrounds/8" + num; break;
		case 42: path = "Images/Backgrounds/5" + num; break;
		case 43: path = "Images/Backgrounds/2" + num; break;
		
		case 44: path = "Images/Backgrounds/6" + num; break;
		case 45: path = "Images/Backgrounds/7" + num; break;
		case 46: path = "Images/Backgrounds/9" + num; break;
		case 47: path = "Images/Backgrounds/3" + num; break;
		case 48: path = "Images/Backgrounds/8" + num; break;
		case 49: path = "Images/Backgrounds/12" + num; break;
		case 50: path = "Images/Backgrounds/4" + num; break;
		case 51: path = "Images/Backgrounds/11" + num; break;
		case 52: path = "Images/Backgrounds/9" + num; break;
		case 53: path = "Images/Backgrounds/6" + num; break;
		case 54: path = "Images/Backgrounds/1" + num; break;
		
		case 55: path = "Images/Backgrounds/4" + num; break;
		case 56: path = "Images/Backgrounds/12" + num; break;
		case 57: path = "Images/Backgrounds/11" + num; break;
		case 58: path = "Images/Backgrounds/8" + num; break;
		case 59: path = "Images/Backgrounds/10" + num; break;
		case 60: path = "Images/Backgrounds/7" + num; break;
		case 61: path = "Images/Backgrounds/10" + num; break;
		
		case 62: path = "Images/Backgrounds/4" + num; break;
		case 63: path = "Images/Backgrounds/5" + num; break;
		case 64: path = "Images/Backgrounds/11" + num; break;
		case 65: path = "Images/Backgrounds/6" + num; break;
		case 66: path = "Images/Backgrounds/12" + num; break;
		case 67: path = "Images/Backgrounds/7" + num; break;
		case 68: path = "Images/Backgrounds/9" + num; break;
		case 69: path = "Images/Backgrounds/3" + num; break;
		case 70: path = "Images/Backgrounds/1" + num; break;

		case 71: path = "Images/Backgrounds/10" + num; break;
		case 72: path = "Images/Backgrounds/11" + num; break;
		case 73: path = "Images/Backgrounds/6" + num; break;
		case 74: path = "Images/Backgrounds/2" + num; break;
		case 75: path = "Images/Backgrounds/4" + num; break;
		case 76: path = "Images/Backgrounds/10" + num; break;
		case 77: path = "Images/Backgrounds/7" + num; break;
		
		case 78: path = "Images/Backgrounds/8" + num; break;
		case 79: path = "Images/Backgrounds/12" + num; break;
		case 80: path = "Images/Backgrounds/1" + num; break;
		case 81: path = "Images/Backgrounds/11" + num; break;
		case 82: path = "Images/Backgrounds/3" + num; break;
		
		case 83: path = "Images/Backgrounds/6" + num; break;
		case 84: path = "Images/Backgrounds/8" + num; break;
		case 85: path = "Images/Backgrounds/9" + num; break;
		case 86: path = "Images/Backgrounds/1" + num; break;
		case 87: path = "Images/Backgrounds/10" + num; break;
		
		case 88: path = "Images/Backgrounds/4" + num; break;
		case 89: path = "Images/Backgrounds/7" + num; break;
		case 90: path = "Images/Backgrounds/2" + num; break;
		case 91: path = "Images/Backgrounds/11" + num; break;

		case 92: path = "Images/Backgrounds/10" + num; break;
		case 93: path = "Images/Backgrounds/4" + num; break;
		case 94: path = "Images/Backgrounds/12" + num; break;
		case 95: path = "Images/Backgrounds/3" + num; break;
		case 96: path = "Images/Backgrounds/5" + num; break;
		case 97: path = "Images/Backgrounds/6" + num; break;
		case 98: path = "Images/Backgrounds/5" + num; break;
		case 99: path = "Images/Backgrounds/7" + num; break;
		case 100: path = "Images/Backgrounds/9" + num; break;

		// Levels 101 to 110 cycle through images 13, 14 and 15 in turn, so 101, 104, 107 and 110
		// all get 13.png.
		case 101: path = "Images/Backgrounds/13" + num; break;
		case 102: path = "Images/Backgrounds/14" + num; break;
		case 103: path = "Images/Backgrounds/15" + num; break;
		case 104: path = "Images/Backgrounds/13" + num; break;
		case 105: path = "Images/Backgrounds/14" + num; break;
		case 106: path = "Images/Backgrounds/15" + num; break;
		case 107: path = "Images/Backgrounds/13" + num; break;
		case 108: path = "Images/Backgrounds/14" + num; break;
		case 109: path = "Images/Backgrounds/15" + num; break;
		case 110: path = "Images/Backgrounds/13" + num; break;
		
		
		// Reached for any level without a case, including negative values such as -1. path stays
		// null, so the method logs here and then returns null below.
		default:
		Log.logLevel("LevelInfo.getGameBackround: BACKGROUND NOT FOUND -- level: " + level, Log.WARNING);
		}
	
		// unknown level: no background
		if(path == null) return null;
		
		// A new Background is built on each call, and nothing here caches it, so two calls for the
		// same level give two separate objects.
		return new Background(path, ls);
	}
	
	/**
	 * Stores value as the current level and looks up its map width and height. For example,
	 * setLevel(74) gives 600 by 30 and setLevel(5) gives 400 by 20. Only the map size is set here:
	 * lives, score and the pickup counters are left as they were.
	 */
	public static void setLevel(int value)
	{
		// The level is stored even when no case below matches, so a later createBackground call
		// for the same value also warns and returns null.
		level = value;
		// Without this reset, a level with no case would keep the previous level's size, and the
		// warning at the end would never fire.
		mapWidth = mapHeight = 0; // reset to enable error checking
		
		switch(level)
		{
		// Level 0 has the widest map in this table, at 3000 by 25, well beyond the 300 to 800
		// widths used by the other levels.
		case 0: mapWidth = 3000; mapHeight = 25; break;
		
		case 1: mapWidth = 400; mapHeight = 20; break;
		case 2: mapWidth = 400; mapHeight = 20; break;
		case 3: mapWidth = 400; mapHeight = 20; break;
		case 4: mapWidth = 400; mapHeight = 20; break;
		case 5: mapWidth = 400; mapHeight = 20; break;
		case 6: mapWidth = 400; mapHeight = 20; break;
		case 7: mapWidth = 400; mapHeight = 20; break;
		case 8: mapWidth = 400; mapHeight = 20; break;
		case 9: mapWidth = 400; mapHeight = 20; break;
		case 10: mapWidth = 400; mapHeight = 20; break;
		
		case 11: mapWidth = 400; mapHeight = 20; break;
		case 12: mapWidth = 400; mapHeight = 20; break;
		case 13: mapWidth = 400; mapHeight = 20; break;
		case 14: mapWidth = 400; mapHeight = 20; break;
		case 15: mapWidth = 400; mapHeight = 20; break;
		case 16: mapWidth = 400; mapHeight = 20; break;
		case 17: mapWidth = 400; mapHeight = 20; break;
		case 18: mapWidth = 400; mapHeight = 20; break;
		case 19: mapWidth = 400; mapHeight = 20; break;
		case 20: mapWidth = 400; mapHeight = 20; break;
		case 21: mapWidth = 400; mapHeight = 20; break;
		case 22: mapWidth = 400; mapHeight = 20; break;
		case 23: mapWidth = 400; mapHeight = 20; break;
		case 24: mapWidth = 400; mapHeight = 20; break;
		case 25: mapWidth = 400; mapHeight = 20; break;
		case 26: mapWidth = 400; mapHeight = 20; break;
		
		case 27: mapWidth = 500; mapHeight = 20; break;
		case 28: mapWidth = 500; mapHeight = 20; break;
		case 29: mapWidth = 500; mapHeight = 20; break;
		case 30: mapWidth = 500; mapHeight = 20; break;
		case 31: mapWidth = 500; mapHeight = 30; break;
		
		case 32: mapWidth = 500; mapHeight = 25; break;
		case 33: mapWidth = 500; mapHeight = 25; break;
		case 34: mapWidth = 500; mapHeight = 25; break;
		case 35: mapWidth = 500; mapHeight = 25; break;
		case 36: mapWidth = 400; mapHeight = 20; break;
		case 37: mapWidth = 400; mapHeight = 20; break;
		case 38: mapWidth = 400; mapHeight = 20; break;
		case 39: mapWidth = 400; mapHeight = 20; break;
		
		case 40: mapWidth = 500; mapHeight = 20; break;
		case 41: mapWidth = 500; mapHeight = 20; break;
		case 42: mapWidth = 500; mapHeight = 20; break;
		case 43: mapWidth = 500; mapHeight = 20; break;
		case 44: mapWidth = 500; mapHeight = 20; break;
		case 45: mapWidth = 500; mapHeight = 20; break;
		case 46: mapWidth = 500; mapHeight = 20; break;
		case 47: mapWidth = 400; mapHeight = 20; break;
		case 48: mapWidth = 500; mapHeight = 20; break;
		case 49: mapWidth = 500; mapHeight = 20; break;
		case 50: mapWidth = 500; mapHeight = 20; break;
		case 51: mapWidth = 500; mapHeight = 20; break;
		case 52: mapWidth = 500; mapHeight = 20; break;
		case 53: mapWidth = 500; mapHeight = 20; break;
		
		case 54: mapWidth = 500; mapHeight = 20; break;
		case 55: mapWidth = 500; mapHeight = 25; break;
		case 56: mapWidth = 500; mapHeight = 25; break;
		case 57: mapWidth = 500; mapHeight = 25; break;
		case 58: mapWidth = 500; mapHeight = 25; break;
		case 59: mapWidth = 500; mapHeight = 20; break;
		case 60: mapWidth = 500; mapHeight = 25; break;
		
		case 61: mapWidth = 500; mapHeight = 20; break;
		
		// 600 width maps:
		case 62: mapWidth = 600; mapHeight = 20; break;
		case 63: mapWidth = 600; mapHeight = 20; break;
		case 64: mapWidth = 600; mapHeight = 20; break;
		case 65: mapWidth = 600; mapHeight = 25; break;
		case 66: mapWidth = 600; mapHeight = 25; break;
		case 67: mapWidth = 600; mapHeight = 20; break;
		case 68: mapWidth = 600; mapHeight = 20; break;
		case 69: mapWidth = 600; mapHeight = 20; break;
		case 70: mapWidth = 600; mapHeight = 20; break;
		case 71: mapWidth = 600; mapHeight = 20; break;
		case 72: mapWidth = 600; mapHeight = 20; break;
		case 73: mapWidth = 600; mapHeight = 20; break;
		case 74: mapWidth = 600; mapHeight = 30; break;
		case 75: mapWidth = 600; mapHeight = 25; break;
		case 76: mapWidth = 600; mapHeight = 20; break;
		case 77: mapWidth = 600; mapHeight = 25; break;
		case 78: mapWidth = 600; mapHeight = 25; break;
		case 79: mapWidth = 600; mapHeight = 25; break;
		case 80: mapWidth = 600; mapHeight = 25; break;
		case 81: mapWidth = 600; mapHeight = 25; break;
		case 82: mapWidth = 600; mapHeight = 30; break;
		
		case 83: mapWidth = 600; mapHeight = 20; break;
		case 84: mapWidth = 600; mapHeight = 20; break;
		case 85: mapWidth = 600; mapHeight = 20; break;
		case 86: mapWidth = 600; mapHeight = 25; break;
		case 87: mapWidth = 600; mapHeight = 25; break;
		case 88: mapWidth = 600; mapHeight = 25; break;
		case 89: mapWidth = 600; mapHeight = 25; break;
		case 90: mapWidth = 600; mapHeight = 25; break;
		case 91: mapWidth = 600; mapHeight = 25; break;
		case 92: mapWidth = 600; mapHeight = 25; break;
		case 93: mapWidth = 600; mapHeight = 25; break;
		case 94: mapWidth = 600; mapHeight = 25; break;
		case 95: mapWidth = 600; mapHeight = 25; break;
		case 96: mapWidth = 600; mapHeight = 25; break;
		case 97: mapWidth = 600; mapHeight = 25; break;
		case 98: mapWidth = 600; mapHeight = 25; break;
		case 99: mapWidth = 600; mapHeight = 25; break;
		case 100: mapWidth = 600; mapHeight = 25; break;
		
		// In levels 101 to 110 the width grows by 50 per level from 300 up to 600, then goes to
		// 550 and 600, and jumps to 800 at level 110. The height stays at 25 throughout.
		case 101: mapWidth = 300; mapHeight = 25; break;
		case 102: mapWidth = 350; mapHeight = 25; break;
		case 103: mapWidth = 400; mapHeight = 25; break;
		case 104: mapWidth = 450; mapHeight = 25; break;
		case 105: mapWidth = 500; mapHeight = 25; break;
		case 106: mapWidth = 550; mapHeight = 25; break;
		case 107: mapWidth = 600; mapHeight = 25; break;
		case 108: mapWidth = 550; mapHeight = 25; break;
		case 109: mapWidth = 600; mapHeight = 25; break;
		case 110: mapWidth = 800; mapHeight = 25; break;
		default: break;
		}
		
		// Every case sets both dimensions to non-zero values, so this check is true only for a
		// level without a case, such as 111 or -1.
		if(mapWidth == 0 && mapHeight == 0) Log.logLevel("LevelInfo.setLevelInfo: MAP SIZE NOT FOUND -- level: " + level, Log.WARNING);
	}
	
	/**
	 * Starts a new run by zeroing the totals, pickup counters, score and checkpoint snapshot, and
	 * setting lives to 6. It does not touch level or the map size, so setLevel is still needed to
	 * choose what is played.
	 */
	public static void reset()
	{
		totalStars = totalTrophies = trophiesCollected = starsCollected = 0;
		// restoreState never changes lives, so lives lost after a checkpoint stay lost when the
		// player returns to it.
		lives = 6;
		// The assignment is chained: savedScore becomes 0 first, and that 0 is then assigned to
		// score.
		score = savedScore = 0;
		savedStarsCollected = savedTrophiesCollected = 0;
		
		finished = false;
	}
	
	/**
	 * Takes a snapshot of the score and checkpoint progress, which restoreState reads
	 * later. Each call overwrites the previous snapshot.
	 */
	public static void saveState()
	{
		// Only score and the two collected counters are captured. Totals, lives, level and
		// finished are not, so restoreState cannot roll them back.
		savedScore = score;
		savedStarsCollected = starsCollected;
		savedTrophiesCollected = trophiesCollected;
	}
	
	/**
	 * Puts back only the pickup counters saved by saveState. score always restarts at 0, so
	 * savedScore is not read here. Calling this before any saveState, or right after reset,
	 * gives zero checkpoints.
	 */
	public static void restoreState()
	{
		score = 0;
		// For example, if 3 stars were collected at saveState and 5 by the time restoreState runs,
		// the count goes back to 3, and the two stars picked up after the checkpoint are dropped.
		starsCollected = savedStarsCollected;
		// Trophies follow the same rule as stars. totalTrophies is not changed here, so the
		// collected count is again measured against the same total.
		trophiesCollected = savedTrophiesCollected;
	}
}
