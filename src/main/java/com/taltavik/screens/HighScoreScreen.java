package com.taltavik.screens;

import android.graphics.Canvas;
import android.net.Uri;

import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;
import com.taltavik.platform.Log;
import com.taltavik.platform.PreferencesStore;

/**
 * Shows the global score table. The fetch runs on a separate thread through run(), and draw reads
 * the flags that thread sets.
 */
public class HighScoreScreen extends GameScreen implements Runnable{
	private String[] names;
	private String[] scores;
	private String rank;
	private volatile boolean showingScores;
	private volatile boolean loading;
	private volatile boolean connectionFailed;
	
	private GameBitmap backButton;
	private GameBitmap noButton;
	private GameBitmap yesButton;
	private GameBitmap aboutImage;
	
	private Point backRect;
	private Point yesRect;
	private Point centerRect;
	
	public HighScoreScreen() {
		this.screenId = 207;
		
		initFields();
		loadImages();
		initRects();
		
		// The fetch starts only after waitForLoad returns, so the request never goes out before
		// the uuid flag is set.
		waitForLoad();
		startFetch();
	}
	
	private void initRects() {
		backRect = new Point(0, ScreenConfig.height - backButton.getHeight());
		yesRect = new Point(ScreenConfig.width - yesButton.getWidth(), ScreenConfig.height - yesButton.getHeight());
		centerRect = new Point((ScreenConfig.width / 2) - (ScreenConfig.width / 2), (ScreenConfig.height / 2) - (ScreenConfig.height / 2));
	}

	@Override
	public void update() {
		
	}

	@Override
	public void draw( Canvas canvas, float alpha) {
		GameBitmap.draw(canvas, aboutImage, 0, 0);
		GameFlow.aboutContentFont.draw("Global Hi-scores", canvas, (ScreenConfig.width/2)- GameFlow.aboutContentFont.getTextWidth("Global Hi-scores")/2, ScreenConfig.height/30);
		if(loading) {
			//Show loading screen
			GameFlow.aboutContentFont.draw("Loading", canvas, (ScreenConfig.width/2)- GameFlow.aboutContentFont.getTextWidth("Loading")/2, (ScreenConfig.height/2) - (GameFlow.aboutContentFont.getHeight()/2));
			GameBitmap.draw(canvas, backButton, 0, ScreenConfig.height - backButton.getHeight());
		} else {
			if(connectionFailed) {
				//Show failed dialog with back and retry buttons
				GameFlow.aboutContentFont.draw("Connection to server failed. Retry?", canvas, (ScreenConfig.width/2) - GameFlow.aboutContentFont.getTextWidth("Connection to server failed. Retry?")/2, ScreenConfig.height/2);
				GameBitmap.draw(canvas, noButton, 0, ScreenConfig.height - noButton.getHeight());
				GameBitmap.drawAt(canvas, yesButton, yesRect.x, yesRect.y);
			}
			else if(showingScores) {
				//Show scores and back button
				GameBitmap.draw(canvas, backButton, 0, ScreenConfig.height - backButton.getHeight());
				// Draws rows 1 to 15 at 25-pixel spacing from y=45, so row 15 sits at y=395
				// whatever the screen height.
				for(int i = 0; i < 15; i++) {
					GameFlow.aboutContentFont.draw((i+1) + ".", canvas, ScreenConfig.width/8, 45 + ((i*25)));
					GameFlow.aboutContentFont.draw(names[i], canvas, ScreenConfig.width/6, 45 + ((i*25)));
					GameFlow.aboutContentFont.draw(scores[i], canvas, (ScreenConfig.width * 2 )/ 3, 45 + ((i*25)));
				}
				GameFlow.aboutContentFont.draw("Your rank: " + rank, canvas, ScreenConfig.width/2 - GameFlow.aboutContentFont.getTextWidth("Your rank: "+ rank)/2, ScreenConfig.height - 2*GameFlow.aboutContentFont.getHeight());
			}
		}
		
	}
	@Override
	public void onTouchDown(int pointerId, int downX, int downY) {
		// Bottom-left back region. It is checked first, so it responds in every state, including
		// while loading.
		if(downX > 0 && downX < backButton.getWidth() && downY > ScreenConfig.height - backButton.getHeight() && downY < ScreenConfig.height) {
			goBack();
		} else if(connectionFailed) {
			//If yes down
			if(downX > ScreenConfig.width - backButton.getWidth() && downX < ScreenConfig.width && downY > ScreenConfig.height - backButton.getHeight() && downY < ScreenConfig.height) {
				retry();
			}
		}	
	}
	@Override
	public void onTouchMove(int pointerId, int x, int y) { }
	
