/*
 * Static store of gameplay art and layout on the 800x480 design screen. setup runs for each map to
 * store the controls' height and cut its tiles. loadAll loads the images, and initAll, which reads
 * those image sizes, places every HUD and panel point. So the order is setup, then loadAll, then
 * initAll. Each panel part has a shown or target point and an off-screen rest point; a panel moves
 * between the two. The controls' positions can be replaced from saved preferences. updateStats
 * needs setLabelFonts first, and unloadLevel drops only the tile images.
 */
package com.taltavik.screens;

import com.taltavik.core.BitmapFont;
import com.taltavik.core.MathUtils;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.PreferencesStore;

/**
 * Gameplay images and frame sets, and the positions the HUD and panels use. Panels slide each part
 * between a rest position off screen and a shown position on the 800x480 design screen.
 */
public class Assets
{
	/**
	 * Folder prefixes joined to the image names below.
	 */
	private static final String HUD = "/Images/GUI/GamePlayView/HUD/", PANELS = "/Images/GUI/GamePlayView/Panels/", OBJECTS = "/Images/Objects/";

	public static GameBitmap rightArrowImage, rightArrowPressedImage, upArrowImage, upArrowPressedImage, pushHintImage, jumpHintImage,
			livesIconImage, starIconImage, trophyIconImage, progressBarFillImage, checkpointIconImage, pauseButtonImage;
	public static GameBitmap mainPanelImage, pauseBoardImage, pauseResumeImage, pauseRestartImage, pauseMenuImage, pauseControlsImage,
			saveButtonImage, starsTitleImage, replayButtonImage, nextLevelButtonImage, menuButtonImage, levelCompleteImage,
			starFilledImage, starEmptyImage, trophyStarIconImage, noFallStarIconImage, progressStarIconImage, trophyStarGrayImage,
			noFallStarGrayImage, progressStarGrayImage, gameOverBannerImage, gameOverRetryImage, changeNameButtonImage, helpButtonImage,
			postScoreButtonImage, resultButtonImage, nextPageButtonImage, menuPageButtonImage;
	/**
	 * Frame sets for animated objects, each cut from one image by frames.
	 */
	public static GameBitmap[] pickupFrames, splashFrames, springIdleFrames, springBounceFrames, starFrames, starCollectFrames,
			trophyFrames, trophyCollectFrames, checkpointFrames, turretFrames, bulletFrames;

	public static Point rightArrowPos, rightArrowPressedPos, upArrowPos, upArrowPressedPos, pushHintPos, jumpHintPos, livesIconPos,
			livesTextPos, starIconPos, trophyIconPos, progressBarPos, checkpointIconPos, progressTextPos, pauseButtonPos, saveButtonPos;
	/**
	 * Shown and hidden pairs for the pause panel.
	 */
	public static Point mainPanelOpenPos, mainPanelClosedPos, pauseBoardShown, pauseBoardHidden, pauseBoardClosed, pauseResumeShown,
			pauseResumeHidden, pauseRestartShown, pauseRestartHidden, pauseMenuShown, pauseMenuHidden, pauseControlsShown, pauseControlsHidden;
	/**
	 * Target and rest pairs for the level-complete panel.
	 */
	public static Point levelCompleteShown, levelCompleteRestPos, levelCompleteExitPos, starsTitleShown, starsTitleRestPos,
			trophyStarTarget, trophyStarRestPos, noFallStarTarget, noFallStarRestPos, progressStarTarget, progressStarRestPos,
			trophyLabelTarget, trophyLabelRestPos, noFallLabelTarget, noFallLabelRestPos, percentLabelTarget, percentLabelRestPos,
			replayButtonTarget, replayButtonRestPos, nextLevelButtonTarget, nextLevelButtonRestPos, menuButtonTarget, menuButtonRestPos;
	/**
	 * Three star slots, filled by a loop in initAll.
	 */
	public static Point[] starSlotTargets, starRestPositions;
	/**
	 * Target and rest pairs for the game-over panel.
	 */
	public static Point gameOverBannerTarget, gameOverBannerRest, gameOverRetryTarget, gameOverRetryRest, gameOverReplayTarget,
			gameOverReplayRest, gameOverMenuTarget, gameOverMenuRest;
	/**
	 * Shown and rest pairs for the result panel.
	 */
	public static Point resultShownPos, resultButtonRestPos, nameLabelShownPos, nameLabelRestPos, scoreShownPos, scoreRestPos,
			changeNameShownPos, changeNameRestPos, helpShownPos, helpRestPos, postScoreShownPos, postScoreRestPos, nextPageShownPos,
			nextPageRestPos, menuPageShownPos, menuPageRestPos;

