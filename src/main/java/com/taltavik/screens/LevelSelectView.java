/*
 * Shows a paged grid of level tiles with back and next buttons, scrolls between pages, and opens
 * the tapped unlocked level. The constructor loads images, then lays out every tile page by page
 * side by side, each page a screen width further right. nextPage and previousPage snapshot tile
 * positions and set a direction flag. update then slides all tiles a fixed step per frame until
 * they have moved exactly one screen width. Touches resolve on release, checking the back button,
 * then the next button, then each tile.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

public class LevelSelectView extends GameScreen {

    /**
     * Set by any key press so the following touch release is ignored rather than treated as a tap.
     */
    private boolean skipNextTouch;
    private boolean touchActive;
    /**
     * 1-based page number shown in the indicator; it changes as soon as a scroll starts, not when
     * it ends.
     */
    private int currentPage = 1;
    private int pageCount;
    /**
     * Each tile's x when a scroll began; update measures travelled distance from these and snaps
     * to exactly one screen width away.
     */
    private float[] savedTilePositions;
    private boolean movingBack;
    private boolean movingForward;
    private GameBitmap background;
    private GameBitmap backButton;
    private GameBitmap nextButton;
    private Point backgroundPos;
    private Point backButtonPos;
    private Point nextButtonPos;
    LevelBlock[] tiles;
    private float scrollDistance;
    private float scrollSpeed = GameFlow.percentOfWidth(4);
    int rows = 3;
    int columns = 5;
    private final int tileCount = 110;

    public LevelSelectView() {
        super();
        screenId = 204;
        loadImages();
        initLayout();
        NativeBridge.enableGestures();
    }

    @Override
    public void update() {
        // Each frame moves tiles by the full speed. For example, with a speed of 32 and an 800
        // pixel wide screen, a page turn takes 25 frames.
        scrollDistance = scrollSpeed;
        if (movingForward) {
            for (int i = 0; i < tileCount; i++) {
                tiles[i].move(-scrollDistance);
                // All tiles move by the same amount, so they all reach the threshold in the same
                // frame; snapping removes any overshoot from the last step.
                if (savedTilePositions[i] - tiles[i].position.x >= ScreenConfig.screenWidth) {
                    tiles[i].position.x = savedTilePositions[i] - ScreenConfig.screenWidth;
                    tiles[i].updateLayout();
                    movingForward = false;
                }
            }
        }
        if (movingBack) {
            for (int i = 0; i < tileCount; i++) {
                tiles[i].move(scrollDistance);
                if (tiles[i].position.x - savedTilePositions[i] >= ScreenConfig.screenWidth) {
                    tiles[i].position.x = savedTilePositions[i] + ScreenConfig.screenWidth;
                    tiles[i].updateLayout();
                    movingBack = false;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float alpha) {
        GameBitmap.draw(canvas, background, (int) backgroundPos.x, (int) backgroundPos.y);
        //draw level tiles
        for (int i = 0; i < tileCount; i++) {
            tiles[i].draw(canvas);
        }
        //back button
        GameBitmap.draw(canvas, backButton, (int) backButtonPos.x, (int) backButtonPos.y);
        //next button
        if (currentPage < pageCount) {
            GameBitmap.draw(canvas, nextButton, (int) nextButtonPos.x, (int) nextButtonPos.y);
        }
        //page indicator
        GameFlow.gameplayFont.draw(currentPage + " / " + pageCount, canvas,
                ScreenConfig.screenWidth / 2 - GameFlow.gameplayFont.getTextWidth(currentPage + " / " + pageCount) / 2, GameFlow.percentOfHeight(95) - GameFlow.gameplayFont.getHeight());
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        touchActive = true;

    }

    /**
     * adPending is set here so onDestroy knows to release the menu music on the way into the level.
     */
    private void openLevel(int levelNo) {
        GameFlow.playClick();
        LevelInfo.setLevel(levelNo);
        GameFlow.adPending = true;
        GameFlow.requestState(200);
    }

    private void nextPage() {
        if (!movingForward && !movingBack) {
            if (currentPage < pageCount) {
                GameFlow.playClick();
                saveTilePositions();
                currentPage++;
                movingForward = true;
            }
        }
    }

    /**
     * Unlike nextPage, this plays the click even while a scroll is running. On page 1 it leaves
     * for state 201 instead of scrolling.
     */
    private void previousPage() {
        GameFlow.playClick();
        if (!movingBack && !movingForward) {
            if (currentPage == 1) {
                GameFlow.requestState(201);
            } else {
                saveTilePositions();
                movingBack = true;
                currentPage--;
            }
        }
    }

    private void saveTilePositions() {
        for (int i = 0; i < tiles.length; i++) {
            savedTilePositions[i] = tiles[i].position.x;
        }
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        if (touchActive) {
            if (skipNextTouch) {
                skipNextTouch = false;
            } else {
                //handle back button click
                if (x > backButtonPos.x && y > backButtonPos.y && x < backButtonPos.x + backButton.getWidth() && y < backButtonPos.y + backButton.getHeight()) {
                    previousPage();
                } //handle next button click
                else if (x > nextButtonPos.x && y > nextButtonPos.y && x < nextButtonPos.x + nextButton.getWidth() && y < nextButtonPos.y + nextButton.getHeight()) {
                    nextPage();
                } else {
                    //handle level click
                    for (int i = 0; i < tiles.length; i++) //tiles
                    {
                        if (x > tiles[i].position.x && y > tiles[i].position.y &&
                                x < tiles[i].position.x + LevelBlock.levelBlockImage.getWidth() && y < tiles[i].position.y + LevelBlock.levelBlockImage.getHeight() && !tiles[i].isLocked) {
                            openLevel(tiles[i].levelID);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTouchMove(int pointerId, int x, int y) {
    }

    @Override
    public void onBack() {
        previousPage();
    }

    @Override
    public void onKeyDown(int key) {
        skipNextTouch = true;
        // Key code 118 pages forward and 119 pages back; other keys only arm skipNextTouch.
        if (key == 118)
        {
            nextPage();
        } else if (key == 119) {
            previousPage();
        }
    }

    @Override
    public void onPause() {
        if (GameFlow.soundEnabled) {
            GameFlow.menuMusic.pause();
        }
    }

    @Override
    public void onResume() {
        if (GameFlow.soundEnabled) {
            GameFlow.menuMusic.resume();
        }
    }

    @Override
    public void onDestroy() {
        //release tiles
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].release();
        }
        tiles = null;
        LevelBlock.unloadImages();
        NativeBridge.disableGestures();
        nextButton = null;
        backButton = null;
        background = null;
        backgroundPos = null;
        backButtonPos = null;
        nextButtonPos = null;
        // adPending is set only by openLevel here, so backing out to state 201 keeps the menu
        // music.
        if (GameFlow.adPending) GameFlow.releaseMenuMusic();
    }

    @Override
    public void onSensor(double x, double y, double z, double min, double max) {

    }

    private void loadImages() {
        nextButton = new GameBitmap("/Images/GUI/next_button.png");
        backButton = new GameBitmap("/Images/GUI/back_button.png");
        background = new GameBitmap("/Images/GUI/LevelSelectView/levelselect_screen.png");
        LevelBlock.loadImages();
    }

    private void initLayout() {
        backgroundPos = new Point(0, 0);
        backButtonPos = new Point(0, ScreenConfig.screenHeight - backButton.getHeight());
        nextButtonPos = new Point(ScreenConfig.screenWidth - nextButton.getWidth(), ScreenConfig.screenHeight - nextButton.getHeight());
        initTiles();
    }

    private void initTiles() {
        //block objects
        pageCount = ceilDivide(tileCount, rows * columns);
        tiles = new LevelBlock[tileCount];
        savedTilePositions = new float[tiles.length];
        Point start = new Point(GameFlow.percentOfWidth(10.5f), GameFlow.percentOfHeight(24.2f));
        Point pageOrigin = new Point(start);
        // Both gaps are fractions of screen width, so row spacing also scales with width.
        Point hop = new Point(GameFlow.percentOfWidth(8), GameFlow.percentOfWidth(4));
        // 1-based level id and index into LevelInfo.builder, which needs at least tileCount+1
        // chars. Each char must be a digit or parseByte throws. Byte counters cap tileCount at
        // 126.
        byte levelID = 1;
        byte k = 0;
        for (int i = 0; i < pageCount; i++) {
            // Page i starts i screen widths to the right, which is off-screen until scrolled in.
            pageOrigin.x = start.x + (ScreenConfig.screenWidth * i);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    byte starCount = Byte.parseByte("" + LevelInfo.builder.charAt(levelID));
                    // Position uses the locked image's size for spacing, e.g. column 2 is at
                    // pageOrigin.x + 2 * (width + hop.x).
                    Point blockPos = new Point(pageOrigin.x + col * (LevelBlock.lockedBlockImage.getWidth() + hop.x),
                            pageOrigin.y + row * (LevelBlock.lockedBlockImage.getHeight() + hop.y));
                    tiles[k] = new LevelBlock(blockPos, levelID, starCount);
                    k = (byte) (k + 1);
                    levelID = (byte) (levelID + 1);
                    // Stops once 110 tiles exist, so the eighth page holds 5 tiles, all in its
                    // first row.
                    if (levelID > tileCount) return;
                }
            }
        }
    }

    /**
     * Rounds a / b up for positive values; b of zero throws ArithmeticException.
     */
    private int ceilDivide(int a, int b) {
        if (a % b == 0) {
            return a / b;
        } else {
            return a / b + 1;
        }
    }
}
