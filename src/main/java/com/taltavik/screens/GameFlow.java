/*
 * Acts as the game's shared hub: static fields hold fonts, sounds, music and user data backed by
 * preferences, and static methods switch screens through ScreenConfig.currentScreen. requestState
 * destroys the current screen and records the target in pendingState. It then either builds the
 * target at once with createState or shows an ad first. When an ad returns, onReturnFromAd exits,
 * runs the queued level action in PendingActionThread, or builds pendingState in
 * PendingStateThread. loadResources seeds missing preferences before reading them back, and it
 * fills the fonts that LevelBlock reads, so it is expected to run before any level block is made.
 */
package com.taltavik.screens;

import com.taltavik.admanager.AdManager;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameScreen;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.Log;
import com.taltavik.platform.MusicPlayer;
import com.taltavik.platform.NativeBridge;
import com.taltavik.platform.PreferencesStore;
import com.taltavik.platform.SoundPlayer;

public class GameFlow extends AdManager
{
  public static boolean rateDialogPending;
  public static String uuid = "";
  public 
  static BitmapFont aboutContentFont;
  public 
  static BitmapFont gameplayFont;
  public 
  static BitmapFont headingFont;
  public 
  static BitmapFont clearScreenFont;
  public 
  static BitmapFont clearScreenGrayFont;
  public 
  static BitmapFont checkpointFont;

  public 
  static SoundPlayer clickSound;

  public static boolean networkAvailable = true;

  public static boolean soundEnabled = true;

  public static boolean adPending = false;

  public static boolean exitRequested = false;

  /**
   * Idle value; 50 matches no case in PendingActionThread, which sets it back to 50 after running
   * an action.
   */
  public static int pendingAction = 50;

  /**
   * Target screen kept between requestState and a later PendingStateThread; -1 matches no
   * createState case, so building it changes nothing.
   */
  static int pendingState = -1;

  public static int clickSoundDuration;
  public static String userName;
  public static int topScore;
  public static boolean uuidEnabled;
  public static MusicPlayer menuMusic;
  public static String lastMessage;

  public static void start()
  {
    // Creates the AdManager-derived instance whose onAdShown and onReturnFromAd overrides below
    // handle ad events; the instance is not stored here.
    new GameFlow();
    exitRequested = false;
    pendingAction = 50;
    ScreenConfig.currentScreen = new SplashView();
  }

  public static void requestState(int nextState)
  {
    GameScreen previousScreen = null;

    if (ScreenConfig.currentScreen != null) {
      previousScreen = ScreenConfig.currentScreen;

      // currentScreen is cleared before the 200 ms pause and onDestroy, so code reading
      // ScreenConfig.currentScreen sees no screen while the old one is torn down; it stays null
      // until createState runs.
      ScreenConfig.currentScreen = null;

      NativeBridge.sleepMillis(200);

      previousScreen.onDestroy();
    }

    // Stored before any ad is shown. Since currentScreen is now null, onReturnFromAd takes the
    // PendingStateThread path and builds this state from pendingState.
    pendingState = nextState;

    // Leaving a level for the main menu shows a ready ad; the state is created when the ad returns
    if ((previousScreen != null) && ((previousScreen instanceof LevelScreen)) && (nextState == 201)) {
      if (AdManager.isDownloaded("start"))
        AdManager.showAd("start");
      else if (AdManager.isDownloaded("middle"))
        AdManager.showAd("middle");
      else {
        createState(nextState);
      }
    }
    else if (nextState == 200) {
      // Entering a level: a ready start ad is shown and the middle and end ads are queued.
      // Otherwise the level opens at once, and a middle download starts only when neither start
      // nor middle is downloading and middle is not yet downloaded.
      if (AdManager.isDownloaded("start")) {
        AdManager.showAd("start");
        AdManager.downloadAd("middle");
        AdManager.downloadAd("end");
      } else if ((AdManager.isDownloading("start")) || (AdManager.isDownloading("middle")) || (AdManager.isDownloaded("middle")))
      {
        createState(nextState);
      } else {
        AdManager.downloadAd("middle");
        createState(nextState);
      }
    }
    else
      createState(nextState);
  }