	/**
	 * Written by setup and read only by initAll, so setup has to come first.
	 */
	private static float controlsPercent;
	/**
	 * Null until setLabelFonts; updateStats measures with them.
	 */
	private static BitmapFont trophyLabelFont, noFallLabelFont, percentLabelFont;

	/**
	 * Runs for every map: cuts the tiles it holds. The controls sit with their centres at
	 * controlsPercent of the screen height until the player moves them.
	 */
	public static void setup(LevelScreen level, float controlsPercent, int[] tileIds)
	{
		// Only stored here; initAll turns it into a y position.
		Assets.controlsPercent = controlsPercent;
		TileImages.load(tileIds);
	}

	/**
	 * Loads the frames of the decorations among the map's special tiles.
	 */
	public static void applyTileIds(int[] specialTileIds)
	{
		// Only ids listed in Tile.decorationTileIds load frames, and an id repeated in the array
		// loads again.
		for (int i = 0; i < specialTileIds.length; i++)
		{
			if (MathUtils.containsShort(Tile.decorationTileIds, specialTileIds[i]))
				DecorationImages.load(specialTileIds[i]);
		}
	}

	public static void loadAll()
	{
		// The player's images load before the HUD.
		PlayerImages.load();
		rightArrowImage = new GameBitmap(HUD + "right_arrow");
		rightArrowPressedImage = new GameBitmap(HUD + "right_arrow_pressed");
		upArrowImage = new GameBitmap(HUD + "up_arrow");
		upArrowPressedImage = new GameBitmap(HUD + "up_arrow_pressed");
		pushHintImage = new GameBitmap(HUD + "hint_push");
		jumpHintImage = new GameBitmap(HUD + "hint_jump");
		livesIconImage = new GameBitmap(HUD + "lives_icon");
		starIconImage = new GameBitmap(HUD + "star_icon");
		trophyIconImage = new GameBitmap(HUD + "trophy_icon");
		progressBarFillImage = new GameBitmap(HUD + "progress_bar");
		checkpointIconImage = new GameBitmap(HUD + "checkpoint_icon");
		pauseButtonImage = new GameBitmap(HUD + "pause_button");

		mainPanelImage = new GameBitmap(PANELS + "main_panel");
		pauseBoardImage = new GameBitmap(PANELS + "pause_board");
		pauseResumeImage = new GameBitmap(PANELS + "resume");
		pauseRestartImage = new GameBitmap(PANELS + "restart");
		// One bitmap object is shared by all three fields.
		pauseMenuImage = menuButtonImage = menuPageButtonImage = new GameBitmap(PANELS + "menu");
		pauseControlsImage = new GameBitmap(PANELS + "controls");
		saveButtonImage = new GameBitmap(PANELS + "save");
		starsTitleImage = new GameBitmap(PANELS + "stars_title");
		replayButtonImage = new GameBitmap(PANELS + "replay");
		// The next-level and next-page buttons share one bitmap.
		nextLevelButtonImage = nextPageButtonImage = new GameBitmap(PANELS + "next");
		levelCompleteImage = new GameBitmap(PANELS + "level_complete");
		starFilledImage = new GameBitmap(PANELS + "star_filled");
		starEmptyImage = new GameBitmap(PANELS + "star_empty");
		trophyStarIconImage = new GameBitmap(PANELS + "trophy_star");
		noFallStarIconImage = new GameBitmap(PANELS + "nofall_star");
		progressStarIconImage = new GameBitmap(PANELS + "percent_star");
		// All three gray stars share one bitmap.
		trophyStarGrayImage = noFallStarGrayImage = progressStarGrayImage = new GameBitmap(PANELS + "star_gray");
		gameOverBannerImage = new GameBitmap(PANELS + "game_over");
		gameOverRetryImage = new GameBitmap(PANELS + "try_again");
		changeNameButtonImage = new GameBitmap(PANELS + "change_name");
		helpButtonImage = new GameBitmap(PANELS + "help");
		postScoreButtonImage = new GameBitmap(PANELS + "post_score");
		resultButtonImage = new GameBitmap(PANELS + "result");

		// Each set is cut by GameBitmap.sliceGrid from one image named after the object under
		// OBJECTS, with the frame count given here.
		pickupFrames = frames("flag", 1);
		splashFrames = frames("splash", 3);
		springIdleFrames = frames("spring_idle", 1);
		springBounceFrames = frames("spring_bounce", 2);
		starFrames = frames("star", 4);
		starCollectFrames = frames("star_collect", 3);
		trophyFrames = frames("trophy", 2);
		trophyCollectFrames = frames("trophy_collect", 3);
		checkpointFrames = frames("checkpoint", 2);
		turretFrames = frames("turret", 1);
		bulletFrames = frames("bullet", 1);
	}

