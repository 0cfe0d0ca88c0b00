/*
 * Runs one level of play, from the loading screen to the result panels, as a state machine held in
 * screenState; update, draw and the touch and back handlers each branch on that same value. The
 * constructor opens the loading screen (404). The first updates start a background loop and then
 * load the whole level in one call, and a touch at full displayed progress starts play (400). From
 * play, the pause, level-clear, survival-result, game-over and control-layout screens each move
 * panel positions toward targets in Assets through Point.moveTowards. Request flags set by touch
 * or back decide where each closing animation leads. Level progress is a string of digits in
 * LevelInfo.builder, saved to preferences one block of ten levels at a time.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.admanager.AdManager;
import com.taltavik.analytics.AnalyticsManager;
import com.taltavik.core.Background;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameScreen;
import com.taltavik.core.GameState;
import com.taltavik.core.MathUtils;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.Log;
import com.taltavik.platform.MusicPlayer;
import com.taltavik.platform.NativeBridge;
import com.taltavik.platform.PreferencesStore;
import com.taltavik.platform.SpriteData;
import com.taltavik.platform2.KeyValueDictionary;

/**
 * Implements Runnable only so saveControlPositions can write the two arrow positions on a new
 * thread through run.
 */
public class LevelScreen extends GameScreen implements Runnable {
    /**
     * The three labels are static and drawn on both the level-clear and game-over panels;
     * updateCompletionText rewrites percentLabel on every frame in which either panel is drawn.
     */
    public static String trophyLabel = "All Trophies";
    public static String noFallLabel = "No Fall";
    public static String percentLabel = "70%/80%";
    /**
     * Read by initTips from the constructor, so it must be set before a LevelScreen is built; 601
     * selects the level HUD and tips, 602 the score-counting path, and releaseResources sets it
     * back to 0.
     */
    public static int gameMode;
    String dragHint;
    String tapHint;
    /**
     * Points at the most recently constructed screen.
     */
    public static LevelScreen instance;
    /**
     * Displayed loading progress, advanced per drawn frame by updateProgressBar; loadProgress
     * holds the real loading steps, and this value can only pass 95 once loadProgress is 100.
     */
    float progress;
    /**
     * The three earned flags are set by captureLevelState and cleared one by one by playStarSounds
     * as each star is revealed.
     */
    private boolean trophyEarned;
    private boolean percentEarned;
    private boolean noFallEarned;
    /**
     * Number of stars earned in the finished level, 0 to 3, counted by captureLevelState.
     */
    private int starCount;
    private GameBitmap progressStarIcon;
    private GameBitmap noFallStarIcon;
    private GameBitmap trophyStarIcon;
    private Point pauseBoardPos;
    private Point levelCompletePos;
    private Point mainPanelPos;
    /**
     * pauseSpeed and panelSpeed are recopied from their Base fields at the start of each pause or
     * panel update, then passed as the step size to Point.moveTowards.
     */
    private float pauseSpeed;
    private float panelSpeed;
    private Point pauseResumePos;
    private Point pauseRestartPos;
    private Point pauseMenuPos;
    private Point pauseControlsPos;
    private boolean pauseOpen;
    private boolean nextLevelRequested;
    private boolean restartRequested;
    private Point starsTitlePos;
    private Point trophyStarPos;
    private Point trophyLabelPos;
    private Point noFallStarPos;
    private Point noFallLabelPos;
    private Point progressStarPos;
    private Point percentLabelPos;
    /**
     * Three star slots on the level-clear and game-over panels, filled in left to right as
     * starsRevealed grows.
     */
    private Point[] starSlotPos;
    private Point replayButtonPos;
    private Point nextLevelButtonPos;
    private Point menuButtonPos;
    private boolean resumeRequested;
    private boolean menuRequested;
    private boolean starsMenuActive;
    private Point menuPageButtonPos;
    private Point resultButtonPos;
    private Point nextPageButtonPos;
    private Point changeNameButtonPos;
    private Point scorePos;
    private Point userNamePos;
    private Point helpButtonPos;
    private Point postScoreButtonPos;
    private Point gameOverRetryPos;
    private Point gameOverBannerPos;
    private Point gameOverReplayPos;
    private Point gameOverMenuPos;
    private boolean assetsLoaded;
    private boolean levelLoaded;
    private GameBitmap aboutImage;
    private GameBitmap loadingRectImage;
    private GameBitmap outerRectImage;
    private SpriteData[] loadingSprites;
    /**
     * Real loading progress in percent, set by the setLoadProgress calls inside loadLevel.
     */
    private int loadProgress;
    /**
     * Width of the displayed fill in pixels, progress scaled to barFillMax; the loading marker and
     * the walking sprite are placed from it.
     */
    private float progressPx;
    /**
     * Picked with NativeBridge.nextRandom(4) and used directly as an index into loadingSprites, so
     * the sprite array must hold an entry for every value that call can return.
     */
    private int loadingFrame;
    private int barLeft;
    private int barTop;
    private int barInnerLeft;
    private int barInnerTop;
    private int barFillWidth;
    private int barFillMax;
    private int barHeight;
    private int barWidth;
    private int barFillHeight;
    private Point loadingRectPos;
    private Point outerRectPos;
    private boolean nameBannerActive;
    /**
     * Step sizes handed to Point.moveTowards for the pause menu and the result, clear and
     * game-over panels.
     */
    private float pauseSpeedBase = 25f;
    private float panelSpeedBase = 22f;
    private boolean changeNameRequested;
    private int displayedScore;
    private boolean helpRequested;
    private boolean nameSaved;
    private boolean controlsRequested;
    /**
     * Pointer ids that own a drag on the layout editor; onTouchMove only moves an arrow for the
     * pointer that grabbed it.
     */
    private int rightPointerId;
    private int upPointerId;
    private boolean draggingRight;
    private boolean draggingUp;
    /**
     * How many stars have been revealed so far on the level-clear panel; playStarSounds never lets
     * it pass starCount.
     */
    private int starsRevealed;
    private boolean starSoundPlayed;
    private boolean gameOverActive;
    public Player player;
    public GameState gameState;
    public Background background;
    public TileMap tileMap;
    /**
     * Scroll offsets stored by saveCheckpointState and put back by restoreCheckpointState when the
     * player respawns.
     */
    public int savedBgScrollX;
    public float savedBgScrollY;
    public int savedScrollX;
    public int savedScrollY;
    // 404 loading, 400 playing, 401 pause, 402 survival result, 403 level clear,
    // 405 control layout, 406 game over, 407 start prompt, 408 final screen
    public int screenState;
    private boolean rightArrowPressed;
    private Snowfall snowfall;
    public boolean upArrowPressed;
    public MusicPlayer music;
    public boolean touchHeld;
    public boolean resetFlag;
    public boolean highScoreShown;
    /**
     * Start time of the current half-second wait between star reveals.
     */
    private long starTimerStartMs;
    private boolean starTimerStarted;
    /**
     * Sway value stepped once per play update by updateSway; swayTotal adds it up on every step.
     */
    public static float swayOffset = 0;
    private static float swayDirection = 1;
    private String[][] tips;
    private int tipIndex;
    private BitmapFont tipFont;
    private BitmapFont tipLabelFont;
    private BitmapFont pressFont;
    private boolean pushHintVisible;
    private boolean jumpHintVisible;
    /**
     * When timeThrottled is true, update returns early unless 1000 ms have passed since
     * lastUpdateMs.
     */
    long lastUpdateMs;
    private boolean timeThrottled;
    BitmapFont trophyLabelFont;
    BitmapFont noFallLabelFont;
    BitmapFont percentLabelFont;
    private GameBitmap finalScreenImage;
    private Point clearScreenPos;
    private GameBitmap backToMenuImage;
    private GameBitmap playSurvivalImage;
    private Point playSurvivalPos;
    private Point backToMenuPos;
    public static float swayTotal;
    /**
     * Blocks finishLevelFlow from running again until captureLevelState clears it.
     */
    boolean finishRequested = false;
    public SplashEffect splashEffect = new SplashEffect();
    public boolean jumped, paused, inputLocked;

    /**
     * Starts in the loading state with a random tip and loading sprite, and loads only the
     * loading-screen images; the level itself is loaded later from update.
     */
    public LevelScreen() {
        dragHint = "DRAG THE BUTTONS";
        tapHint = "ANYWHERE ON THE SCREEN";
        loadingFrame = 0;
        instance = this;
        screenTimeout = 200;
        // Set here for the life of the screen and cleared in onDestroy.
        GameFlow.adPending = true;
        initTips();
        // Must follow initTips, since the range comes from tips.length; outside mode 601 there is
        // one tip, so the index can only be 0 when nextRandom(1) returns a value in range.
        this.tipIndex = NativeBridge.nextRandom(tips.length);
        this.loadingFrame = NativeBridge.nextRandom(4);
        this.screenState = 404;
        this.aboutImage = new GameBitmap("/Images/GUI/AboutView/about_screen.png");
        this.loadingSprites = SpriteData.loadSprites("/Images/GUI/GamePlayView/loadingkid");
        this.loadingRectImage = new GameBitmap("/Images/GUI/GamePlayView/loadingRectCurve.png");
        this.outerRectImage = new GameBitmap("/Images/GUI/GamePlayView/outerRectCurve.png");
        initFonts();
        layoutLoadingBar();
    }

    /**
     * Every label font starts gray; captureLevelState keeps the gray font for a missed star, and
     * playStarSounds switches an earned one to clearScreenFont when it is revealed.
     */
    private void initFonts() {
        this.tipFont = GameFlow.aboutContentFont;
        this.tipLabelFont = GameFlow.aboutContentFont;
        this.pressFont = GameFlow.gameplayFont;
        this.trophyLabelFont = GameFlow.clearScreenGrayFont;
        this.noFallLabelFont = GameFlow.clearScreenGrayFont;
        this.percentLabelFont = GameFlow.clearScreenGrayFont;
    }

    /**
     * Called once, right after GameState is created in loadLevel; updateHighScore later switches
     * the message font to checkpointFont in mode 602.
     */
    private void applyFonts() {
        if (gameMode == 601) {
            GameState.messageQueue.messageFont = GameFlow.checkpointFont;
        } else {
            GameState.messageQueue.messageFont = GameFlow.gameplayFont;
        }
    }

    /**
     * Each inner array is one tip, and each string in it is drawn as its own line below the label
     * on the loading screen.
     */
    private void initTips() {
        if (gameMode == 601) {
            this.tips = new String[][]{
                    {"Try to collect all trophies in a map"},
                    {"Press jump again in the air to perform", "a trick"},
                    {"Collect at least 80% of stars in a level", "to get an achievement star"},
                    {"Use spring to reach upper areas"},
                    {"Use jump-stunts to give yourself more time in the air"},
                    {"You can change control positions in the pause menu"},
                    {"Watch out for obstacles"},
                    {"Want a greater challenge?", "Try our endless Survival Mode"},
                    {"You can pass through faded obstacles"},
                    {"To get future updates about this game", "Like us on Facebook"},
                    {"You can post your Survival scores on FB", "& compete with your friends"},
                    {"Visit www.studio-games.example for more games"}
            };
        } else {
            this.tips = new String[][]{
                    {"STUNT:   10", "STAR:    10", "TROPHY:  100"}
            };
        }
        // On level 1 both control hints start visible; pressing the right arrow hides the push
        // hint and pressing the up arrow hides the jump hint.
        if (LevelInfo.level == 1) {
            this.jumpHintVisible = true;
            this.pushHintVisible = true;
        }
    }