  public static void createState(int nextState)
  {
    // The rate dialog runs once per time the flag is set, before the next screen is built.
    if (rateDialogPending) {
      rateDialogPending = false;
      NativeBridge.showRateAppDialog();
    }

    // A state with no case, such as -1, leaves currentScreen untouched, which after requestState
    // means null.
    switch (nextState) {
    case 202:
      ScreenConfig.currentScreen = new SplashView();
      break;
    case 201:
      ScreenConfig.currentScreen = new MainMenuScreen();
      break;
    case 203:
      ScreenConfig.currentScreen = new HelpView();
      break;
    case 204:
      ScreenConfig.currentScreen = new LevelSelectView();
      break;
    case 200:
      ScreenConfig.currentScreen = new LevelScreen();
      break;
    case 206:
      ScreenConfig.currentScreen = new AboutView();
      break;
    case 207:
      ScreenConfig.currentScreen = new HighScoreScreen();
      break;
    case 208:
      ScreenConfig.currentScreen = new AboutView();
      break;
    }
  }

  public static int percentOfWidth(float percentage)
  {
    // The float product is truncated to int before the integer division: width 480 and 2.5 give
    // 1200 / 100 = 12, and 0.25 gives 120 / 100 = 1.
    return (int)(ScreenConfig.screenWidth * percentage) / 100;
  }

  public static int percentOfHeight(float percentage) {
    return (int)(ScreenConfig.screenHeight * percentage) / 100;
  }

  public static int toPercent(int value, int totalValue) {
    // Integer math truncates: 30 of 120 gives 3000 / 120 = 25. A totalValue of 0 throws
    // ArithmeticException, and value * 100 must fit in an int.
    return value * 100 / totalValue;
  }

  public static int fromPercent(int totalValue, int percentage) {
    // Inverse of toPercent with the same truncation: 25 percent of 120 gives 3000 / 100 = 30.
    return percentage * totalValue / 100;
  }

  public static void loadResources() {
    Log.print("start load......");
    // Splash progress rises through 5, 10, 20, 30, 40, 50, 60, 75 and 100 as each step finishes.
    SplashView.setPhase(5);

    networkAvailable = NativeBridge.isNetworkAvailable();

    clickSoundDuration = SoundPlayer.getSoundLength("/Audio/click.ogg");
    // The click sound is built only when the clip length exceeds 5 and ads are enabled. Otherwise
    // clickSound stays null and playClick plays nothing.
    if ((clickSoundDuration > 5) && (NativeBridge.isAdsEnabled())) {
      try {
        clickSound = new SoundPlayer(100, "/Audio/click.ogg", 1);
      }
      catch (Exception e) {
        // A failed load is only printed; clickSound then stays null and playClick stays silent.
        e.printStackTrace();
      }
    }

    playMenuMusic();
    SplashView.setPhase(10);

    // Defaults are written first so that every key loadLevelData reads already exists.
    ensureDefaultData();
    loadLevelData();
    SplashView.setPhase(20);

    checkpointFont = new BitmapFont("/Fonts/font_checkpoint");
    SplashView.setPhase(30);
    aboutContentFont = new BitmapFont("/Fonts/score_aboutcontent");
    SplashView.setPhase(40);
    gameplayFont = new BitmapFont("/Fonts/font_gameplay");
    SplashView.setPhase(50);
    headingFont = new BitmapFont("/Fonts/heading_about");
    SplashView.setPhase(60);
    clearScreenFont = new BitmapFont("/Fonts/font_clear_screen");
    SplashView.setPhase(75);
    clearScreenGrayFont = new BitmapFont("/Fonts/font_clearscreen_gray");
    SplashView.setPhase(100);
  }