	private static GameBitmap[] frames(String name, int count)
	{
		return GameBitmap.sliceGrid(new GameBitmap(OBJECTS + name), 0, 0, count, 1);
	}

	/**
	 * Places the HUD and every panel part; needs loadAll's images for their sizes.
	 */
	public static void initAll()
	{
		// Moves up by half the arrow's height so the arrow's centre, not its top, sits at
		// controlsPercent of the height.
		int controlsY = GameFlow.percentOfHeight(controlsPercent) - rightArrowImage.getHeight() / 2;
		// A 120-wide arrow gives x 660, leaving a 20 px margin on the right; the up arrow below
		// keeps 20 px on the left.
		rightArrowPos = new Point(800 - 20 - rightArrowImage.getWidth(), controlsY);
		upArrowPos = new Point(20, controlsY);
		// These four points must exist before loadControlPositions, because setRightArrowPos and
		// setUpArrowPos call set and setXY on them and would fail on null.
		rightArrowPressedPos = new Point();
		upArrowPressedPos = new Point();
		pushHintPos = new Point();
		jumpHintPos = new Point();
		// Saved positions, if any, replace the defaults just placed.
		loadControlPositions();
		livesIconPos = new Point(10, 10);
		livesTextPos = new Point(56, 14);
		trophyIconPos = new Point(120, 10);
		progressTextPos = new Point(166, 14);
		starIconPos = new Point(10, 60);
		progressBarPos = new Point(22, 106);
		// Placed just below the progress bar, whose top is at y 106.
		checkpointIconPos = new Point(10, 106 + progressBarFillImage.getHeight());
		pauseButtonPos = new Point(800 - 10 - pauseButtonImage.getWidth(), 10);
		// 400 and 240 are half of 800 and 480, so the button is centred.
		saveButtonPos = new Point(400 - saveButtonImage.getWidth() / 2, 240 - saveButtonImage.getHeight() / 2);

		mainPanelOpenPos = new Point(400 - mainPanelImage.getWidth() / 2, 240 - mainPanelImage.getHeight() / 2);
		// Rests its full height above the top edge, so it is just out of sight.
		mainPanelClosedPos = new Point(mainPanelOpenPos.x, -mainPanelImage.getHeight());
		float boardX = 400 - pauseBoardImage.getWidth() / 2;
		pauseBoardShown = new Point(boardX, mainPanelOpenPos.y + 10);
		pauseBoardHidden = new Point(boardX, -pauseBoardImage.getHeight());
		// Same coordinates as pauseBoardHidden but a separate object.
		pauseBoardClosed = new Point(boardX, -pauseBoardImage.getHeight());
		// All four buttons share the resume image's centred x; hiddenX puts them just off the left
		// edge.
		float buttonX = 400 - pauseResumeImage.getWidth() / 2, hiddenX = -pauseResumeImage.getWidth();
		// Rows are 64 px apart: 150, 214, 278 and 342.
		pauseResumeShown = new Point(buttonX, 150);
		pauseResumeHidden = new Point(hiddenX, 150);
		pauseRestartShown = new Point(buttonX, 214);
		pauseRestartHidden = new Point(hiddenX, 214);
		pauseMenuShown = new Point(buttonX, 278);
		pauseMenuHidden = new Point(hiddenX, 278);
		pauseControlsShown = new Point(buttonX, 342);
		pauseControlsHidden = new Point(hiddenX, 342);

		levelCompleteShown = new Point(400 - levelCompleteImage.getWidth() / 2, 70);
		levelCompleteRestPos = new Point(levelCompleteShown.x, -levelCompleteImage.getHeight());
		// Leaves off the right edge at x 800.
		levelCompleteExitPos = new Point(800, 70);
		starsTitleShown = new Point(170, 150);
		starsTitleRestPos = new Point(-starsTitleImage.getWidth(), 150);
		starSlotTargets = new Point[3];
		starRestPositions = new Point[3];
		for (int i = 0; i < 3; i++)
		{
			// With a 60 px star, the slots sit at x 420, 488 and 556, with 8 px gaps.
			starSlotTargets[i] = new Point(420 + i * (starFilledImage.getWidth() + 8), 146);
			// Rests above the screen in the same column, so each star drops straight down.
			starRestPositions[i] = new Point(starSlotTargets[i].x, -starFilledImage.getHeight());
		}
		trophyStarTarget = new Point(180, 214);
		noFallStarTarget = new Point(376, 214);
		progressStarTarget = new Point(572, 214);
		// y 480 is the bottom edge, so these rest just below the screen.
		trophyStarRestPos = new Point(trophyStarTarget.x, 480);
		noFallStarRestPos = new Point(noFallStarTarget.x, 480);
		progressStarRestPos = new Point(progressStarTarget.x, 480);
		// The label x values stay 0 until updateStats centres them under their icons.
		trophyLabelTarget = new Point(0, 270);
		noFallLabelTarget = new Point(0, 270);
		percentLabelTarget = new Point(0, 270);
		trophyLabelRestPos = new Point(0, 520);
		noFallLabelRestPos = new Point(0, 520);
		percentLabelRestPos = new Point(0, 520);
		replayButtonTarget = new Point(90, 340);
		nextLevelButtonTarget = new Point(300, 340);
		menuButtonTarget = new Point(510, 340);
		replayButtonRestPos = new Point(90, 480);
		nextLevelButtonRestPos = new Point(300, 480);
		menuButtonRestPos = new Point(510, 480);

		gameOverBannerTarget = new Point(400 - gameOverBannerImage.getWidth() / 2, 70);
		gameOverBannerRest = new Point(gameOverBannerTarget.x, -gameOverBannerImage.getHeight());
		// Uses starsTitleShown, so it must be placed after the level-complete points.
		gameOverRetryTarget = new Point(mainPanelOpenPos.x, starsTitleShown.y);
		gameOverRetryRest = new Point(-gameOverRetryImage.getWidth(), 150);
		gameOverReplayTarget = new Point(180, 340);
		gameOverReplayRest = new Point(180, 480);
		gameOverMenuTarget = new Point(420, 340);
		gameOverMenuRest = new Point(420, 480);

		resultShownPos = new Point(400 - resultButtonImage.getWidth() / 2, 75);
		resultButtonRestPos = new Point(resultShownPos.x, -resultButtonImage.getHeight());
		nameLabelShownPos = new Point(340, 140);
		nameLabelRestPos = new Point(-200, 140);
		scoreShownPos = new Point(0, 180);
		scoreRestPos = new Point(800, 180);
		changeNameShownPos = new Point(400 - changeNameButtonImage.getWidth() / 2, 222);
		changeNameRestPos = new Point(-changeNameButtonImage.getWidth(), 222);
		helpShownPos = new Point(190, 290);
		helpRestPos = new Point(190, 480);
		postScoreShownPos = new Point(410, 290);
		postScoreRestPos = new Point(410, 480);
		nextPageShownPos = new Point(190, 354);
		nextPageRestPos = new Point(190, 480);
		menuPageShownPos = new Point(410, 354);
		menuPageRestPos = new Point(410, 480);
	}

