/*
 * Shows a credits screen whose text rows scroll upward over a centred background image and loop
 * back to the bottom. update moves the shared scrollOffset by scrollStep each tick unless a touch
 * is held. draw lays out both string tables from that same offset at one and a half font heights
 * per row. Touch down pauses the auto-scroll and records the start point that onTouchMove uses to
 * drag the text; a press near the bottom-left corner, or the back key, requests state 201 and
 * plays a click.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;

public class AboutView extends GameScreen {

	GameBitmap backButton;
	GameBitmap aboutImage;
	Point backButtonPos;
	String [][] aboutLines;
	String [][] creditLines;
	BitmapFont titleFont;
	BitmapFont textFont;
	int touchX;
	int touchY;
	int lineY;
	int speed = 1;
	int scrollOffset = 0;
	int scrollStep = 1;
	boolean dragging = false;
	int pressCount = 0;

	public AboutView()
	{
		speed = 2;
		// Starting one screen height down puts row 0 at the bottom edge, so the text scrolls in
		// from below.
		scrollOffset = ScreenConfig.height;

		// Rows of aboutLines and creditLines with the same index are drawn at the same y, so the
		// blank rows in one table leave room for the text of the other.
		aboutLines = new String[][] {
			{ "bunny Kide skater" },			
			{ "" },
			{ "" },
			{ "" },
			{ "Copyright 2016" },
			{ "Example Studio" },
			{ "" },
			{ "" },
			{ "Info and Support" },
			{ "" },
			{ "" },
			{ "" },
			{ "Privacy Policy" },
								
			{ "" },			
			{ "" },
			{ "Disclaimer" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
			{ "" },
						
			{ "Credits" },
			{ "" },
			{ "Project Lead" },
			{ "" },
			{ "" },
			{ "" },
			{ "Programmer" },		
			{ "" },			
			{ "" },
			{ "" },
			{ "Artist" },
			{ "" },			
			{ "" },
			{ "" },
			{ "" },	
			{ "" },
			{ "Quality Assurance" },
			{ "" },			
			{ "" },
			{ "Like us on Facebook" },
			{ "facebook.com/examplestudio" },
			{ "" },			
			{ "" },
			{ "Thanks for playing!" }
		};
		
	creditLines = new String[][] {
		{ "" },			
		{ "" },
		{ "Version 1.0.0" },
		{ "" },
		{ "" },
		{ "" },
		{ "" },		
		{ "" },			
		{ "" },
		{ "www.examplestudio.example" },
		{ "support@examplestudio.example" },
		{ "" },			
		{ "" },							
		{ "www.examplestudio.example/privacy" },
		{ "" },			
		{ "" },	
		{ "This software is provided without" },
		{ "warranty of any kind. Developer" },
		{ "will not be liable to any damages or" },
		{ "loss relating to your use of this" },
		{ "software. Visit www.examplestudio.example" },
		{ "for more details." },

		{ "" },			
		{ "" },
		{ "" },
		{ "" },
		{ "" },		
		{ "" },
		{ "Alex Example" },
		{ "" },			
		{ "" },
		{ "" },
		{ "Alex Example" },
		{ "" },			
		{ "" },
		{ "" },
		{ "Alex Example" },
		{ "" },			
		{ "" },
		{ "" },
		{ "" },	
		{ "" },
		{ "Alex Example" },
		{ "" },			
		{ "" }
	};
		
		screenId = 206;
		
		backButton = new GameBitmap("/Images/GUI/back_button.png");
		aboutImage = new GameBitmap("/Images/GUI/AboutView/about_screen.png");
		backButtonPos = new Point(0, ScreenConfig.height - backButton.getHeight());

		// The fonts are shared with GameFlow rather than created here.
		titleFont = GameFlow.headingFont;
		textFont = GameFlow.aboutContentFont;
	}

	@Override
	public void update() {
		// scroll the credits upwards unless the user is dragging them
		if (!dragging) {
			scrollOffset -= scrollStep;
		}
		// (a + b) * 2 / 2 evaluates left to right to just the total row count, so the loop
		// restarts once the offset is that many font heights above the top; for example 90 rows
		// with a 20-pixel font reset at -1800.
		if (scrollOffset <= -((aboutLines.length + creditLines.length) * 2 / 2 * titleFont.getHeight())) {
			scrollOffset = ScreenConfig.height;
		}
	}

	@Override
	public void draw(Canvas g, float alpha) {		
		// paint background image
		GameBitmap.draw(g, aboutImage, (ScreenConfig.width / 2) - aboutImage.getWidth() / 2, ScreenConfig.height / 2 - aboutImage.getHeight() / 2);
		
		// paint title
		for (int i = 0; i < aboutLines.length; i++) {
			if(aboutLines == null)
				return;
			// Integer math spaces the rows: a 20-pixel font gives 20 * 3 = 60, then / 2 = 30
			// pixels per row.
			lineY = titleFont.getHeight() * 3 / 2 * i + scrollOffset;
			// Centring measures the uppercased string that is drawn.
			titleFont.draw(aboutLines[i][0].toUpperCase(), g, ScreenConfig.width / 2 - titleFont.getTextWidth(aboutLines[i][0].toUpperCase()) / 2, lineY);
		}		
		
		// paint text
		for (int i = 0; i < creditLines.length; i++) {
			if(creditLines == null)
				return;
			int y = titleFont.getHeight() * 3 / 2 * i + scrollOffset;
			textFont.draw(creditLines[i][0].toUpperCase(), g, ScreenConfig.width / 2 - textFont.getTextWidth(creditLines[i][0].toUpperCase()) / 2, y);
		}
		
		// paint the back button
		GameBitmap.draw(g, backButton, 0, ScreenConfig.height - backButton.getHeight());
	}

	/**
	 * The hit area reaches half a button beyond the bitmap to the right and above, and the
	 * comparisons are strict: for an 80 by 60 button it covers x from 1 to 119 and the bottom 89
	 * pixels of the screen.
	 */
	@Override
	public void onTouchDown(int pointerID, int x, int y) {
		
		// Check pressing
		if (x > 0 && x < backButton.getWidth() + ((backButton.getWidth() * 50) / 100)
				&& y > ScreenConfig.height - (backButton.getHeight() + ((backButton.getHeight() * 50) / 100))
				&& y < ScreenConfig.height) {			
			// Handling continues after this call, so the touch point is still recorded and
			// dragging still set.
			backToMenu();
		}
		
		
		//This initializes the event checking variables
		touchX=x;
		touchY=y;
		
		// Auto-scroll is paused until release. touchY must be set here, because onTouchMove
		// measures from it.
		dragging = true;
		pressCount = 0;
	}

	@Override
	public void onTouchUp(int pointerID, int x, int y) {
		
		// Releasing resumes auto-scroll from wherever the drag left scrollOffset.
		dragging = false;
	}
	
	@Override
	public void onTouchMove(int pointerID, int x, int y) {
		
		// Integer division truncates toward zero, so the text moves half the finger distance: a
		// move from y 100 to 103 scrolls 1 pixel and leaves touchY at 102, and 100 to 97 scrolls
		// -1 and leaves touchY at 98.
		scrollOffset+= (y - touchY) / 2 ;
		
		touchX=x;
		// An odd pixel left over is kept for the next move, so a slow drag still scrolls.
		touchY=y - (y - touchY) % 2;
	}

	/**
	 * onTouchDown and onBack both route here; the state request comes before the click.
	 */
	public void backToMenu() {
		GameFlow.requestState(201);
		GameFlow.playClick();
	}
	
	@Override
	public void onBack() {
		backToMenu();
	}

	@Override
	public void onKeyDown(int key) {
		
	}

	@Override
	public void onPause() {
		
		// Pauses the shared menu music only when sound is on and the player exists, matching the
		// guards in onResume.
		if(GameFlow.soundEnabled & GameFlow.menuMusic != null)
		{
			GameFlow.menuMusic.pause();
		}		
	}

	@Override
	public void onResume() {
		if(GameFlow.soundEnabled)
		{
			if( GameFlow.menuMusic != null)
			{
				GameFlow.menuMusic.resume();
			}
		}		
	}
	
	@Override
	public void onDestroy() {
		// Nulling these fields leaves GameFlow.headingFont and GameFlow.aboutContentFont
		// untouched.
		backButton = null;
		aboutImage = null;
		aboutLines = null;
		creditLines = null;
		backButtonPos = null;
		
		textFont = null;
		titleFont = null;
	}

	@Override
	public void onSensor(double x, double y, double z, double min, double max) {
		
	}
}