  private static void ensureDefaultData()
  {
    Log.print("Checking persistant data...");
    // Each of s0 to s10 defaults to ten characters and s11 to one, so fresh data totals 111
    // characters.
    if (PreferencesStore.loadPreference("s0") == null)
    {
      PreferencesStore.savePreference("s0", " 000000000");
    }

    if (PreferencesStore.loadPreference("s1") == null)
    {
      PreferencesStore.savePreference("s1", "0000000000");
    }

    if (PreferencesStore.loadPreference("s2") == null)
    {
      PreferencesStore.savePreference("s2", "0000000000");
    }

    if (PreferencesStore.loadPreference("s3") == null)
    {
      PreferencesStore.savePreference("s3", "0000000000");
    }

    if (PreferencesStore.loadPreference("s4") == null)
    {
      PreferencesStore.savePreference("s4", "0000000000");
    }

    if (PreferencesStore.loadPreference("s5") == null)
    {
      PreferencesStore.savePreference("s5", "0000000000");
    }

    String levelData6 = PreferencesStore.loadPreference("s6");

    // Single-character entries are padded to ten characters
    if (levelData6 == null) {
      PreferencesStore.savePreference("s6", "0000000000");
    }
    else if (levelData6.length() == 1) {
      // For example, a stored "2" becomes "2000000000".
      PreferencesStore.savePreference("s6", levelData6 + "000000000");
    }

    if (PreferencesStore.loadPreference("s7") == null)
    {
      PreferencesStore.savePreference("s7", "0000000000");
    }

    if (PreferencesStore.loadPreference("s8") == null)
    {
      PreferencesStore.savePreference("s8", "0000000000");
    }

    if (PreferencesStore.loadPreference("s9") == null)
    {
      PreferencesStore.savePreference("s9", "0000000000");
    }

    String levelData10 = PreferencesStore.loadPreference("s10");

    if (levelData10 == null) {
      PreferencesStore.savePreference("s10", "0000000000");
    }
    else if (levelData10.length() == 1) {
      PreferencesStore.savePreference("s10", levelData10 + "000000000");
    }

    if (PreferencesStore.loadPreference("s11") == null)
    {
      PreferencesStore.savePreference("s11", "0");
    }

    // topScore is seeded only together with a missing userName, so an existing userName leaves
    // topScore as stored.
    if (PreferencesStore.loadPreference("userName") == null) {
      PreferencesStore.savePreference("userName", "player");

      PreferencesStore.savePreference("topScore", "0");
    }
  }

  public static void playClick()
  {
    if ((soundEnabled) && (clickSound != null))
      clickSound.play();
  }

  private static void loadLevelData()
  {
    // Keys are joined in order s0 through s11 into one string, which becomes LevelInfo.builder.
    String levelData = PreferencesStore.loadPreference("s0") + PreferencesStore.loadPreference("s1") + PreferencesStore.loadPreference("s2") + PreferencesStore.loadPreference("s3") + PreferencesStore.loadPreference("s4") + PreferencesStore.loadPreference("s5") + PreferencesStore.loadPreference("s6") + PreferencesStore.loadPreference("s7") + PreferencesStore.loadPreference("s8") + PreferencesStore.loadPreference("s9") + PreferencesStore.loadPreference("s10") + PreferencesStore.loadPreference("s11");

    Log.print("Fetching level data: " + levelData);
    LevelInfo.builder = new StringBuilder(levelData);
    Log.print("LevelInfo.strLevelData.length(): " + LevelInfo.builder.length());
    userName = PreferencesStore.loadPreference("userName");
    topScore = Integer.parseInt(PreferencesStore.loadPreference("topScore"));

    // Without uuidEnabled, uuid keeps whatever value it already had.
    if (uuidEnabled) {
      uuid = PreferencesStore.loadPreference("UUID");
    }
  }

  public static void saveScore(int _topScore)
  {
    Log.print("Saving score: " + _topScore);
    // Only the stored preference changes; the static topScore field is not updated here.
    PreferencesStore.savePreference("topScore", Integer.toString(_topScore));
  }

  public static void saveUserName()
  {
    Log.print("Saving username: " + userName);
    // Writes whatever the static userName currently holds, so callers set that field first.
    PreferencesStore.savePreference("userName", userName);
  }

  public static void releaseMenuMusic()
  {
    try
    {
      if (menuMusic != null)
      {
        menuMusic.pause();
        menuMusic.release();
        // Nulling the field lets playMenuMusic build a fresh player next time; if pause or release
        // throws, the exception is printed and menuMusic stays set.
        menuMusic = null;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void playMenuMusic() {
    // A player is built only when none exists, and it is paused right after creation, so this call
    // loads the music without starting it.
    if (menuMusic == null) {
      try {
        menuMusic = new MusicPlayer(100, "/Audio/menu.ogg", -1);
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }

      menuMusic.pause();
    }
  }

  @Override
  public void onAdShown() {
    Log.logLevel("onadshown", Log.INFO);
  }

  @Override
  public void onReturnFromAd()
  {
    Log.logLevel("return", Log.INFO);
    // Runs after an ad closes. An exit request wins. Otherwise a current LevelScreen gets its
    // queued pendingAction, and any other case, including the null screen left by requestState,
    // builds pendingState. Both of these run on a new thread.
    if (exitRequested) {
      GameMIDlet.instance.exitGame();
    }
    else if ((ScreenConfig.currentScreen instanceof LevelScreen)) {
      new PendingActionThread().start();
    } else {
      new PendingStateThread().start();
    }
  }
}