	/**
	 * Moves the controls to the positions last saved from the controls layout, if any.
	 */
	public static void loadControlPositions()
	{
		// Saved as "x,y" text, the form parsePoint reads.
		String right = PreferencesStore.loadPreference("RightArrowPoints");
		String up = PreferencesStore.loadPreference("UpArrowPoints");
		if (right != null)
			rightArrowPos = parsePoint(right);
		if (up != null)
			upArrowPos = parsePoint(up);
		// Runs even with nothing saved, so the pressed images and hints follow the default
		// positions as well.
		setRightArrowPos(rightArrowPos);
		setUpArrowPos(upArrowPos);
	}

	private static Point parsePoint(String text)
	{
		String[] xy = text.split(",");
		// "660.0,334.0" gives (660, 334). Text without a comma throws
		// ArrayIndexOutOfBoundsException, and text that is not a number throws
		// NumberFormatException.
		return new Point(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
	}

	/**
	 * The pressed image and the hint follow the arrow.
	 */
	public static void setRightArrowPos(Point pos)
	{
		rightArrowPressedPos.set(pos);
		// The hint's bottom meets the arrow's top: an arrow at y 334 with a 40 px hint puts the
		// hint at y 294.
		pushHintPos.setXY(pos.x, pos.y - pushHintImage.getHeight());
	}

	public static void setUpArrowPos(Point pos)
	{
		upArrowPressedPos.set(pos);
		jumpHintPos.setXY(pos.x, pos.y - jumpHintImage.getHeight());
	}

	public static void setLabelFonts(BitmapFont trophyFont, BitmapFont noFallFont, BitmapFont percentFont)
	{
		trophyLabelFont = trophyFont;
		noFallLabelFont = noFallFont;
		percentLabelFont = percentFont;
	}

	/**
	 * Centres each star's label under its icon for the label's current text.
	 */
	public static void updateStats()
	{
		// Reads the label texts LevelScreen holds, so they must be set before this call.
		centreLabel(trophyLabelTarget, trophyLabelRestPos, trophyStarTarget, trophyLabelFont, LevelScreen.trophyLabel);
		centreLabel(noFallLabelTarget, noFallLabelRestPos, noFallStarTarget, noFallLabelFont, LevelScreen.noFallLabel);
		centreLabel(percentLabelTarget, percentLabelRestPos, progressStarTarget, percentLabelFont, LevelScreen.percentLabel);
	}

	private static void centreLabel(Point target, Point rest, Point icon, BitmapFont font, String label)
	{
		// Target and rest share x, so a label moves only vertically. Every icon is measured with
		// the trophy star's width. For example, icon x 180, width 64 and text width 50 give 180 +
		// 32 - 25 = 187, with each half truncated by integer division.
		target.x = rest.x = icon.x + trophyStarIconImage.getWidth() / 2 - font.getTextWidth(label) / 2;
	}

	public static void unloadLevel()
	{
		// Only the tile images are dropped; the other images stay loaded.
		TileImages.tileImages = null;
	}

	public static void shutdown()
	{
		unloadLevel();
	}
}