    /**
     * Only builds a player when sound is enabled; if the constructor throws, the exception is
     * printed and the music field keeps its previous value.
     */
    private void loadMusic() {
        if (GameFlow.soundEnabled) {
            try {
                this.music = new MusicPlayer(100, "/Audio/Gameplay/gameplay" + NativeBridge.nextRandomInRange(1, 4) + ".ogg", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lays the loading bar out in screen percentages. For example, if percentOfWidth gives 80 for
     * 10%, 720 for 90% and 8 for 1%, then barLeft is 80, barWidth is 640, barInnerLeft is 88 and
     * barFillMax is 632.
     */
    private void layoutLoadingBar() {
        this.barLeft = GameFlow.percentOfWidth(10.0f);
        this.barTop = GameFlow.percentOfHeight(60.0f);
        this.barInnerTop = this.barTop + GameFlow.percentOfHeight(1.0f);
        this.barHeight = GameFlow.percentOfHeight(4.0f);
        this.barWidth = GameFlow.percentOfWidth(90.0f) - this.barLeft;
        this.barInnerLeft = this.barLeft + GameFlow.percentOfWidth(1.0f);
        this.barFillWidth = 0;
        this.barFillMax = this.barWidth - GameFlow.percentOfWidth(1.0f);
        this.barFillHeight = this.barHeight - GameFlow.percentOfHeight(2.0f);
        this.loadingRectPos = new Point();
        // progressPx is 0 on the first call, so the marker starts at the inner left edge of the
        // bar.
        this.loadingRectPos.x = this.barInnerLeft + this.progressPx;
        this.loadingRectPos.y = this.barInnerTop;
        this.outerRectPos = new Point();
        // The outer rounded image sits at the right end of the bar, on its top edge.
        this.outerRectPos.x = this.barLeft + this.barWidth;
        this.outerRectPos.y = this.barTop;
    }

    /**
     * Builds fresh Point objects on every level load; their starting values come later from
     * showPauseMenu, showLevelComplete, resetResultPanel and resetMenuAnims.
     */
    private void createPanelPositions() {
        this.pauseBoardPos = new Point();
        this.pauseResumePos = new Point();
        this.pauseRestartPos = new Point();
        this.pauseMenuPos = new Point();
        this.pauseControlsPos = new Point();
        this.mainPanelPos = new Point();
        this.levelCompletePos = new Point();
        this.starsTitlePos = new Point();
        this.trophyStarPos = new Point();
        this.trophyLabelPos = new Point();
        this.noFallStarPos = new Point();
        this.noFallLabelPos = new Point();
        this.percentLabelPos = new Point();
        this.starSlotPos = new Point[3];
        this.starSlotPos[0] = new Point();
        this.starSlotPos[1] = new Point();
        this.starSlotPos[2] = new Point();
        this.replayButtonPos = new Point();
        this.nextLevelButtonPos = new Point();
        this.menuButtonPos = new Point();
        this.menuPageButtonPos = new Point();
        this.resultButtonPos = new Point();
        this.nextPageButtonPos = new Point();
        this.changeNameButtonPos = new Point();
        this.scorePos = new Point();
        this.userNamePos = new Point();
        this.helpButtonPos = new Point();
        this.postScoreButtonPos = new Point();
        this.gameOverRetryPos = new Point();
        this.gameOverBannerPos = new Point();
        this.gameOverReplayPos = new Point();
        this.gameOverMenuPos = new Point();
        this.progressStarPos = new Point();
    }

    /**
     * Loads the whole level in one call from update while the background loop runs. Work done only
     * once per screen (tile tables, assets, GameState, sounds) is guarded by assetsLoaded, so
     * goToNextLevel can reload just the map, music, background and positions.
     */
    private void loadLevel() {
        Log.print("Loading level...");
        setLoadProgress(1);
        // The map must be loaded before Assets.setup, which is given the tile ids found in it.
        this.tileMap = new TileMap(this, LevelInfo.mapWidth, LevelInfo.mapHeight);
        this.tileMap.loadMap("/Maps/newlevel" + LevelInfo.level + ".dat");
        if (!this.assetsLoaded) {
            // Tile tables are built only before the first load and are released in onDestroy.
            Tile.initTables();
        }
        Assets.setup(this, 80f, this.tileMap.collectTileIds());
        if (!this.assetsLoaded) {
            Assets.loadAll();
            Assets.initAll();
            // GameState is created once per screen, and player always refers to the player it
            // owns; later levels reuse both.
            this.gameState = new GameState(this);
            applyFonts();
            this.player = this.gameState.player;
            SoundManager.loadAll();
            this.assetsLoaded = true;
        }
        setLoadProgress(40);
        loadMusic();
        setLoadProgress(40);
        // Snowfall exists only above level 100, and update and draw use the same level check
        // before touching it.
        if (LevelInfo.level > 100) {
            this.snowfall = new Snowfall();
        }
        setLoadProgress(45);
        this.background = LevelInfo.createBackground(this);
        int[] specialTileIds = this.tileMap.collectSpecialTileIds();
        setLoadProgress(50);
        // LevelInfo.reset runs before the totals are assigned, so the counts of tile ids 448 and
        // 462 from this map are what stays in totalStars and totalTrophies.
        LevelInfo.reset();
        LevelInfo.totalStars = this.tileMap.countTiles(448);
        LevelInfo.totalTrophies = this.tileMap.countTiles(462);
        setLoadProgress(55);
        createPanelPositions();
        setLoadProgress(60);
        Assets.applyTileIds(specialTileIds);
        layoutClearScreen();
        setLoadProgress(70);
        // Must come after the background is created, because placeSpawnPlayer calls
        // saveCheckpointState, which reads the background scroll.
        placeSpawnPlayer();
        System.gc();
        setLoadProgress(100);
        // Clearing the loading flag and stopping the loop undo what update did before calling
        // loadLevel; levelLoaded stops update from loading again.
        ScreenConfig.loading = false;
        NativeBridge.stopBackgroundLoop();
        this.levelLoaded = true;
    }

    /**
     * Only levels 110 and up load the final-screen images used by state 408. Both buttons are
     * centred vertically on the line at 80% of the height; play-survival sits 5% of the width from
     * the left edge and back-to-menu is right-aligned with the same margin.
     */
    private void layoutClearScreen() {
        if (LevelInfo.level >= 110) {
            this.finalScreenImage = new GameBitmap("/Images/GUI/GamePlayView/ClearScreen/finalscreen.png");
            this.backToMenuImage = new GameBitmap("/Images/GUI/GamePlayView/ClearScreen/backtomenu.png");
            this.playSurvivalImage = new GameBitmap("/Images/GUI/GamePlayView/ClearScreen/playsurvival");
            this.clearScreenPos = new Point(0, 0);
            int bottomY = GameFlow.percentOfHeight(80.0f);
            int sideX = GameFlow.percentOfWidth(5.0f);
            this.playSurvivalPos = new Point();
            this.playSurvivalPos.y = bottomY - (this.playSurvivalImage.getHeight() / 2);
            this.playSurvivalPos.x = sideX;
            this.backToMenuPos = new Point();
            this.backToMenuPos.x = ScreenConfig.screenWidth - this.backToMenuImage.getWidth() - sideX;
            this.backToMenuPos.y = bottomY - (this.backToMenuImage.getHeight() / 2);
        }
    }

    /**
     * Uses integer arithmetic: with barFillMax 632 and progress 55, 632 * 55 = 34760 and 34760 /
     * 100 gives 347.
     */
    public void setLoadProgress(int progress) {
        this.loadProgress = progress;
        this.barFillWidth = (this.barFillMax * progress) / 100;
    }

    /**
     * Moves the offset by 0.1 per call in the current direction, flips the direction once it
     * passes ±1.5, then clamps. From 1.5 going up it becomes 1.6, the direction flips, the clamp
     * gives 1.5, and the next call gives 1.4.
     */
    private static float updateSway() {
        swayOffset += swayDirection * 0.1f;
        if (swayOffset < -1.5f || swayOffset > 1.5f) {
            swayDirection = -swayDirection;
        }
        swayOffset = MathUtils.clamp(swayOffset, -1.5f, 1.5f);
        swayTotal += swayOffset;
        return swayOffset;
    }

    @Override
    public void update() {
        // Throttled updates run at most once per second; the timestamp is taken after the check.
        if (this.timeThrottled) {
            if (NativeBridge.currentTimeMillis() - this.lastUpdateMs < 1000) {
                return;
            }
            this.lastUpdateMs = NativeBridge.currentTimeMillis();
        }
        // A two-step handshake: the first update with loading off turns it on, starts the
        // background loop and returns; a later update then runs loadLevel in full. screenState
        // stays 404 afterwards, so none of the branches below runs on that update.
        if (this.screenState == 404 && !this.levelLoaded) {
            if (!ScreenConfig.loading) {
                ScreenConfig.loading = true;
                NativeBridge.startBackgroundLoop();
                return;
            }
            loadLevel();
        }
        // Play order: score and high-score check, then sway, then the game state, then snowfall
        // above level 100.
        if (this.screenState == 400) {
            updateHighScore(1.0f);
            swayOffset = updateSway();
            this.gameState.update();
            if (LevelInfo.level > 100) {
                this.snowfall.update();
            }
        } else if (this.screenState == 401) {
            // Pause has three exits. Restart hides the board, then closes the panel, then resets
            // the level. Resume and controls move the board to its closed spot, then close the
            // panel, and resume waits for the panel to close fully. Menu leaves as soon as the
            // board is closed.
            this.pauseSpeed = this.pauseSpeedBase;
            if (this.pauseOpen) {
                animatePauseMenu();
            } else if (this.restartRequested) {
                this.pauseBoardPos = Point.moveTowards(this.pauseBoardPos, Assets.pauseBoardHidden, this.pauseSpeed);
                if (this.pauseBoardPos.isEqualTo(Assets.pauseBoardHidden)) {
                    animatePauseMenuClosing();
                    if (this.mainPanelPos.isEqualTo(Assets.mainPanelClosedPos)) {
                        resetLevel();
                        this.screenState = 400;
                    }
                }
            } else if (this.resumeRequested || this.menuRequested || this.controlsRequested) {
                this.pauseBoardPos = Point.moveTowards(this.pauseBoardPos, Assets.pauseBoardClosed, this.pauseSpeed);
                if (this.pauseBoardPos.isEqualTo(Assets.pauseBoardClosed)) {
                    if (this.menuRequested) {
                        GameFlow.requestState(201);
                    } else if (this.controlsRequested) {
                        // The switch to the layout editor happens in the same step as one closing
                        // move, without waiting for the main panel to reach its closed spot; both
                        // drag flags are cleared so no old drag carries over.
                        animatePauseMenuClosing();
                        this.draggingRight = false;
                        this.draggingUp = false;
                        this.screenState = 405;
                    } else {
                        animatePauseMenuClosing();
                        if (this.mainPanelPos.isEqualTo(Assets.mainPanelClosedPos)) {
                            this.screenState = 400;
                        }
                    }
                }
            }
        } else if (this.screenState == 403) {
            // Level-clear exits slide levelCompletePos away before acting; next level and menu use
            // the exit position, and restart uses the rest position.
            this.panelSpeed = this.panelSpeedBase;
            if (this.starsMenuActive) {
                animateStarsMenu();
            } else if (this.nextLevelRequested) {
                this.levelCompletePos = Point.moveTowards(this.levelCompletePos, Assets.levelCompleteExitPos, this.panelSpeed);
                if (this.levelCompletePos.isEqualTo(Assets.levelCompleteExitPos)) {
                    // After level 110 the final screen is shown instead of loading another level.
                    if (LevelInfo.level == 110) {
                        this.screenState = 408;
                    } else {
                        goToNextLevel();
                    }
                }
            } else if (this.restartRequested) {
                this.levelCompletePos = Point.moveTowards(this.levelCompletePos, Assets.levelCompleteRestPos, this.panelSpeed);
                if (this.levelCompletePos.isEqualTo(Assets.levelCompleteRestPos)) {
                    resetLevel();
                    this.screenState = 400;
                }
            } else if (this.menuRequested) {
                this.levelCompletePos = Point.moveTowards(this.levelCompletePos, Assets.levelCompleteExitPos, this.panelSpeed);
                if (this.levelCompletePos.isEqualTo(Assets.levelCompleteExitPos)) {
                    GameFlow.requestState(201);
                }
            }
        } else if (this.screenState == 402) {
            // On the result panel, menu leaves at once, restart waits for the result button to
            // return to its rest spot, and the change-name and help requests are cleared before
            // they are handled so each runs only once.
            this.panelSpeed = this.panelSpeedBase;
            if (this.nameBannerActive) {
                animateResultPanel();
            } else if (this.menuRequested) {
                GameFlow.requestState(201);
            } else if (this.restartRequested) {
                this.resultButtonPos = Point.moveTowards(this.resultButtonPos, Assets.resultButtonRestPos, this.panelSpeed);
                if (this.resultButtonPos.isEqualTo(Assets.resultButtonRestPos)) {
                    resetLevel();
                    this.screenState = 400;
                }
            } else if (this.changeNameRequested) {
                Log.print("Select Change name");
                this.changeNameRequested = false;
                changeName();
            } else if (this.helpRequested) {
                this.helpRequested = false;
                openHelp();
            }
        } else if (this.screenState == 406) {
            this.panelSpeed = this.panelSpeedBase;
            if (this.gameOverActive) {
                animateGameOverPanel();
            } else if (this.restartRequested) {
                resetLevel();
                this.screenState = 400;
            } else if (this.menuRequested) {
                GameFlow.requestState(201);
            }
        }
    }

    /**
     * Runs only in mode 602 and while the player's animation state is not 1. The text shows once
     * per run, when the score first passes a nonzero topScore; resetLevel clears highScoreShown.
     * Score grows by 0.0045 * dt * momentum, so with dt 1.0 from update and momentum 20 it gains
     * 0.09 per update, about 11 updates per point. Animation state 11 sets the score back to 0.
     */
    private void updateHighScore(float dt) {
        if (gameMode == 602 && this.player.animation.state != 1) {
            if (LevelInfo.score > GameFlow.topScore && GameFlow.topScore != 0 && !this.highScoreShown) {
                SoundManager.play(SoundIds.HIGHSCORE);
                GameState.messageQueue.messageFont = GameFlow.checkpointFont;
                showFloatingText("HighScore", GameFlow.percentOfWidth(60.0f), GameFlow.percentOfHeight(50.0f), false, 1200);
                this.highScoreShown = true;
            }
            LevelInfo.score += 0.0045f * dt * this.player.momentum;
            if (this.player.animation.state == 11) {
                LevelInfo.score = 0.0f;
            }
        }
    }

    /**
     * Every game-over element moves toward its target each step, but the replay and menu buttons
     * only start once the main panel has reached its open position.
     */
    private void animateGameOverPanel() {
        for (int i = 0; i < 3; i++) {
            this.starSlotPos[i] = Point.moveTowards(this.starSlotPos[i], Assets.starSlotTargets[i], this.panelSpeed);
        }
        this.gameOverBannerPos = Point.moveTowards(this.gameOverBannerPos, Assets.gameOverBannerTarget, this.panelSpeed);
        this.trophyStarPos = Point.moveTowards(this.trophyStarPos, Assets.trophyStarTarget, this.panelSpeed);
        this.trophyLabelPos = Point.moveTowards(this.trophyLabelPos, Assets.trophyLabelTarget, this.panelSpeed);
        this.noFallStarPos = Point.moveTowards(this.noFallStarPos, Assets.noFallStarTarget, this.panelSpeed);
        this.noFallLabelPos = Point.moveTowards(this.noFallLabelPos, Assets.noFallLabelTarget, this.panelSpeed);
        this.progressStarPos = Point.moveTowards(this.progressStarPos, Assets.progressStarTarget, this.panelSpeed);
        this.percentLabelPos = Point.moveTowards(this.percentLabelPos, Assets.percentLabelTarget, this.panelSpeed);
        this.gameOverRetryPos = Point.moveTowards(this.gameOverRetryPos, Assets.gameOverRetryTarget, this.panelSpeed);
        this.mainPanelPos = Point.moveTowards(this.mainPanelPos, Assets.mainPanelOpenPos, this.panelSpeed);
        if (this.mainPanelPos.isEqualTo(Assets.mainPanelOpenPos)) {
            this.gameOverReplayPos = Point.moveTowards(this.gameOverReplayPos, Assets.gameOverReplayTarget, this.panelSpeed);
            this.gameOverMenuPos = Point.moveTowards(this.gameOverMenuPos, Assets.gameOverMenuTarget, this.panelSpeed);
        }
    }

    /**
     * setLevel runs first so the next loadLevel reads the new level's map. Assets and the map are
     * freed, but assetsLoaded stays true, so the next load skips the one-time setup. Setting
     * levelLoaded to false with state 404 makes update load again. aboutImage is rebuilt because
     * startGame dropped it, and a new tip and loading sprite are picked.
     */
    private void goToNextLevel() {
        Log.print("===== GO TO NEXT LEVEL ==============");
        LevelInfo.setLevel(LevelInfo.level + 1);
        if (GameFlow.soundEnabled) {
            this.music.pause();
            this.music.release();
            this.music = null;
        }
        Assets.unloadLevel();
        this.tileMap.deallocate();
        this.tileMap = null;
        Assets.loadControlPositions();
        GameState.reset();
        this.aboutImage = new GameBitmap("/Images/GUI/AboutView/about_screen.png");
        setLoadProgress(0);
        this.levelLoaded = false;
        this.tipIndex = NativeBridge.nextRandom(this.tips.length);
        this.background.release();
        this.background = null;
        this.loadingFrame = NativeBridge.nextRandom(4);
        System.gc();
        this.screenState = 404;
    }

    /**
     * The pause board only starts moving once the main panel is fully open.
     */
    private void animatePauseMenu() {
        this.mainPanelPos = Point.moveTowards(this.mainPanelPos, Assets.mainPanelOpenPos, this.pauseSpeed);
        this.pauseResumePos = Point.moveTowards(this.pauseResumePos, Assets.pauseResumeShown, this.pauseSpeed);
        this.pauseRestartPos = Point.moveTowards(this.pauseRestartPos, Assets.pauseRestartShown, this.pauseSpeed);
        this.pauseMenuPos = Point.moveTowards(this.pauseMenuPos, Assets.pauseMenuShown, this.pauseSpeed);
        this.pauseControlsPos = Point.moveTowards(this.pauseControlsPos, Assets.pauseControlsShown, this.pauseSpeed);
        if (this.mainPanelPos.isEqualTo(Assets.mainPanelOpenPos)) {
            this.pauseBoardPos = Point.moveTowards(this.pauseBoardPos, Assets.pauseBoardShown, this.pauseSpeed);
        }
    }

    /**
     * Opens in stages: panel, labels, icons and star slots first; the three buttons once the panel
     * is open; then the level-complete image and the star reveal once the menu button is in place.
     */
    private void animateStarsMenu() {
        this.mainPanelPos = Point.moveTowards(this.mainPanelPos, Assets.mainPanelOpenPos, this.panelSpeed);
        this.starsTitlePos = Point.moveTowards(this.starsTitlePos, Assets.starsTitleShown, this.panelSpeed);
        this.trophyStarPos = Point.moveTowards(this.trophyStarPos, Assets.trophyStarTarget, this.panelSpeed);
        this.trophyLabelPos = Point.moveTowards(this.trophyLabelPos, Assets.trophyLabelTarget, this.panelSpeed);
        this.noFallStarPos = Point.moveTowards(this.noFallStarPos, Assets.noFallStarTarget, this.panelSpeed);
        this.noFallLabelPos = Point.moveTowards(this.noFallLabelPos, Assets.noFallLabelTarget, this.panelSpeed);
        this.progressStarPos = Point.moveTowards(this.progressStarPos, Assets.progressStarTarget, this.panelSpeed);
        this.percentLabelPos = Point.moveTowards(this.percentLabelPos, Assets.percentLabelTarget, this.panelSpeed);
        for (int i = 0; i < 3; i++) {
            this.starSlotPos[i] = Point.moveTowards(this.starSlotPos[i], Assets.starSlotTargets[i], this.panelSpeed);
        }
        if (this.mainPanelPos.isEqualTo(Assets.mainPanelOpenPos)) {
            this.replayButtonPos = Point.moveTowards(this.replayButtonPos, Assets.replayButtonTarget, this.panelSpeed);
            this.nextLevelButtonPos = Point.moveTowards(this.nextLevelButtonPos, Assets.nextLevelButtonTarget, this.panelSpeed);
            this.menuButtonPos = Point.moveTowards(this.menuButtonPos, Assets.menuButtonTarget, this.panelSpeed);
            if (this.menuButtonPos.isEqualTo(Assets.menuButtonTarget)) {
                if (GameFlow.soundEnabled && !this.starSoundPlayed) {
                    this.starSoundPlayed = true;
                }
                this.levelCompletePos = Point.moveTowards(this.levelCompletePos, Assets.levelCompleteShown, this.panelSpeed);
                playStarSounds();
            }
        }
    }

    // Reveals one earned star every half second.
    private void playStarSounds() {
        // The timer starts on the first call, so the first star appears about half a second after
        // the menu button arrives.
        if (!this.starTimerStarted) {
            this.starTimerStartMs = NativeBridge.currentTimeMillis();
            this.starTimerStarted = true;
        }
        if (NativeBridge.currentTimeMillis() - this.starTimerStartMs > 500) {
            this.starsRevealed++;
            // Once every earned star is shown, further ticks pin the count and change nothing.
            // Icons follow a fixed order (percent, then trophy, then no-fall), not slot order. For
            // example, with trophy and no-fall earned, the first reveal colours the trophy icon
            // and the second the no-fall icon.
            if (this.starsRevealed > this.starCount) {
                this.starsRevealed = this.starCount;
            } else {
                if (this.percentEarned) {
                    this.progressStarIcon = Assets.progressStarIconImage;
                    this.percentLabelFont = GameFlow.clearScreenFont;
                    this.percentEarned = false;
                } else if (this.trophyEarned) {
                    this.trophyStarIcon = Assets.trophyStarIconImage;
                    this.trophyLabelFont = GameFlow.clearScreenFont;
                    this.trophyEarned = false;
                } else if (this.noFallEarned) {
                    this.noFallStarIcon = Assets.noFallStarIconImage;
                    this.noFallLabelFont = GameFlow.clearScreenFont;
                    this.noFallEarned = false;
                }
                // Reveals 1 and 2 play the single-star sound and reveal 3 plays the three-star
                // sound, so a three-star level plays the single sound twice first.
                if (this.starsRevealed < 3) {
                    SoundManager.play(SoundIds.STAR);
                } else if (this.starsRevealed == 3) {
                    Log.print("PLAY 3 STARS SOUND");
                    SoundManager.play(SoundIds.THREE_STARS);
                }
                // The wait restarts only after a star was revealed, so each reveal is half a
                // second after the last.
                this.starTimerStartMs = NativeBridge.currentTimeMillis();
            }
        }
    }

    /**
     * Makes one closing step per call; callers repeat it across updates until mainPanelPos equals
     * the closed position.
     */
    private void animatePauseMenuClosing() {
        this.pauseResumePos = Point.moveTowards(this.pauseResumePos, Assets.pauseResumeHidden, this.pauseSpeed);
        this.pauseRestartPos = Point.moveTowards(this.pauseRestartPos, Assets.pauseRestartHidden, this.pauseSpeed);
        this.pauseMenuPos = Point.moveTowards(this.pauseMenuPos, Assets.pauseMenuHidden, this.pauseSpeed);
        this.pauseControlsPos = Point.moveTowards(this.pauseControlsPos, Assets.pauseControlsHidden, this.pauseSpeed);
        this.mainPanelPos = Point.moveTowards(this.mainPanelPos, Assets.mainPanelClosedPos, this.pauseSpeed);
    }

    /**
     * Every state that overlays play (pause, result, clear, layout, game over) first redraws the
     * background, tiles and game state, then draws its own panel on top, so the level stays
     * visible behind it.
     */
    @Override
    public void draw(Canvas g, float alpha) {
        if (this.screenState == 404) {
            GameBitmap.draw(g, this.aboutImage, 0, 0);
            // In mode 601 the tip lines start at 82% of the height, one font height plus 3% of the
            // height apart. The x is 10% of the width plus tipX, so about 20% of the width. The
            // other mode uses the same layout at 12% of the height, with text at about 22% of the
            // width.
            if (gameMode == 601) {
                this.tipLabelFont.draw("TIP: ", g, GameFlow.percentOfWidth(10.0f), (GameFlow.percentOfHeight(82.0f) - (this.tipLabelFont.getHeight() / 2)));
                int tipX = GameFlow.percentOfWidth(10.0f);
                for (int x = 0; x < this.tips[this.tipIndex].length; x++) {
                    String Tip_Text = this.tips[this.tipIndex][x].toUpperCase();
                    int lineGap = GameFlow.percentOfHeight(3.0f);
                    int textX = GameFlow.percentOfWidth(10.0f) + tipX;
                    int baseY = GameFlow.percentOfHeight(82.0f) - (this.tipFont.getHeight() / 2);
                    int textY = baseY + ((this.tipFont.getHeight() + lineGap) * x);
                    this.tipFont.draw(Tip_Text, g, textX, textY);
                }
            } else {
                this.tipLabelFont.draw("POINTS: ", g, GameFlow.percentOfWidth(10.0f), (GameFlow.percentOfHeight(12.0f) - (this.tipLabelFont.getHeight() / 2)));
                int tipX = GameFlow.percentOfWidth(12.0f);
                for (int x = 0; x < this.tips[this.tipIndex].length; x++) {
                    String Tip_Text = this.tips[this.tipIndex][x].toUpperCase();
                    int lineGap = GameFlow.percentOfHeight(3.0f);
                    int textX = GameFlow.percentOfWidth(10.0f) + tipX;
                    int baseY = GameFlow.percentOfHeight(12.0f) - (this.tipFont.getHeight() / 2);
                    int textY = baseY + ((this.tipFont.getHeight() + lineGap) * x);
                    this.tipFont.draw(Tip_Text, g, textX, textY);
                }
            }
            // Displayed progress reaches exactly 100 only through the jump from 95 in
            // updateProgressBar, and only then does a touch start the game; the prompt text
            // depends on network availability.
            if (this.progress == 100.0f) {
                if (!NativeBridge.isNetworkAvailable()) {
                    String press_Text = "Press to continue";
                    this.pressFont.draw(press_Text, g, GameFlow.percentOfWidth(50.0f) - (this.pressFont.getTextWidth(press_Text) / 2), this.barInnerTop - (this.pressFont.getHeight() / 2));
                } else {
                    String press_Text = "Touch to continue";
                    this.pressFont.draw(press_Text, g, GameFlow.percentOfWidth(50.0f) - (this.pressFont.getTextWidth(press_Text) / 2), this.barInnerTop - (this.pressFont.getHeight() / 2));
                }
            } else {
                // The bar advances when a frame is drawn, not per update, so its speed depends on
                // the frame rate.
                updateProgressBar();
                GameBitmap.drawAt(g, this.outerRectImage, this.outerRectPos.x, this.outerRectPos.y);
                GameBitmap.fillRect(g, this.barLeft, this.barTop, this.barWidth, this.barHeight, 211, 211, 211);
                GameBitmap.drawAt(g, this.loadingRectImage, this.loadingRectPos.x - 1.0f, this.loadingRectPos.y);
                GameBitmap.fillRect(g, this.barInnerLeft, this.barInnerTop, (int) this.progressPx, this.barFillHeight, 0, 128, 255);
                // The sprite is shifted left by 60% of its width from the fill's end and stands on
                // the bar, 2% of the height below the inner top. For example, a 50 px wide sprite
                // starts 30 px left of the fill's end.
                GameBitmap.draw(g, this.loadingSprites[this.loadingFrame].image, (this.barInnerLeft + (int) this.progressPx) - ((this.loadingSprites[this.loadingFrame].image.getWidth() * 60) / 100), (this.barInnerTop - this.loadingSprites[this.loadingFrame].image.getHeight()) + GameFlow.percentOfHeight(2.0f));
            }
        } else if (this.screenState == 400) {
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            // The score HUD shows in mode 602; the HI-Score label shows topScore until the current
            // score passes it, then shows the current score.
            if (gameMode == 602) {
                int hudY = GameFlow.percentOfHeight(5.0f);
                GameFlow.gameplayFont.draw("" + ((int) LevelInfo.score), g, GameFlow.percentOfWidth(3.0f), hudY - (GameFlow.gameplayFont.getHeight() / 2));
                if (LevelInfo.score <= GameFlow.topScore) {
                    GameFlow.aboutContentFont.draw("HI-Score: " + GameFlow.topScore, g, GameFlow.percentOfWidth(70.0f) - (GameFlow.aboutContentFont.getTextWidth("HI-Score: " + GameFlow.topScore) / 2), hudY - (GameFlow.aboutContentFont.getHeight() / 2), 1.5f, 1.0f);
                } else {
                    GameFlow.aboutContentFont.draw("HI-Score: " + ((int) LevelInfo.score), g, GameFlow.percentOfWidth(70.0f) - (GameFlow.aboutContentFont.getTextWidth("HI-Score: " + ((int) LevelInfo.score)) / 2), hudY - (GameFlow.aboutContentFont.getHeight() / 2), 1.5f, 1.0f);
                }
            }
            if (this.rightArrowPressed) {
                GameBitmap.drawAt(g, Assets.rightArrowPressedImage, Assets.rightArrowPressedPos.x, Assets.rightArrowPressedPos.y);
            } else {
                GameBitmap.drawAt(g, Assets.rightArrowImage, Assets.rightArrowPos.x, Assets.rightArrowPos.y);
            }
            if (this.upArrowPressed) {
                GameBitmap.drawAt(g, Assets.upArrowPressedImage, Assets.upArrowPressedPos.x, Assets.upArrowPressedPos.y);
            } else {
                GameBitmap.drawAt(g, Assets.upArrowImage, Assets.upArrowPos.x, Assets.upArrowPos.y);
            }
            // The control hints appear only on level 1 and only until the matching arrow is first
            // pressed.
            if (LevelInfo.level == 1) {
                if (this.pushHintVisible) {
                    GameBitmap.drawAt(g, Assets.pushHintImage, Assets.pushHintPos.x, Assets.pushHintPos.y);
                }
                if (this.jumpHintVisible) {
                    GameBitmap.drawAt(g, Assets.jumpHintImage, Assets.jumpHintPos.x, Assets.jumpHintPos.y);
                }
            }
            // The level HUD in mode 601 shows lives, a star fill bar, a trophy icon and
            // collected/total trophies.
            if (gameMode == 601) {
                GameBitmap.drawAt(g, Assets.livesIconImage, Assets.livesIconPos.x, Assets.livesIconPos.y);
                GameFlow.gameplayFont.draw("x" + LevelInfo.lives, g, Assets.livesTextPos.x, Assets.livesTextPos.y);
                GameBitmap.drawAt(g, Assets.starIconImage, Assets.starIconPos.x, Assets.starIconPos.y);
                GameBitmap.drawAt(g, Assets.trophyIconImage, Assets.trophyIconPos.x, Assets.trophyIconPos.y);
                // The fill height is the image height times starsCollected / totalStars, using
                // integer division. It is drawn from the bottom edge upward. For example, height
                // 100 with 3 of 12 gives 25 px, drawn from source y 75 at progressBarPos.y + 75.
                // This assumes LevelInfo.totalStars is above zero.
                GameBitmap.drawRegion(g, Assets.progressBarFillImage, (int) Assets.progressBarPos.x, ((int) Assets.progressBarPos.y + Assets.progressBarFillImage.getHeight()) - ((Assets.progressBarFillImage.getHeight() * LevelInfo.starsCollected) / LevelInfo.totalStars), 0, Assets.progressBarFillImage.getHeight() - ((Assets.progressBarFillImage.getHeight() * LevelInfo.starsCollected) / LevelInfo.totalStars), Assets.progressBarFillImage.getWidth(), (Assets.progressBarFillImage.getHeight() * LevelInfo.starsCollected) / LevelInfo.totalStars);
                GameBitmap.drawAt(g, Assets.checkpointIconImage, Assets.checkpointIconPos.x, Assets.checkpointIconPos.y);
                GameFlow.gameplayFont.draw(LevelInfo.trophiesCollected + "/" + LevelInfo.totalTrophies, g, Assets.progressTextPos.x, Assets.progressTextPos.y);
            }
            GameBitmap.drawAt(g, Assets.pauseButtonImage, Assets.pauseButtonPos.x, Assets.pauseButtonPos.y);
            GameState.messageQueue.draw(g);
            if (LevelInfo.level > 100) {
                this.snowfall.draw(g);
            }
        } else if (this.screenState == 401) {
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            GameBitmap.drawAt(g, Assets.mainPanelImage, this.mainPanelPos.x, this.mainPanelPos.y);
            GameBitmap.drawAt(g, Assets.pauseResumeImage, this.pauseResumePos.x, this.pauseResumePos.y);
            GameBitmap.drawAt(g, Assets.pauseRestartImage, this.pauseRestartPos.x, this.pauseRestartPos.y);
            GameBitmap.drawAt(g, Assets.pauseMenuImage, this.pauseMenuPos.x, this.pauseMenuPos.y);
            GameBitmap.drawAt(g, Assets.pauseControlsImage, this.pauseControlsPos.x, this.pauseControlsPos.y);
            GameBitmap.drawAt(g, Assets.pauseBoardImage, this.pauseBoardPos.x, this.pauseBoardPos.y);
            // The pause title shows the level number in mode 601 and the word SURVIVAL in every
            // other mode.
            if (gameMode == 601) {
                GameFlow.gameplayFont.draw("LEVEL: " + LevelInfo.level, g, GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth("LEVEL: " + LevelInfo.level) / 2), GameFlow.percentOfHeight(10.0f) - GameFlow.gameplayFont.getHeight());
            } else {
                GameFlow.gameplayFont.draw("SURVIVAL", g, GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth("SURVIVAL") / 2), GameFlow.percentOfHeight(10.0f) - GameFlow.gameplayFont.getHeight());
            }
        } else if (this.screenState == 402) {
            // displayedScore was fixed by finishLevelScore, so later changes to LevelInfo.score do
            // not show here.
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            GameBitmap.drawAt(g, Assets.mainPanelImage, this.mainPanelPos.x, this.mainPanelPos.y);
            GameBitmap.drawAt(g, Assets.changeNameButtonImage, this.changeNameButtonPos.x, this.changeNameButtonPos.y);
            GameFlow.gameplayFont.draw(GameFlow.userName, g, this.userNamePos.x, this.userNamePos.y);
            GameFlow.gameplayFont.draw("" + this.displayedScore, g, this.scorePos.x, this.scorePos.y);
            GameBitmap.drawAt(g, Assets.helpButtonImage, this.helpButtonPos.x, this.helpButtonPos.y);
            GameBitmap.drawAt(g, Assets.postScoreButtonImage, this.postScoreButtonPos.x, this.postScoreButtonPos.y);
            GameBitmap.drawAt(g, Assets.resultButtonImage, this.resultButtonPos.x, this.resultButtonPos.y);
            GameBitmap.drawAt(g, Assets.nextPageButtonImage, this.nextPageButtonPos.x, this.nextPageButtonPos.y);
            GameBitmap.drawAt(g, Assets.menuPageButtonImage, this.menuPageButtonPos.x, this.menuPageButtonPos.y);
        } else if (this.screenState == 403) {
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            GameBitmap.drawAt(g, Assets.mainPanelImage, this.mainPanelPos.x, this.mainPanelPos.y);
            GameBitmap.drawAt(g, Assets.starsTitleImage, this.starsTitlePos.x, this.starsTitlePos.y);
            GameBitmap.drawAt(g, Assets.replayButtonImage, this.replayButtonPos.x, this.replayButtonPos.y);
            GameBitmap.drawAt(g, Assets.nextLevelButtonImage, this.nextLevelButtonPos.x, this.nextLevelButtonPos.y);
            GameBitmap.drawAt(g, Assets.menuButtonImage, this.menuButtonPos.x, this.menuButtonPos.y);
            GameBitmap.drawAt(g, this.trophyStarIcon, this.trophyStarPos.x, this.trophyStarPos.y);
            GameBitmap.drawAt(g, this.noFallStarIcon, this.noFallStarPos.x, this.noFallStarPos.y);
            GameBitmap.drawAt(g, this.progressStarIcon, this.progressStarPos.x, this.progressStarPos.y);
            this.trophyLabelFont.draw(trophyLabel, g, this.trophyLabelPos.x, this.trophyLabelPos.y);
            this.noFallLabelFont.draw(noFallLabel, g, this.noFallLabelPos.x, this.noFallLabelPos.y);
            // Called during draw, so the percent label and Assets stats are recomputed on every
            // frame of this panel.
            updateCompletionText();
            this.percentLabelFont.draw(percentLabel, g, this.percentLabelPos.x, this.percentLabelPos.y);
            // Slots below starsRevealed get the filled star and the rest get the empty one, so
            // stars appear left to right as playStarSounds counts up.
            for (int i = 0; i < this.starsRevealed; i++) {
                GameBitmap.drawAt(g, Assets.starFilledImage, this.starSlotPos[i].x, this.starSlotPos[i].y);
            }
            for (int i = this.starsRevealed; i < 3; i++) {
                GameBitmap.drawAt(g, Assets.starEmptyImage, this.starSlotPos[i].x, this.starSlotPos[i].y);
            }
            GameBitmap.drawAt(g, Assets.levelCompleteImage, this.levelCompletePos.x, this.levelCompletePos.y);
        } else if (this.screenState == 405) {
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            int titleY = GameFlow.percentOfHeight(20.0f);
            GameFlow.gameplayFont.draw(this.dragHint, g, GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth(this.dragHint) / 2), titleY - (GameFlow.gameplayFont.getHeight() / 2));
            GameFlow.gameplayFont.draw(this.tapHint, g, GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth(this.tapHint) / 2), titleY + GameFlow.gameplayFont.getHeight());
            GameBitmap.drawAt(g, Assets.rightArrowImage, Assets.rightArrowPos.x, Assets.rightArrowPos.y);
            GameBitmap.drawAt(g, Assets.upArrowImage, Assets.upArrowPos.x, Assets.upArrowPos.y);
            GameBitmap.drawAt(g, Assets.saveButtonImage, Assets.saveButtonPos.x, Assets.saveButtonPos.y);
        } else if (this.screenState == 406) {
            this.background.draw(g);
            this.tileMap.draw(g, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.gameState.draw(g);
            GameBitmap.drawAt(g, Assets.mainPanelImage, this.mainPanelPos.x, this.mainPanelPos.y);
            GameBitmap.drawAt(g, Assets.gameOverBannerImage, this.gameOverBannerPos.x, this.gameOverBannerPos.y);
            GameBitmap.drawAt(g, Assets.trophyStarGrayImage, this.trophyStarPos.x, this.trophyStarPos.y);
            GameBitmap.drawAt(g, Assets.noFallStarGrayImage, this.noFallStarPos.x, this.trophyStarPos.y);
            GameBitmap.drawAt(g, Assets.progressStarGrayImage, this.progressStarPos.x, this.trophyStarPos.y);
            GameFlow.clearScreenGrayFont.draw(trophyLabel, g, this.trophyLabelPos.x, this.trophyLabelPos.y);
            GameFlow.clearScreenGrayFont.draw(noFallLabel, g, this.noFallLabelPos.x, this.noFallLabelPos.y);
            updateCompletionText();
            GameFlow.clearScreenGrayFont.draw(percentLabel, g, this.percentLabelPos.x, this.percentLabelPos.y);
            for (int i = 0; i < 3; i++) {
                GameBitmap.drawAt(g, Assets.starEmptyImage, this.starSlotPos[i].x, this.starSlotPos[i].y);
            }
            GameBitmap.drawAt(g, Assets.gameOverRetryImage, this.gameOverRetryPos.x, this.gameOverRetryPos.y);
            GameBitmap.drawAt(g, Assets.replayButtonImage, this.gameOverReplayPos.x, this.gameOverReplayPos.y);
            GameBitmap.drawAt(g, Assets.menuButtonImage, this.gameOverMenuPos.x, this.gameOverMenuPos.y);
        } else if (this.screenState == 407) {
            GameBitmap.draw(g, this.aboutImage, (ScreenConfig.screenWidth / 2) - (this.aboutImage.getWidth() / 2), (ScreenConfig.screenHeight / 2) - (this.aboutImage.getHeight() / 2));
            if (!NativeBridge.isNetworkAvailable()) {
                String press_Text = "Press to play";
                GameFlow.gameplayFont.draw(press_Text, g, GameFlow.percentOfWidth(20.0f) - (GameFlow.gameplayFont.getTextWidth(press_Text) / 2), GameFlow.percentOfHeight(20.0f) - (GameFlow.gameplayFont.getHeight() / 2));
            } else {
                String press_Text = "Touch to play";
                GameFlow.gameplayFont.draw(press_Text, g, GameFlow.percentOfWidth(20.0f) - (GameFlow.gameplayFont.getTextWidth(press_Text) / 2), GameFlow.percentOfHeight(20.0f) - (GameFlow.gameplayFont.getHeight() / 2));
            }
        } else if (this.screenState == 408) {
            GameBitmap.drawAt(g, this.finalScreenImage, this.clearScreenPos.x, this.clearScreenPos.y);
            GameBitmap.drawAt(g, this.backToMenuImage, this.backToMenuPos.x, this.backToMenuPos.y);
            GameBitmap.drawAt(g, this.playSurvivalImage, this.playSurvivalPos.x, this.playSurvivalPos.y);
        }
    }

    /**
     * Before the one-time assets are loaded the bar gains 0.4 per frame, so 95 takes about 238
     * frames; after that it gains 1.0. It holds at 95 until loadProgress is 100, then jumps to
     * 100, and draw stops calling this method. With barFillMax 632, progress 50 gives progressPx
     * 316.
     */
    private void updateProgressBar() {
        if (!this.assetsLoaded) {
            this.progress += 0.4f;
        } else {
            this.progress += 1.0f;
        }
        this.progress = MathUtils.clamp(this.progress, 0.0f, 95.0f);
        if (this.progress == 95.0f && this.loadProgress == 100) {
            this.progress = this.loadProgress;
        }
        this.progressPx = this.progress * this.barFillMax / 100.0f;
        this.loadingRectPos.x = this.barInnerLeft + this.progressPx;
    }

    /**
     * The first part comes from GameFlow.toPercent; if toPercent(9, 12) returns 75, the label
     * reads 75%/80%.
     */
    private void updateCompletionText() {
        percentLabel = GameFlow.toPercent(LevelInfo.starsCollected, LevelInfo.totalStars) + "%/80%";
        Assets.updateStats();
    }

    /**
     * Each state takes its own set of touch targets, and most branches return after the first
     * match, so when targets overlap the one tested first wins.
     */
    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        if (this.screenState == 400) {
            // Arrows are hit-tested with a margin of half the image width. The right arrow is
            // tested first, so a touch on both only flaps. In animation state 11 the up arrow also
            // flaps instead of jumping.
            if (GameBitmap.containsPointWithMargin(x, y, Assets.rightArrowImage, Assets.rightArrowPos.x, Assets.rightArrowPos.y, Assets.rightArrowImage.getWidth() / 2)) {
                flapPlayer();
                this.rightArrowPressed = true;
                this.pushHintVisible = false;
            } else if (GameBitmap.containsPointWithMargin(x, y, Assets.upArrowImage, Assets.upArrowPos.x, Assets.upArrowPos.y, Assets.upArrowImage.getWidth() / 2)) {
                if (this.player.animation.state == 11) {
                    flapPlayer();
                } else {
                    jumpPlayer();
                }
                this.jumpHintVisible = false;
                this.upArrowPressed = true;
            }
            // The pause hit box runs from one image height left and above the button to twice its
            // width and height beyond it, and it is tested apart from the arrows, so one touch can
            // press an arrow and open the pause menu.
            if (x > Assets.pauseButtonPos.x - Assets.pauseButtonImage.getHeight() && y > Assets.pauseButtonPos.y - Assets.pauseButtonImage.getHeight() && x < Assets.pauseButtonPos.x + (Assets.pauseButtonImage.getWidth() * 2) && y < Assets.pauseButtonPos.y + (Assets.pauseButtonImage.getHeight() * 2)) {
                showPauseMenu();
                return;
            } else {
                return;
            }
        }
        // Touches on the loading screen do nothing until the displayed progress is 100.
        if (this.screenState == 404) {
            if (this.progress == 100.0f) {
                startGame();
                return;
            }
            return;
        }
        // Buttons are tested at their current animated positions, so a touch can select one while
        // it is still sliding in.
        if (this.screenState == 401) {
            if (GameBitmap.containsPoint(x, y, Assets.pauseResumeImage, this.pauseResumePos.x, this.pauseResumePos.y)) {
                selectResumeOption();
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.pauseRestartImage, this.pauseRestartPos.x, this.pauseRestartPos.y)) {
                selectRestartOption();
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.pauseMenuImage, this.pauseMenuPos.x, this.pauseMenuPos.y)) {
                selectMenuOption();
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.pauseControlsImage, this.pauseControlsPos.x, this.pauseControlsPos.y)) {
                selectControlsOption();
                return;
            } else {
                return;
            }
        }
        // On the result panel the next-page button replays the level and starts a download of the
        // middle ad; help and change name first set nameBannerActive to false so update reaches
        // their request flags.
        if (this.screenState == 402) {
            if (GameBitmap.containsPoint(x, y, Assets.nextPageButtonImage, this.nextPageButtonPos.x, this.nextPageButtonPos.y)) {
                selectReplayOption();
                AdManager.downloadAd("middle");
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.menuPageButtonImage, this.menuPageButtonPos.x, this.menuPageButtonPos.y)) {
                selectMenuOption();
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.helpButtonImage, this.helpButtonPos.x, this.helpButtonPos.y)) {
                this.nameBannerActive = false;
                this.helpRequested = true;
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.postScoreButtonImage, this.postScoreButtonPos.x, this.postScoreButtonPos.y)) {
                postScore();
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.changeNameButtonImage, this.changeNameButtonPos.x, this.changeNameButtonPos.y)) {
                this.nameBannerActive = false;
                this.changeNameRequested = true;
                return;
            } else {
                return;
            }
        }
        if (this.screenState == 403) {
            if (GameBitmap.containsPoint(x, y, Assets.replayButtonImage, this.replayButtonPos.x, this.replayButtonPos.y)) {
                selectReplayOption();
                AdManager.downloadAd("middle");
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.nextLevelButtonImage, this.nextLevelButtonPos.x, this.nextLevelButtonPos.y)) {
                selectNextLevelOption();
                AdManager.downloadAd("middle");
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.menuButtonImage, this.menuButtonPos.x, this.menuButtonPos.y)) {
                selectMenuOption();
                return;
            } else {
                return;
            }
        }
        // The save test does not return, so the same touch can also start dragging an arrow; when
        // the two arrows overlap, one pointer can grab both.
        if (this.screenState == 405) {
            if (GameBitmap.containsPoint(x, y, Assets.saveButtonImage, Assets.saveButtonPos.x, Assets.saveButtonPos.y)) {
                saveControlsAndPause();
            }
            if (GameBitmap.containsPoint(x, y, Assets.rightArrowImage, Assets.rightArrowPos.x, Assets.rightArrowPos.y)) {
                this.draggingRight = true;
                this.rightPointerId = pointerId;
            }
            if (GameBitmap.containsPoint(x, y, Assets.upArrowImage, Assets.upArrowPos.x, Assets.upArrowPos.y)) {
                this.draggingUp = true;
                this.upPointerId = pointerId;
                return;
            }
            return;
        }
        if (this.screenState == 406) {
            if (GameBitmap.containsPoint(x, y, Assets.replayButtonImage, this.gameOverReplayPos.x, this.gameOverReplayPos.y)) {
                selectReplayOption();
                AdManager.downloadAd("middle");
                return;
            } else if (GameBitmap.containsPoint(x, y, Assets.menuButtonImage, this.gameOverMenuPos.x, this.gameOverMenuPos.y)) {
                selectMenuOption();
                return;
            } else {
                return;
            }
        }
        if (this.screenState == 407) {
            startGame();
        } else if (this.screenState == 408) {
            if (GameBitmap.containsPoint(x, y, this.playSurvivalImage, this.playSurvivalPos.x, this.playSurvivalPos.y)) {
                GameFlow.requestState(208);
            } else if (GameBitmap.containsPoint(x, y, this.backToMenuImage, this.backToMenuPos.x, this.backToMenuPos.y)) {
                GameFlow.requestState(201);
            }
        }
    }

    /**
     * Starts the background save and reopens the pause menu at once, without waiting for the write
     * to finish.
     */
    private void saveControlsAndPause() {
        saveControlPositions();
        showPauseMenu();
    }

    private void selectControlsOption() {
        GameFlow.playClick();
        this.pauseOpen = false;
        this.controlsRequested = true;
    }

    /**
     * Sends the score with its fraction dropped, through NativeBridge.sendStat.
     */
    private void postScore() {
        GameFlow.playClick();
        NativeBridge.sendStat((int) LevelInfo.score, "http://www.studio-games.example/fbPost/score_feed.php");
    }

    /**
     * Input longer than 8 characters is cut to 8. It is ignored when it is blank after trimming,
     * or when it equals the current name ignoring case (the current name is trimmed, the input is
     * not). An accepted name saves the name and the current score, sets topScore to that score and
     * recentres the name banner.
     */
    private void changeName() {
        GameFlow.playClick();
        String user_name = NativeBridge.getUserInput("Enter your name [max 8 letters]");
        if (user_name != null) {
            if (user_name.length() > 8) {
                user_name = user_name.substring(0, 8);
            }
            if (GameFlow.userName.trim().toLowerCase().equals(user_name.toLowerCase()) || user_name.trim().equals("")) {
                return;
            }
            GameFlow.userName = user_name;
            GameFlow.saveUserName();
            GameFlow.saveScore((int) LevelInfo.score);
            GameFlow.topScore = (int) LevelInfo.score;
            showNameBanner();
        }
    }

    private void openHelp() {
        GameFlow.playClick();
        GameFlow.requestState(207);
    }

    /**
     * Runs the same name prompt as changeName, but only while the stored name is still the literal
     * "player".
     */
    private void promptNameIfDefault() {
        if (GameFlow.userName.equals("player")) {
            String user_name = NativeBridge.getUserInput("Enter your name [max 8 letters]");
            if (user_name != null) {
                if (user_name.length() > 8) {
                    user_name = user_name.substring(0, 8);
                }
                if (GameFlow.userName.trim().toLowerCase().equals(user_name.toLowerCase()) || user_name.trim().equals("")) {
                    return;
                }
                GameFlow.userName = user_name;
                GameFlow.saveUserName();
                GameFlow.saveScore((int) LevelInfo.score);
                GameFlow.topScore = (int) LevelInfo.score;
                showNameBanner();
            }
        }
    }

    /**
     * Shown at the start of play, after each reset, and on a respawn that falls back to the spawn
     * tile.
     */
    public void showGoText() {
        showFloatingText("GO!!", GameFlow.percentOfWidth(55.0f), GameFlow.percentOfHeight(50.0f), false);
    }

    /**
     * Moves to play and starts the music. The music player must exist whenever sound is enabled.
     * aboutImage is dropped here and rebuilt by goToNextLevel.
     */
    private void startGame() {
        showGoText();
        this.screenState = 400;
        // Progress is reset so the next loading screen starts empty. layoutLoadingBar lays the
        // bar out again, and the marker follows the progress from the next draw.
        this.progress = 0.0f;
        this.loadProgress = 0;
        layoutLoadingBar();
        if (GameFlow.soundEnabled) {
            Log.print("play music");
            this.music.play();
        }
        this.aboutImage = null;
    }

    /**
     * In play, any pointer going up clears both pressed flags, so lifting one finger also drops
     * the other arrow's pressed look.
     */
    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        this.touchHeld = false;
        if (this.screenState == 400) {
            if (this.rightArrowPressed) {
                this.rightArrowPressed = false;
            }
            if (this.upArrowPressed) {
                this.upArrowPressed = false;
                return;
            }
            return;
        }
        // Pointer ids fall back to 0 on release, but a drag flag is only cleared when the release
        // point lies on that arrow's image.
        if (this.screenState == 405) {
            if (pointerId == this.rightPointerId) {
                this.rightPointerId = 0;
            }
            if (pointerId == this.upPointerId) {
                this.upPointerId = 0;
            }
            if (GameBitmap.containsPoint(x, y, Assets.rightArrowImage, Assets.rightArrowPos.x, Assets.rightArrowPos.y)) {
                this.draggingRight = false;
            } else if (GameBitmap.containsPoint(x, y, Assets.upArrowImage, Assets.upArrowPos.x, Assets.upArrowPos.y)) {
                this.draggingUp = false;
            }
        }
    }

    /**
     * Keeps each dragged arrow's centre inside the screen, then stores its top-left corner. For
     * example, with a 100 px wide arrow, x 20 is raised to 50 and the stored x becomes 0.
     */
    @Override
    public void onTouchMove(int pointerId, int x, int y) {
        if (this.screenState == 405) {
            if (this.draggingRight && pointerId == this.rightPointerId) {
                if (x < Assets.rightArrowImage.getWidth() / 2) {
                    x = Assets.rightArrowImage.getWidth() / 2;
                } else if (x > ScreenConfig.screenWidth - (Assets.rightArrowImage.getWidth() / 2)) {
                    x = ScreenConfig.screenWidth - (Assets.rightArrowImage.getWidth() / 2);
                }
                if (y < Assets.rightArrowImage.getHeight() / 2) {
                    y = Assets.rightArrowImage.getHeight() / 2;
                } else if (y > ScreenConfig.screenHeight - (Assets.rightArrowImage.getHeight() / 2)) {
                    y = ScreenConfig.screenHeight - (Assets.rightArrowImage.getHeight() / 2);
                }
                Assets.rightArrowPos.setXY(x - (Assets.rightArrowImage.getWidth() / 2), y - (Assets.rightArrowImage.getHeight() / 2));
            }
            if (this.draggingUp && pointerId == this.upPointerId) {
                if (x < Assets.upArrowImage.getWidth() / 2) {
                    x = Assets.upArrowImage.getWidth() / 2;
                } else if (x > ScreenConfig.screenWidth - (Assets.upArrowImage.getWidth() / 2)) {
                    x = ScreenConfig.screenWidth - (Assets.upArrowImage.getWidth() / 2);
                }
                if (y < Assets.upArrowImage.getHeight() / 2) {
                    y = Assets.upArrowImage.getHeight() / 2;
                } else if (y > ScreenConfig.screenHeight - (Assets.upArrowImage.getHeight() / 2)) {
                    y = ScreenConfig.screenHeight - (Assets.upArrowImage.getHeight() / 2);
                }
                Assets.upArrowPos.setXY(x - (Assets.upArrowImage.getWidth() / 2), y - (Assets.upArrowImage.getHeight() / 2));
            }
        }
    }

    /**
     * Back maps to pause from play, resume from pause, menu from the clear and result panels, save
     * from the layout editor and the menu state from the final screen; loading, game over and the
     * start prompt ignore it.
     */
    @Override
    public void onBack() {
        if (this.screenState == 400) {
            showPauseMenu();
        } else if (this.screenState == 401) {
            selectResumeOption();
        } else if (this.screenState == 403) {
            selectMenuOption();
        } else if (this.screenState == 402) {
            selectMenuOption();
        } else if (this.screenState == 405) {
            saveControlsAndPause();
        } else if (this.screenState == 408) {
            GameFlow.requestState(201);
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    /**
     * Music pauses whenever it exists with sound on; play opens the pause menu only while
     * GameFlow.pendingAction is 50.
     */
    @Override
    public void onPause() {
        if (GameFlow.soundEnabled && this.music != null) {
            this.music.pause();
        }
        if (this.screenState == 400 && GameFlow.pendingAction == 50) {
            showPauseMenu();
        }
    }

    /**
     * Music is not resumed on the loading screen, where it has not been started.
     */
    @Override
    public void onResume() {
        if (this.screenState != 404 && GameFlow.soundEnabled && this.music != null) {
            this.music.resume();
        }
    }

    /**
     * Clears level data and frees the screen's objects before unloading sounds, tile tables and
     * assets, then sets the two GameFlow flags for whatever follows.
     */
    @Override
    public void onDestroy() {
        LevelInfo.reset();
        releaseResources();
        SoundManager.unloadAll();
        Tile.releaseTables();
        Assets.shutdown();
        GameFlow.adPending = false;
        GameFlow.rateDialogPending = true;
    }

    /**
     * Expects a loaded level, since gameState, background and tileMap are used without null
     * checks. gameMode is reset to 0, so it must be set again before the next LevelScreen.
     */
    private void releaseResources() {
        this.gameState.release();
        this.gameState = null;
        this.background.release();
        this.background = null;
        this.tileMap.deallocate();
        this.tileMap = null;
        if (this.snowfall != null) {
            this.snowfall.release();
        }
        this.snowfall = null;
        this.dragHint = null;
        this.tapHint = null;
        gameMode = 0;
        this.progressStarIcon = null;
        this.noFallStarIcon = null;
        this.trophyStarIcon = null;
        this.pauseBoardPos = null;
        this.levelCompletePos = null;
        this.mainPanelPos = null;
        this.pauseResumePos = null;
        this.pauseRestartPos = null;
        this.pauseMenuPos = null;
        this.pauseControlsPos = null;
        this.starsTitlePos = null;
        this.trophyStarPos = null;
        this.trophyLabelPos = null;
        this.noFallStarPos = null;
        this.noFallLabelPos = null;
        this.progressStarPos = null;
        this.percentLabelPos = null;
        this.starSlotPos = null;
        this.replayButtonPos = null;
        this.nextLevelButtonPos = null;
        this.menuButtonPos = null;
        this.menuPageButtonPos = null;
        this.resultButtonPos = null;
        this.nextPageButtonPos = null;
        this.changeNameButtonPos = null;
        this.scorePos = null;
        this.userNamePos = null;
        this.gameOverRetryPos = null;
        this.gameOverBannerPos = null;
        this.gameOverReplayPos = null;
        this.gameOverMenuPos = null;
        this.aboutImage = null;
        this.helpButtonPos = null;
        this.player = null;
        this.postScoreButtonPos = null;
        if (GameFlow.soundEnabled) {
            this.music.pause();
            this.music.release();
            this.music = null;
        }
        this.tips = null;
        this.highScoreShown = false;
        this.finalScreenImage = null;
        this.clearScreenPos = null;
        this.backToMenuImage = null;
        this.playSurvivalImage = null;
        this.playSurvivalPos = null;
        this.backToMenuPos = null;
        this.loadingSprites = null;
        this.loadingRectImage = null;
        this.outerRectImage = null;
        this.loadingRectPos = null;
        this.outerRectPos = null;
    }

    @Override
    public void onSensor(double x, double y, double z, double min, double max) {
    }

    /**
     * If an ad is downloaded, shows it (start before middle) with pendingAction set to 52 and
     * stops there. Otherwise it builds the game-over screen at once: music paused, fail sound
     * played, a gameOver event logged with the level and launch count, game-over positions reset,
     * and the clear-panel positions placed at rest so the game-over animation starts from them.
     */
    public void onAdShown() {
        if (AdManager.isDownloaded("start")) {
            GameFlow.pendingAction = 52;
            AdManager.showAd("start");
            AdManager.downloadAd("end");
        } else if (AdManager.isDownloaded("middle")) {
            GameFlow.pendingAction = 52;
            AdManager.showAd("middle");
        } else {
            if (GameFlow.soundEnabled) {
                this.music.pause();
                SoundManager.play(SoundIds.FAIL_SCREEN);
            }
            KeyValueDictionary event_params = new KeyValueDictionary();
            event_params.put("levelID", Integer.valueOf(LevelInfo.level));
            event_params.put("launchCount", PreferencesStore.loadPreference("launchCount"));
            AnalyticsManager.logEvent("gameOver", event_params, false);
            resetMenuAnims();
            Assets.setLabelFonts(this.trophyLabelFont, this.noFallLabelFont, this.percentLabelFont);
            this.gameOverActive = true;
            this.restartRequested = false;
            this.menuRequested = false;
            showLevelComplete();
            this.screenState = 406;
        }
    }

    /**
     * Input is ignored once LevelInfo.finished is set.
     */
    private void flapPlayer() {
        if (!LevelInfo.finished) {
            this.player.flap();
        }
    }

    /**
     * Jumps with strength 14 unless the player's animation state is 1 or the level is finished.
     */
    private void jumpPlayer() {
        if (this.player.animation.state != 1 && !LevelInfo.finished) {
            this.player.jump(14.0f);
        }
    }

    /**
     * Ignored once the level is finished. All request flags are cleared and every pause element
     * snaps to its hidden spot, so the opening animation always starts from the same place. The
     * arrow positions are passed back through the Assets setters, and the rail sound is stopped
     * when sound is on.
     */
    private void showPauseMenu() {
        if (!LevelInfo.finished) {
            GameFlow.playClick();
            this.pauseOpen = true;
            this.restartRequested = false;
            this.resumeRequested = false;
            this.menuRequested = false;
            this.controlsRequested = false;
            this.pauseBoardPos.set(Assets.pauseBoardHidden);
            this.pauseResumePos.set(Assets.pauseResumeHidden);
            this.pauseRestartPos.set(Assets.pauseRestartHidden);
            this.pauseMenuPos.set(Assets.pauseMenuHidden);
            this.pauseControlsPos.set(Assets.pauseControlsHidden);
            Assets.setRightArrowPos(Assets.rightArrowPos);
            Assets.setUpArrowPos(Assets.upArrowPos);
            if (GameFlow.soundEnabled) {
                stopPlayerSound();
            }
            this.mainPanelPos.set(Assets.mainPanelClosedPos);
            this.screenState = 401;
        }
    }

    /**
     * The click sound and the music resume both depend on sound being enabled; music resumes here,
     * before the closing animation ends.
     */
    private void selectResumeOption() {
        if (GameFlow.soundEnabled) {
            GameFlow.playClick();
            this.music.resume();
        }
        this.pauseOpen = false;
        this.resumeRequested = true;
    }

    private void selectRestartOption() {
        if (GameFlow.soundEnabled) {
            GameFlow.playClick();
            this.music.resume();
        }
        this.restartRequested = true;
        this.pauseOpen = false;
    }

    /**
     * Clears every active-panel flag so the current state's update branch reaches its
     * menuRequested path, whichever panel is showing.
     */
    private void selectMenuOption() {
        GameFlow.playClick();
        this.menuRequested = true;
        this.pauseOpen = false;
        this.starsMenuActive = false;
        this.nameBannerActive = false;
        this.gameOverActive = false;
    }

    /**
     * Clears the panel flags so update reaches the restart path on the clear, result or game-over
     * screen.
     */
    private void selectReplayOption() {
        GameFlow.playClick();
        this.restartRequested = true;
        this.starsMenuActive = false;
        this.gameOverActive = false;
        this.nameBannerActive = false;
    }

    /**
     * Restarts the current level in place. Music is renewed before the state is reset, totals are
     * recounted after LevelInfo.reset as in loadLevel, and placeSpawnPlayer also stores the new
     * checkpoint before the music plays and GO is shown.
     */
    private void resetLevel() {
        this.background.scrollX = 0;
        reloadGameplayMusic();
        GameState.reset();
        this.tileMap.resetVisited();
        LevelInfo.reset();
        this.highScoreShown = false;
        LevelInfo.totalStars = this.tileMap.countTiles(448);
        LevelInfo.totalTrophies = this.tileMap.countTiles(462);
        placeSpawnPlayer();
        if (GameFlow.soundEnabled) {
            SoundManager.stop(SoundIds.FAIL_SCREEN);
            this.music.play();
        }
        showGoText();
    }

    /**
     * Releases the current track and picks a new random gameplay track; nothing happens when sound
     * is off.
     */
    private void reloadGameplayMusic() {
        if (GameFlow.soundEnabled) {
            this.music.pause();
            this.music.release();
            try {
                this.music = new MusicPlayer(100, "/Audio/Gameplay/gameplay" + NativeBridge.nextRandomInRange(1, 4) + ".ogg", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for tile id 434 first and falls back to 433, the id placeSpawnPlayer uses; GO is shown
     * only on that fallback.
     */
    public void respawnAtCheckpoint() {
        GameState.reset();
        restoreCheckpointState();
        Point spawn = this.tileMap.findTile(434);
        if (spawn == null) {
            spawn = this.tileMap.findTile(433);
            showGoText();
            if (spawn == null) {
                Log.print("== CHECKPOINT OR SPAWN TILE NOT FOUND ==");
            }
        }
        this.player.reset();
        this.player.position.x = spawn.x - TileMap.halfTile;
        this.player.position.y = spawn.y + TileMap.halfTile - this.player.collision.getHeight() / 2.0f;
        this.player.collision.update(this.player, this.player.collisionWidth, this.player.collisionHeight);
    }

    /**
     * Puts back the map and background scroll saved at the last checkpoint, zeroes the player's
     * stunt, combo and momentum, and restores LevelInfo's saved state.
     */
    private void restoreCheckpointState() {
        this.tileMap.resetVisited();
        this.tileMap.scrollX = this.savedScrollX;
        this.tileMap.scrollY = this.savedScrollY;
        this.background.scrollX = this.savedBgScrollX;
        this.background.scrollY = this.savedBgScrollY;
        this.player.stuntCount = 0;
        this.player.comboCount = 0;
        this.player.momentum = 0.0f;
        LevelInfo.restoreState();
    }

    /**
     * Scrolls so the spawn tile sits at 30% of the width and 60% of the height, clamped at 0. For
     * example, with spawn x 1000 and an 800 px wide screen, scrollX is 1000 - 240 = 760, and with
     * halfTile 16 the player's x is 1000 - 760 - 16 = 224. The checkpoint is saved after
     * scrolling, so a respawn returns to this view.
     */
    private void placeSpawnPlayer() {
        Point spawn = this.tileMap.findTileFirst(433);
        if (spawn == null) {
            Log.print("== SPAWN TILE NOT FOUND ==");
        } else {
            this.tileMap.scrollX = (int) spawn.x - GameFlow.percentOfWidth(30.0f);
            if (this.tileMap.scrollX < 0) {
                this.tileMap.scrollX = 0;
            }
            this.tileMap.scrollY = (int) spawn.y - GameFlow.percentOfHeight(60.0f);
            if (this.tileMap.scrollY < 0) {
                this.tileMap.scrollY = 0;
            }
            this.player.reset();
            saveCheckpointState();
            this.player.position.x = spawn.x - this.tileMap.scrollX - TileMap.halfTile;
            this.player.position.y = spawn.y - this.tileMap.scrollY + TileMap.halfTile - this.player.collision.getHeight() / 2.0f;
            this.player.collision.update(this.player, this.player.collisionWidth, this.player.collisionHeight);
        }
    }

    /**
     * Must run after the background exists; loadLevel ensures this by calling placeSpawnPlayer
     * after createBackground.
     */
    public void saveCheckpointState() {
        this.savedScrollX = this.tileMap.scrollX;
        this.savedScrollY = this.tileMap.scrollY;
        this.savedBgScrollX = this.background.scrollX;
        this.savedBgScrollY = this.background.scrollY;
        LevelInfo.saveState();
    }

    public static void showFloatingText(String text, float x, float y, boolean animate) {
        showFloatingText(text, x, y, animate, 1000);
    }

    /**
     * The position is scaled by 1000 before it is queued, and the velocity is given as (0, -700).
     * For example, x 400 with text 100 px wide gives 350, queued as 350000.
     */
    public static void showFloatingText(String text, float x, float y, boolean animate, int durationMs) {
        // The text is centred on (x, y) using gameplayFont metrics, whatever font messageQueue
        // currently uses.
        Point position = new Point((x - (GameFlow.gameplayFont.getTextWidth(text) / 2)) * 1000, (y - (GameFlow.gameplayFont.getHeight() / 2)) * 1000);
        Point velocity = new Point(0, -700);
        GameState.messageQueue.addMessage(text, durationMs, position, velocity, animate);
    }

    /**
     * Update then slides the level-complete image out before going to the next level or the final
     * screen.
     */
    private void selectNextLevelOption() {
        GameFlow.playClick();
        this.nextLevelRequested = true;
        this.starsMenuActive = false;
    }

    /**
     * Drops the fraction from the score, shows it on the result panel and saves a new top score
     * only when it is strictly higher.
     */
    public void finishLevelScore() {
        LevelInfo.score = (int) LevelInfo.score;
        this.displayedScore = (int) LevelInfo.score;
        Log.print("Score: " + LevelInfo.score);
        if (LevelInfo.score > GameFlow.topScore) {
            GameFlow.topScore = (int) LevelInfo.score;
            GameFlow.saveScore(GameFlow.topScore);
        }
        showScoreBanner();
    }

    /**
     * Centres the name target horizontally, then restarts the result panel animation.
     */
    private void showNameBanner() {
        Assets.nameLabelShownPos.x = GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth(GameFlow.userName) / 2);
        this.nameBannerActive = true;
    }

    private void showScoreBanner() {
        String score_Text = "" + this.displayedScore;
        Assets.scoreShownPos.x = GameFlow.percentOfWidth(50.0f) - (GameFlow.gameplayFont.getTextWidth(score_Text) / 2);
    }

    /**
     * Runs once per finish; if an ad is shown (start before middle), pendingAction is set to 54
     * and captureLevelState is not called here.
     */
    public void finishLevelFlow() {
        if (!this.finishRequested) {
            this.finishRequested = true;
            // All three icons start as the game-over images, also while an ad defers the capture.
            // playStarSounds swaps in the coloured icon for each earned star as it is revealed.
            this.trophyStarIcon = Assets.trophyStarGrayImage;
            this.progressStarIcon = Assets.progressStarGrayImage;
            this.noFallStarIcon = Assets.noFallStarGrayImage;
            if (AdManager.isDownloaded("start")) {
                GameFlow.pendingAction = 54;
                AdManager.showAd("start");
                AdManager.downloadAd("end");
            } else if (AdManager.isDownloaded("middle")) {
                GameFlow.pendingAction = 54;
                AdManager.showAd("middle");
            } else {
                captureLevelState();
            }
        }
    }

    /**
     * Decides the three stars and clears the finish guard. For example, trophies 3 of 3, stars 9
     * of 12 and lives 6 earn the trophy and no-fall stars, giving 2, if toPercent(9, 12) is under
     * 80. A level with no trophies also earns the trophy star, since 0 equals 0.
     */
    public void captureLevelState() {
        this.finishRequested = false;
        this.starCount = 0;
        // Each of the three conditions adds one star, so starCount is always 0 to 3. The trophy
        // star needs trophiesCollected to equal LevelInfo.totalTrophies.
        if (LevelInfo.trophiesCollected == LevelInfo.totalTrophies) {
            this.trophyEarned = true;
            this.starCount++;
        } else {
            this.trophyEarned = false;
            this.trophyLabelFont = GameFlow.clearScreenGrayFont;
        }
        if (GameFlow.toPercent(LevelInfo.starsCollected, LevelInfo.totalStars) >= 80) {
            this.percentEarned = true;
            this.starCount++;
        } else {
            this.percentEarned = false;
            this.percentLabelFont = GameFlow.clearScreenGrayFont;
        }
        // The no-fall star needs lives to be exactly 6.
        if (LevelInfo.lives == 6) {
            this.noFallEarned = true;
            this.starCount++;
        } else {
            this.noFallEarned = false;
            this.noFallLabelFont = GameFlow.clearScreenGrayFont;
        }
        this.starsRevealed = 0;
        Log.print("Stars: " + this.starCount);
        computeStars();
    }

    // Stores the earned star count for the level and unlocks the next two levels.
    private void computeStars() {
        // Reads the level's digit in LevelInfo.builder, which must hold at least 111 characters.
        // Zero stars are stored as 5. The digit is replaced when it is 4 or 5, or lower than the
        // new count. For example, 4 with 0 stars gives 5, a later 2 stars replaces it, and a later
        // 1 star keeps the 2.
        int currentSummary = Integer.parseInt("" + LevelInfo.builder.charAt(LevelInfo.level));
        int stars = this.starCount;
        if (stars == 0) {
            stars = 5;
        }
        if (currentSummary == 4 || currentSummary == 5 || currentSummary < this.starCount) {
            LevelInfo.builder.replace(LevelInfo.level, LevelInfo.level + 1, Integer.toString(stars));
        }
        // A locked next level (digit 0) becomes 4, up to level 110; when it falls in another block
        // of ten, that block is saved under its own key.
        if (LevelInfo.level + 1 <= 110 && LevelInfo.builder.charAt(LevelInfo.level + 1) == '0') {
            LevelInfo.builder.replace(LevelInfo.level + 1, LevelInfo.level + 2, "4");
            if (LevelInfo.level / 10 != (LevelInfo.level + 1) / 10) {
                PreferencesStore.savePreference("s" + ((LevelInfo.level + 1) / 10), segmentText(LevelInfo.level + 1));
            }
        }
        if (LevelInfo.level + 2 <= 110 && LevelInfo.builder.charAt(LevelInfo.level + 2) == '0') {
            LevelInfo.builder.replace(LevelInfo.level + 2, LevelInfo.level + 3, "4");
            if (LevelInfo.level / 10 != (LevelInfo.level + 2) / 10) {
                PreferencesStore.savePreference("s" + ((LevelInfo.level + 2) / 10), segmentText(LevelInfo.level + 2));
            }
        }
        // The current level's block is saved last, so its key holds both the new star digit and
        // any unlock inside the same block. For example, level 19 unlocks 20 and 21, saved under
        // s2, and then s1 is saved.
        PreferencesStore.savePreference("s" + (LevelInfo.level / 10), segmentText(LevelInfo.level));
    }

    // Returns the block of ten progress digits that contains the given level.
    private String segmentText(int index) {
        // Indexes 0 to 109 give the ten characters of their block, for example 47 gives 40 to 49;
        // 110 gives the single character at 110, and any other index gives an empty string.
        if (index < 0 || index > 9) {
            if (index < 10 || index > 19) {
                if (index < 20 || index > 29) {
                    if (index < 30 || index > 39) {
                        if (index < 40 || index > 49) {
                            if (index < 50 || index > 59) {
                                if (index < 60 || index > 69) {
                                    if (index < 70 || index > 79) {
                                        if (index < 80 || index > 89) {
                                            if (index < 90 || index > 99) {
                                                if (index < 100 || index > 109) {
                                                    return index == 110 ? LevelInfo.builder.substring(110, 111) : "";
                                                }
                                                return LevelInfo.builder.substring(100, 110);
                                            }
                                            return LevelInfo.builder.substring(90, 100);
                                        }
                                        return LevelInfo.builder.substring(80, 90);
                                    }
                                    return LevelInfo.builder.substring(70, 80);
                                }
                                return LevelInfo.builder.substring(60, 70);
                            }
                            return LevelInfo.builder.substring(50, 60);
                        }
                        return LevelInfo.builder.substring(40, 50);
                    }
                    return LevelInfo.builder.substring(30, 40);
                }
                return LevelInfo.builder.substring(20, 30);
            }
            return LevelInfo.builder.substring(10, 20);
        }
        return LevelInfo.builder.substring(0, 10);
    }

    /**
     * Snaps every result-panel element to its rest spot and closes the main panel before the
     * slide-in.
     */
    private void resetResultPanel() {
        this.scorePos.set(Assets.scoreRestPos);
        this.userNamePos.set(Assets.nameLabelRestPos);
        this.mainPanelPos.set(Assets.mainPanelClosedPos);
        this.resultButtonPos.set(Assets.resultButtonRestPos);
        this.changeNameButtonPos.set(Assets.changeNameRestPos);
        this.nextPageButtonPos.set(Assets.nextPageRestPos);
        this.menuPageButtonPos.set(Assets.menuPageRestPos);
        this.postScoreButtonPos.set(Assets.postScoreRestPos);
        this.helpButtonPos.set(Assets.helpRestPos);
    }

    /**
     * Puts the game-over elements and the three star slots at rest; showLevelComplete then resets
     * the remaining shared icon and label positions.
     */
    public void resetMenuAnims() {
        this.mainPanelPos.set(Assets.mainPanelClosedPos);
        this.gameOverRetryPos.set(Assets.gameOverRetryRest);
        this.gameOverBannerPos.set(Assets.gameOverBannerRest);
        this.gameOverMenuPos.set(Assets.gameOverMenuRest);
        this.gameOverReplayPos.set(Assets.gameOverReplayRest);
        for (int i = 0; i < 3; i++) {
            this.starSlotPos[i].set(Assets.starRestPositions[i]);
        }
    }

    /**
     * Resets every level-clear element to its rest spot and the reveal state, then passes the
     * current label fonts to Assets.
     */
    public void showLevelComplete() {
        this.starsMenuActive = true;
        this.restartRequested = false;
        this.nextLevelRequested = false;
        this.starSoundPlayed = false;
        this.mainPanelPos.set(Assets.mainPanelClosedPos);
        this.levelCompletePos.set(Assets.levelCompleteRestPos);
        this.starsTitlePos.set(Assets.starsTitleRestPos);
        this.trophyStarPos.set(Assets.trophyStarRestPos);
        this.trophyLabelPos.set(Assets.trophyLabelRestPos);
        this.noFallStarPos.set(Assets.noFallStarRestPos);
        this.noFallLabelPos.set(Assets.noFallLabelRestPos);
        this.progressStarPos.set(Assets.progressStarRestPos);
        this.percentLabelPos.set(Assets.percentLabelRestPos);
        this.starSlotPos[0].set(Assets.starRestPositions[0]);
        this.starSlotPos[1].set(Assets.starRestPositions[1]);
        this.starSlotPos[2].set(Assets.starRestPositions[2]);
        this.replayButtonPos.set(Assets.replayButtonRestPos);
        this.nextLevelButtonPos.set(Assets.nextLevelButtonRestPos);
        this.menuButtonPos.set(Assets.menuButtonRestPos);
        Assets.setLabelFonts(this.trophyLabelFont, this.noFallLabelFont, this.percentLabelFont);
    }

    /**
     * If an ad is downloaded, shows it (start before middle) with pendingAction set to 53;
     * otherwise opens the result menu at once.
     */
    public void openResultMenuFlow() {
        if (AdManager.isDownloaded("start")) {
            GameFlow.pendingAction = 53;
            AdManager.showAd("start");
            AdManager.downloadAd("end");
        } else if (AdManager.isDownloaded("middle")) {
            GameFlow.pendingAction = 53;
            AdManager.showAd("middle");
        } else {
            showResultMenu();
        }
    }

    /**
     * Clears every result request and the name-prompt guard, then switches to state 402 with the
     * panel at rest.
     */
    public void showResultMenu() {
        this.nameBannerActive = true;
        this.menuRequested = false;
        this.restartRequested = false;
        this.helpRequested = false;
        this.changeNameRequested = false;
        this.nameSaved = false;
        resetResultPanel();
        this.screenState = 402;
    }

    /**
     * Opens in stages: panel, name, score and change-name button first; the next and menu buttons
     * once the panel is open; then help, post and result once the menu button is in place. When
     * the result button arrives, the name prompt runs once, guarded by nameSaved.
     */
    private void animateResultPanel() {
        this.mainPanelPos = Point.moveTowards(this.mainPanelPos, Assets.mainPanelOpenPos, this.panelSpeed);
        this.userNamePos = Point.moveTowards(this.userNamePos, Assets.nameLabelShownPos, this.panelSpeed);
        this.scorePos = Point.moveTowards(this.scorePos, Assets.scoreShownPos, this.panelSpeed);
        this.changeNameButtonPos = Point.moveTowards(this.changeNameButtonPos, Assets.changeNameShownPos, this.panelSpeed);
        if (this.mainPanelPos.isEqualTo(Assets.mainPanelOpenPos)) {
            this.nextPageButtonPos = Point.moveTowards(this.nextPageButtonPos, Assets.nextPageShownPos, this.panelSpeed);
            this.menuPageButtonPos = Point.moveTowards(this.menuPageButtonPos, Assets.menuPageShownPos, this.panelSpeed);
            if (this.menuPageButtonPos.isEqualTo(Assets.menuPageShownPos)) {
                this.helpButtonPos = Point.moveTowards(this.helpButtonPos, Assets.helpShownPos, this.panelSpeed);
                this.postScoreButtonPos = Point.moveTowards(this.postScoreButtonPos, Assets.postScoreShownPos, this.panelSpeed);
                this.resultButtonPos = Point.moveTowards(this.resultButtonPos, Assets.resultShownPos, this.panelSpeed);
                if (this.resultButtonPos.isEqualTo(Assets.resultShownPos) && !this.nameSaved) {
                    promptNameIfDefault();
                    this.nameSaved = true;
                }
            }
        }
    }

    /**
     * Stops the rail sound and clears the player's flag so the sound can start again later.
     */
    public void stopPlayerSound() {
        SoundManager.stop(SoundIds.RAILING);
        this.player.soundPlayed = false;
    }

    /**
     * Starts a new thread on each call; run reads the arrow positions when it executes, not when
     * this is called.
     */
    public void saveControlPositions() {
        new Thread(this).start();
    }

    /**
     * Saves each arrow's top-left corner as the text x,y under its own key.
     */
    @Override
    public void run() {
        Log.print("saving values..");
        PreferencesStore.savePreference("RightArrowPoints", Assets.rightArrowPos.x + "," + Assets.rightArrowPos.y);
        PreferencesStore.savePreference("UpArrowPoints", Assets.upArrowPos.x + "," + Assets.upArrowPos.y);
        Log.print("Finished saving values");
    }
}
