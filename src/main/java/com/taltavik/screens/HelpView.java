package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;

/**
 * Static help image with a back button in the bottom-left corner.
 */
public class HelpView extends GameScreen{
	private GameBitmap helpImage;
	private GameBitmap backButton;
	private Point backButtonPos;
	int margin;



	public HelpView(){
		screenId = 203;

		// Load resources
		helpImage = new GameBitmap("/Images/GUI/HelpView/helpscreen.png");
		backButton = new GameBitmap("/Images/GUI/back_button.png");
		backButtonPos = new Point(0, ScreenConfig.height-backButton.getHeight());
		// Extra touch margin of 10% of screen width, for example 48 px on a 480 px wide screen.
		margin = GameFlow.percentOfWidth(10.0f);
	}

	@Override
	public void update(){
		// Update the HelpView

	}

	@Override
	public void draw(Canvas g, float alpha){
		// Paint the help image and back button
		GameBitmap.draw(g, helpImage, 0, 0);
		GameBitmap.drawAt(g, backButton, backButtonPos.x, backButtonPos.y);
	}

	@Override
	public void onTouchDown(int pointerID, int x, int y){
		// Check whether the back button was pressed
		if(x > backButtonPos.x && y > backButtonPos.y-margin
				&& x < backButtonPos.x+backButton.getWidth()+margin
				&& y < backButtonPos.y+backButton.getHeight()){
			// The accepted area reaches margin px above and to the right of the button.
			backToMenu();
		}
	}

	private static void backToMenu()
	{
		GameFlow.playClick();
		GameFlow.requestState(201);
	}

	@Override
	public void onTouchUp(int pointerID, int x, int y){
		// Check whether a touch has been released
	}
	
	@Override
	public void onTouchMove(int pointerID, int x, int y) {
		
	}

	@Override
	public void onBack() {
		// Change state to MenuView
		backToMenu();
	}

	@Override
	public void onKeyDown(int key) {
		
	}

	@Override
	public void onPause() {
		// pause and resume call menuMusic without a null check, so menuMusic must be set whenever
		// soundEnabled is true.
		if(GameFlow.soundEnabled)
		{
			GameFlow.menuMusic.pause();
		}
	}

	@Override
	public void onResume() {
		if(GameFlow.soundEnabled)
		{
			GameFlow.menuMusic.resume();
		}
	}

	@Override
	public void onDestroy() {
		helpImage = null;
		backButton = null;
		backButtonPos = null;
	}

	@Override
	public void onSensor(double x, double y, double z, double min, double max) {
		
	}
}
