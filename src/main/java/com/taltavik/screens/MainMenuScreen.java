/*
 * Runs the main menu: a background, a social icon, an exit corner and three sets of four sliding
 * buttons, one set for each screenState. Touch and back handlers only record a pending choice and
 * clear the static inputEnabled flag. Once 750 ms have passed since construction, update slides
 * the current set toward its hidden positions. When the last button's x test passes, update runs
 * the one pending action and restores inputEnabled, except for help, which leaves it false. draw
 * renders only the set matching screenState at the live positions update moves, and menu music
 * follows GameFlow.soundEnabled through toggle, pause, resume and exit.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.Vector2;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

public class MainMenuScreen extends GameScreen {

	// GUI components
	private static float moveSpeed;
	/**
	 * Static, so it outlives this screen. While true, update steers buttons toward their shown
	 * positions; while false, toward hidden. onDestroy sets it back to true.
	 */
	public static boolean inputEnabled = true;
	/**
	 * Milliseconds after construction during which update does nothing, so buttons stay put and an
	 * exit request waits. For a screen built at time T, update first acts on the frame where
	 * currentTime reaches T + 750.
	 */
	private static long inputDelayMs = 750;
	// 501: main buttons, 502: play submenu, 503: more submenu
	private int screenState;
	private GameBitmap imgMenuBackground;
	private GameBitmap imgPlay;
	private GameBitmap imgScores;
	private GameBitmap imgHelp;
	private GameBitmap imgMore;
	private GameBitmap imgStory;
	private GameBitmap imgSurvival;
	private GameBitmap imgSoundOn;
	private GameBitmap imgSoundOff;
	private GameBitmap imgFeedback;
	private GameBitmap imgMoreGames;
	private GameBitmap imgBack;
	private GameBitmap imgFacebook;
	private GameBitmap imgCredits;

	// Button pos
	private Vector2 playShownPos, scoresShownPos, helpShownPos, moreShownPos;
	/**
	 * Each button has a fixed shown position, a fixed hidden position and a live position. The
	 * live position starts at shown, is moved by update and is read by draw.
	 */
	private Vector2 playHiddenPos, playPos;
	private Vector2 scoresHiddenPos, scoresPos;
	private Vector2 helpHiddenPos, helpPos;
	private Vector2 moreHiddenPos, morePos;
	private Vector2 feedbackShownPos, survivalShownPos, storyShownPos, soundShownPos, moreGamesShownPos, creditsShownPos, backShownPos;
	private Vector2 feedbackHiddenPos, feedbackPos, survivalHiddenPos, survivalPos, storyHiddenPos, storyPos;
	private Vector2 soundHiddenPos, soundPos, moreGamesHiddenPos, moreGamesPos, creditsHiddenPos, creditsPos, backHiddenPos, backPos;

	// Actions
	private Point facebookPos, exitTapArea;

	// Data
	private long currentTime, startTime;
	/**
	 * Set by the touch and back handlers and consumed in update after the slide. Within each
	 * state, the if/else-if order in update decides which flag wins when several are set, and only
	 * one is handled per dispatch.
	 */
	private boolean playPending, infoPending, backPending, scoresPending, helpPending, survivalPending, storyPending, creditsPending, feedbackPending,
			developerPending, exitRequested;

	public MainMenuScreen() {
		screenId = 201;
		// Music is started here only when sound is on; toggleSound and onResume keep it in step
		// afterwards.
		GameFlow.playMenuMusic();
		if (GameFlow.soundEnabled) {
			GameFlow.menuMusic.play();
		}
		moveSpeed = GameFlow.percentOfWidth(4);
		screenState = 501;
		loadImages();
		initButtonPositions();
		initHitboxes();
		// startTime is the reference for the inputDelayMs wait. It is set after images and
		// positions are built, so loading time does not count toward the delay.
		startTime = NativeBridge.currentTimeMillis();
	}

	private void loadImages() {
		imgMenuBackground = new GameBitmap("/Images/GUI/MenuView/menu_screen.png");
		imgFeedback = new GameBitmap("/Images/GUI/MenuView/feedback.png");
		imgSurvival = new GameBitmap("/Images/GUI/MenuView/survival.png");
		imgStory = new GameBitmap("/Images/GUI/MenuView/story.png");
		imgSoundOn = new GameBitmap("/Images/GUI/MenuView/sound_on.png");
		imgSoundOff = new GameBitmap("/Images/GUI/MenuView/sound_off.png");
		imgScores = new GameBitmap("/Images/GUI/MenuView/scores.png");
		imgPlay = new GameBitmap("/Images/GUI/MenuView/play.png");
		imgMoreGames = new GameBitmap("/Images/GUI/MenuView/more_games.png");
		imgMore = new GameBitmap("/Images/GUI/MenuView/more.png");
		imgHelp = new GameBitmap("/Images/GUI/MenuView/help.png");
		imgCredits = new GameBitmap("/Images/GUI/MenuView/credits.png");
		imgBack = new GameBitmap("/Images/GUI/MenuView/back.png");
		imgFacebook = new GameBitmap("/Images/GUI/MenuView/facebook.png");
	}

	private void initButtonPositions() {
		playShownPos = new Vector2(844.0F, 277.0F);
		playHiddenPos = new Vector2(515.0F, 210.0F);
		playPos = new Vector2(playShownPos);
		scoresShownPos = new Vector2(833.0F, 328.0F);
		scoresHiddenPos = new Vector2(504.0F, 261.0F);
		scoresPos = new Vector2(scoresShownPos);
		helpShownPos = new Vector2(822.0F, 380.0F);
		helpHiddenPos = new Vector2(494.0F, 313.0F);
		helpPos = new Vector2(helpShownPos);
		moreShownPos = new Vector2(811.0F, 433.0F);
		moreHiddenPos = new Vector2(485.0F, 366.0F);
		morePos = new Vector2(moreShownPos);

		// Submenu buttons reuse the main buttons' slots. Story and credits take play's, survival
		// and feedback take scores', sound and more-games take help's, and back takes more's. This
		// is why onTouchDown can test the same four hitbox arrays in every state.
		feedbackShownPos = new Vector2(scoresShownPos);
		feedbackHiddenPos = new Vector2(scoresHiddenPos);
		feedbackPos = new Vector2(feedbackShownPos);
		survivalShownPos = new Vector2(scoresShownPos);
		survivalHiddenPos = new Vector2(scoresHiddenPos);
		survivalPos = new Vector2(survivalShownPos);
		storyShownPos = new Vector2(playShownPos);
		storyHiddenPos = new Vector2(playHiddenPos);
		storyPos = new Vector2(storyShownPos);
		soundShownPos = new Vector2(helpShownPos);
		soundHiddenPos = new Vector2(helpHiddenPos);
		soundPos = new Vector2(soundShownPos);
		moreGamesShownPos = new Vector2(helpShownPos);
		moreGamesHiddenPos = new Vector2(helpHiddenPos);
		moreGamesPos = new Vector2(moreGamesShownPos);
		creditsShownPos = new Vector2(playShownPos);
		creditsHiddenPos = new Vector2(playHiddenPos);
		creditsPos = new Vector2(creditsShownPos);
		backShownPos = new Vector2(moreShownPos);
		backHiddenPos = new Vector2(moreHiddenPos);
		backPos = new Vector2(backShownPos);

		facebookPos = new Point(GameFlow.percentOfWidth(-2f), GameFlow.percentOfHeight(80f));
		// Exit corner: onTouchDown treats any touch with x above 680 and y below 55 as an exit
		// request, unless the touch already hit the social icon.
		exitTapArea = new Point(680, 55);
	}

	float moveStep;

	@Override
	public void update() {
		moveStep = moveSpeed;
		currentTime = NativeBridge.currentTimeMillis();
		// update does nothing until inputDelayMs has passed since startTime. For example, 400 ms
		// after construction neither the exit request nor any slide is processed.
		if (currentTime - startTime >= inputDelayMs) {
			if (exitRequested) {
				// The dialog is shown from update rather than from the touch handler. The flag is
				// cleared whatever the answer, so a declined dialog does not reappear until
				// another request.
				confirmExit();
				exitRequested = false;
			}
			if (screenState == 501) {
				// Chained with && so each button only moves once the previous one returns true
				if (inputEnabled) {
					// The chain's result is unused here; the calls are made only for their effect
					// on the live positions.
					if (Vector2.steerTowards(playPos, playShownPos, playHiddenPos, moveStep)
							&& Vector2.steerTowards(scoresPos, scoresShownPos, scoresHiddenPos, moveStep)
							&& Vector2.steerTowards(helpPos, helpShownPos, helpHiddenPos, moveStep)
							&& Vector2.steerTowards(morePos, moreShownPos, moreHiddenPos, moveStep)) {
					}
				} else {
					if (!inputEnabled) {
						if (Vector2.steerTowards(playPos, playHiddenPos, playShownPos, moveStep)
								&& Vector2.steerTowards(scoresPos, scoresHiddenPos, scoresShownPos, moveStep)
								&& Vector2.steerTowards(helpPos, helpHiddenPos, helpShownPos, moveStep)
								&& Vector2.steerTowards(morePos, moreHiddenPos, moreShownPos, moveStep)) {
							// Gate for the pending action: more is last in the chain, so its x is
							// compared with moreShownPos.x (811). inputEnabled is set true before
							// dispatch, so the next set starts steering toward shown on a later
							// frame.
							if (morePos.x >= moreShownPos.x) {
								inputEnabled = true;
								if (playPending) {
									// Switching to 502 only changes which set update moves and
									// draw renders; the play set keeps its current positions.
									screenState = 502;
									playPending = false;
								} else if (scoresPending) {
									scoresPending = false;
									GameFlow.requestState(207);
								} else if (helpPending) {
									helpPending = false;
									// Help clears inputEnabled again after it was set true above.
									// Because the flag is static, it stays false until something
									// sets it true, such as onDestroy.
									inputEnabled = false;
									GameFlow.requestState(203);
								} else if (infoPending) {
									screenState = 503;
									infoPending = false;
								}
							}
						}
					}
				}

			} else if (screenState == 502) {
				if (inputEnabled) {
					if (Vector2.steerTowards(storyPos, storyShownPos, storyHiddenPos, moveStep)
							&& Vector2.steerTowards(survivalPos, survivalShownPos, survivalHiddenPos, moveStep)
							&& Vector2.steerTowards(soundPos, soundShownPos, soundHiddenPos, moveStep)
							&& Vector2.steerTowards(backPos, backShownPos, backHiddenPos, moveStep)) {
					}
				} else {
					if (!inputEnabled) {
						if (Vector2.steerTowards(storyPos, storyHiddenPos, storyShownPos, moveStep)
								&& Vector2.steerTowards(survivalPos, survivalHiddenPos, survivalShownPos, moveStep)
								&& Vector2.steerTowards(soundPos, soundHiddenPos, soundShownPos, moveStep)
								&& Vector2.steerTowards(backPos, backHiddenPos, backShownPos, moveStep)) {
							// Same gate as the main set, tested on back, the last button in the
							// chain. Unlike state 501, inputEnabled is restored after the action,
							// including after startGame.
							if (backPos.x >= backShownPos.x) {
								if (storyPending) {
									GameFlow.requestState(204);
									storyPending = false;
								} else if (survivalPending) {
									// Survival starts through startGame, which requests its own
									// state, whereas story uses requestState(204) directly.
									startGame();
									survivalPending = false;
								} else if (backPending) {
									backPending = false;
									screenState = 501;
								}
								inputEnabled = true;
							}
						}
					}
				}

			} else if (screenState == 503) {
				if (inputEnabled) {
					// Perform movement
					if (Vector2.steerTowards(creditsPos, creditsShownPos, creditsHiddenPos, moveStep)
							&& Vector2.steerTowards(feedbackPos, feedbackShownPos, feedbackHiddenPos, moveStep)
							&& Vector2.steerTowards(moreGamesPos, moreGamesShownPos, moreGamesHiddenPos, moveStep)
							&& Vector2.steerTowards(backPos, backShownPos, backHiddenPos, moveStep)) {
					}
				} else {
					if (!inputEnabled) {
						// Perform movement
						if (Vector2.steerTowards(creditsPos, creditsHiddenPos, creditsShownPos, moveStep)
								&& Vector2.steerTowards(feedbackPos, feedbackHiddenPos, feedbackShownPos, moveStep)
								&& Vector2.steerTowards(moreGamesPos, moreGamesHiddenPos, moreGamesShownPos, moveStep)
								&& Vector2.steerTowards(backPos, backHiddenPos, backShownPos, moveStep)) {
							if (backPos.x >= backShownPos.x) {
								if (creditsPending) {
									GameFlow.requestState(206);
									creditsPending = false;
								} else if (feedbackPending) {
									// Feedback and the developer page go out through NativeBridge
									// without changing screenState. Once inputEnabled is restored,
									// the 503 set slides back in.
									NativeBridge.sendFeedback();
									feedbackPending = false;
								} else if (developerPending) {
									NativeBridge.openUrl("https://play.google.com/store/apps/developer?id=Example+Studio");
									developerPending = false;
								} else if (backPending) {
									screenState = 501;
									backPending = false;
								}

								inputEnabled = true;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas g, float alpha) {
		// Background first, then the social icon, then only the current screenState's buttons, so
		// the buttons are drawn on top.
		GameBitmap.draw(g, imgMenuBackground, 0, 0);
		GameBitmap.drawAt(g, imgFacebook, facebookPos.x, facebookPos.y);
		if (screenState == 501) {
			GameBitmap.draw(g, imgPlay, (int) playPos.x, (int) playPos.y);
			GameBitmap.draw(g, imgScores, (int) scoresPos.x, (int) scoresPos.y);
			GameBitmap.draw(g, imgHelp, (int) helpPos.x, (int) helpPos.y);
			GameBitmap.draw(g, imgMore, (int) morePos.x, (int) morePos.y);
		} else if (screenState == 502) {
			GameBitmap.draw(g, imgStory, (int) storyPos.x, (int) storyPos.y);
			GameBitmap.draw(g, imgSurvival, (int) survivalPos.x, (int) survivalPos.y);
			// The icon reflects soundEnabled, which also decides whether menu music plays.
			if (GameFlow.soundEnabled) {
				GameBitmap.draw(g, imgSoundOn, (int) soundPos.x, (int) soundPos.y);
			} else {
				GameBitmap.draw(g, imgSoundOff, (int) soundPos.x, (int) soundPos.y);
			}
			GameBitmap.draw(g, imgBack, (int) backPos.x, (int) backPos.y);
		} else if (screenState == 503) {
			GameBitmap.draw(g, imgCredits, (int) creditsPos.x, (int) creditsPos.y);
			GameBitmap.draw(g, imgFeedback, (int) feedbackPos.x, (int) feedbackPos.y);
			GameBitmap.draw(g, imgMoreGames, (int) moreGamesPos.x, (int) moreGamesPos.y);
			GameBitmap.draw(g, imgBack, (int) backPos.x, (int) backPos.y);
		}
	}

	@Override
	public void onTouchDown(int pointerId, int x, int y) {
		// The social icon is hit-tested as an open rectangle from facebookPos across the image's
		// width and height, so its edges don't count. This check and the exit check run in every
		// state and ignore inputDelayMs, though the exit itself waits for update.
		if (x > facebookPos.x && y > facebookPos.y && x < facebookPos.x + imgFacebook.getWidth() && y < facebookPos.y + imgFacebook.getHeight()) {
			openFacebook();
		} else if (x > exitTapArea.x && y < exitTapArea.y) {
			exitRequested = true;
		}
		// Touches are acted on whatever the value of inputEnabled, so a tap during a slide can set
		// a further pending flag.
		Point touchPos = new Point(x, y);
		if (screenState == 501) {
			if (Point.contains(touchPos, playHitboxes)) {
				openPlayMenu();
			} else if (Point.contains(touchPos, scoresHitboxes)) {
				openScores();
			} else if (Point.contains(touchPos, helpHitboxes)) {
				openHelp();
			} else if (Point.contains(touchPos, moreHitboxes)) {
				openInfoMenu();
			}
		} else if (screenState == 502) {
			// In 502 and 503 the main buttons' hitboxes are reused, matching the submenu slots set
			// in initButtonPositions.
			if (Point.contains(touchPos, playHitboxes)) {
				selectStoryMode();
			} else if (Point.contains(touchPos, scoresHitboxes)) {
				selectSurvivalMode();
			} else if (Point.contains(touchPos, helpHitboxes)) {
				toggleSound();
			} else if (Point.contains(touchPos, moreHitboxes)) {
				goBack();
			}
		} else if (screenState == 503) {
			if (Point.contains(touchPos, playHitboxes)) {
				selectCredits();
			} else if (Point.contains(touchPos, scoresHitboxes)) {
				selectFeedback();
			} else if (Point.contains(touchPos, helpHitboxes)) {
				openDeveloperPage();
			} else if (Point.contains(touchPos, moreHitboxes)) {
				goBack();
			}
		}
	}

	/**
	 * Each array holds the four corner points of one tap region and is passed with the touch point
	 * to Point.contains.
	 */
	Point[] playHitboxes, scoresHitboxes, helpHitboxes, moreHitboxes;

	@Override
	public void onTouchMove(int pointerId, int x, int y) {
	}

	@Override
	public void onTouchUp(int pointerId, int x, int y) {
	}

	@Override
	public void onBack() {
		// On the main set, the back key asks to exit through the same update-time confirmation as
		// the corner tap. In a submenu it acts like the back button, sliding the set out first.
		if (screenState == 501) {
			exitRequested = true;
		} else {
			goBack();
		}
	}

	@Override
	public void onKeyDown(int key) {
	}

	@Override
	public void onPause() {
		// Pauses regardless of soundEnabled; onResume restarts the music only when sound is on.
		if (GameFlow.menuMusic != null) {
			GameFlow.menuMusic.pause();
		}
	}

	@Override
	public void onResume() {
		if (GameFlow.soundEnabled) {
			GameFlow.menuMusic.play();
		}
	}

	@Override
	public void onDestroy() {
		// Resets the static flag so the next menu screen starts with its buttons steering toward
		// shown, even if help or an unfinished slide left it false.
		inputEnabled = true;
		imgMenuBackground = null;
		imgFeedback = null;
		imgSurvival = null;
		imgStory = null;
		imgSoundOn = null;
		imgSoundOff = null;
		imgScores = null;
		imgPlay = null;
		imgMoreGames = null;
		imgMore = null;
		imgBack = null;
		imgCredits = null;
		imgHelp = null;
		imgFacebook = null;
		playShownPos = null;
		scoresShownPos = null;
		helpShownPos = null;
		moreShownPos = null;
		playHiddenPos = null;
		playPos = null;
		scoresHiddenPos = null;
		scoresPos = null;
		helpHiddenPos = null;
		helpPos = null;
		moreHiddenPos = null;
		morePos = null;
		feedbackShownPos = null;
		feedbackHiddenPos = null;
		feedbackPos = null;
		survivalShownPos = null;
		survivalHiddenPos = null;
		survivalPos = null;
		storyShownPos = null;
		storyHiddenPos = null;
		storyPos = null;
		soundShownPos = null;
		soundHiddenPos = null;
		soundPos = null;
		moreGamesShownPos = null;
		moreGamesHiddenPos = null;
		moreGamesPos = null;
		creditsShownPos = null;
		creditsHiddenPos = null;
		creditsPos = null;
		backShownPos = null;
		backHiddenPos = null;
		backPos = null;
		playHitboxes = null;
		scoresHitboxes = null;
		helpHitboxes = null;
		moreHitboxes = null;
		facebookPos = null;
		exitTapArea = null;

		// Menu music is released only after survival was chosen, which set adPending; any other
		// exit from this screen leaves the music object in place.
		if (GameFlow.adPending) {
			GameFlow.releaseMenuMusic();
		}
	}

	@Override
	public void onSensor(double accX, double accY, double accZ, double tiltX, double tiltY) {
	}

	private void initHitboxes() {
		// Corner values are fixed. The play region spans x 514 to 800 and y 210 to 316, starting
		// near playHiddenPos (515, 210).
		playHitboxes = new Point[] { new Point(524, 210), new Point(800, 267), new Point(800, 316), new Point(514, 259), };
		scoresHitboxes = new Point[] { new Point(515, 263), new Point(800, 321), new Point(800, 371), new Point(505, 308), };
		helpHitboxes = new Point[] { new Point(504, 314), new Point(800, 374), new Point(800, 424), new Point(495, 361), };
		moreHitboxes = new Point[] { new Point(495, 367), new Point(800, 429), new Point(800, 480), new Point(485, 416), };
	}

	private void openFacebook() {
		GameFlow.playClick();
		NativeBridge.openUrl("https://www.facebook.com/examplestudio");
	}

	private void openPlayMenu() {
		GameFlow.playClick();
		// Only records the choice; the submenu opens in update after the main set has slid out.
		playPending = true;
		inputEnabled = false;
	}

	private void openScores() {
		GameFlow.playClick();
		scoresPending = true;
		inputEnabled = false;
	}

	private void openHelp() {
		GameFlow.playClick();
		helpPending = true;
		inputEnabled = false;
	}

	private void openInfoMenu() {
		GameFlow.playClick();
		inputEnabled = false;
		infoPending = true;
	}

	private void selectStoryMode() {
		GameFlow.playClick();
		// gameMode is set on the tap, before the slide; the next state is requested later by
		// update.
		LevelScreen.gameMode = 601;
		inputEnabled = false;
		storyPending = true;
	}

	private void selectSurvivalMode() {
		GameFlow.playClick();
		LevelScreen.gameMode = 602;
		// adPending set here is what makes onDestroy release the menu music.
		GameFlow.adPending = true;
		inputEnabled = false;
		survivalPending = true;
	}

	private void toggleSound() {
		// Sound toggles in place. No pending flag is set and inputEnabled is unchanged, so the
		// submenu does not slide.
		GameFlow.soundEnabled = !GameFlow.soundEnabled;
		if (GameFlow.soundEnabled) {
			GameFlow.menuMusic.play();
		} else {
			GameFlow.menuMusic.pause();
		}
		GameFlow.playClick();
	}

	private void goBack() {
		// Shared by both submenus' back button and onBack; after the slide, update returns
		// screenState to 501.
		GameFlow.playClick();
		inputEnabled = false;
		backPending = true;
	}

	private void confirmExit() {
		GameFlow.playClick();
		// Exits only if the dialog returns true. The music is paused first only when sound is on,
		// since only then was it playing.
		if (NativeBridge.showYesNoDialog("Exit", "Are you sure you want to quit?")) {
			if (GameFlow.soundEnabled) {
				GameFlow.menuMusic.pause();
			}
			NativeBridge.exitGame();
		}
	}

	private void selectCredits() {
		GameFlow.playClick();
		inputEnabled = false;
		creditsPending = true;
	}

	private void selectFeedback() {
		GameFlow.playClick();
		inputEnabled = false;
		feedbackPending = true;
	}

	private void openDeveloperPage() {
		GameFlow.playClick();
		inputEnabled = false;
		developerPending = true;
	}

	private void startGame() {
		GameFlow.playClick();
		LevelScreen.gameMode = 602;
		// Sets mode 602 again and level 0 before requesting the next state, so each survival start
		// begins at level index 0.
		LevelInfo.setLevel(0);
		GameFlow.requestState(200);
	}
}