	/**
	 * Both retry and goBack play the click before acting.
	 */
	private void retry(){
		GameFlow.playClick();
		loading = true;
		connectionFailed = false;
		startFetch();
	}
	
	private void goBack() {
		GameFlow.playClick();
		// Leaves for state 201. The fetch thread is not stopped and may still write this screen's
		// fields.
		GameFlow.requestState(201);
	}
	@Override
	public void onTouchUp(int pointerId, int x, int y) { }

	@Override
	public void onBack() {
		goBack();
	}
	@Override
	public void onKeyDown(int keyCode) { }
	
	@Override
	public void onPause() {
		if(GameFlow.soundEnabled) {
			GameFlow.menuMusic.pause();
		}
	}
	@Override
	public void onResume() {
		if(GameFlow.soundEnabled) {
			GameFlow.menuMusic.resume();
		}
	}
	@Override
	public void onDestroy() {
		unloadImages();
		names = null;
		scores = null;
		rank = null;
		backRect = yesRect = centerRect = null;		
	}
	
	private void loadImages() {
		backButton = new GameBitmap("/Images/GUI/back_button.png");
		yesButton = new GameBitmap("/Images/GUI/yes_button.png");
		noButton = new GameBitmap("/Images/GUI/no_button.png");
		aboutImage = new GameBitmap("/Images/GUI/AboutView/about_screen.png");
	}
	private void unloadImages() {
		backButton = null;
		yesButton = null;
		noButton = null;
		aboutImage = null;
	}
	
	private void initFields() {
		connectionFailed = false;
		loading = true;
		showingScores = false;
		names  = new String[50];
		scores = new String[50];
		rank = "NA";
	}

	// Feeds random taps to the input handler until the uuid flag is set
	private void waitForLoad() {
		// There is no timeout. If the flag never becomes true, this loop never ends and the
		// constructor never returns.
		while(!GameFlow.uuidEnabled) {
			ScreenConfig.input.handleTap(NativeBridge.nextRandom(ScreenConfig.width), NativeBridge.nextRandom(ScreenConfig.height));
		}
	}
	
	/**
	 * Flags are set before the thread starts, so the next frame shows the loading view.
	 */
	private void startFetch() {
		connectionFailed = false;
		showingScores    = false;
		loading          = true;
		new Thread(this).start();
	}
	@Override
	public void run() {
		fetchScores();
		// On failure, fetchScores has already set the failure flags. Only success switches to the
		// score view here.
		if(!connectionFailed) {
			 showingScores = true;
			 loading = false;
			 connectionFailed = false;	
		 }
	}
	private void fetchScores() {
		Log.print(" ======  Submitting Score: " + PreferencesStore.loadPreference("topScore") + " with Username: " + GameFlow.userName);
		// The post blocks this worker thread. A null response is treated as a connection failure.
		String stringResponse = NativeBridge.httpPost("http://www.scores.example/scores/SkaterKid.php", "UUID="+GameFlow.uuid+"&fname="+Uri.encode(GameFlow.userName)+"&score="+GameFlow.topScore);
		try {
			if (stringResponse != null) {
				parseScores(stringResponse);
			} else {
				connectionFailed = true;
				loading = false;
				showingScores = false;
			}
		} catch (Exception e1) {
			connectionFailed = true;
			loading = false;
			showingScores = false;
		}
	}
	// Response format: name|score| repeated 30 times, followed by rank|
	private void parseScores(String stringResponse) {
		// Each pass reads a name up to the next '|', then a score up to the following '|'. For
		// example, "Ann|120|Bob|90|...|7|" gives names[0]="Ann" and scores[0]="120", and after 30
		// pairs rank="7".
		int beginIndex = 0;
		int currentIndex = 0;
		int currentName = 0;
		int currentScore = 0;	
		for(int i = 0; i < 30; i++){
			currentName = beginIndex;
			currentScore = stringResponse.indexOf("|",beginIndex) + 1;
			currentIndex = stringResponse.indexOf("|",currentScore);			
			names[i] = stringResponse.substring(currentName, stringResponse.indexOf("|",currentName));
			scores[i] = stringResponse.substring(currentScore, stringResponse.indexOf("|",currentScore));
			beginIndex = currentIndex + 1;
		}
		rank = stringResponse.substring(beginIndex,stringResponse.indexOf("|",beginIndex));
	}
	@Override
	public void onSensor(double x, double y, double z, double min, double max) {	}
}
