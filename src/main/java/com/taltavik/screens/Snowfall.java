package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

/**
 * A fixed pool of 50 flakes that drift left and fall. Flakes are recycled rather than reallocated.
 */
public class Snowfall{
	private Point[] flakes;
	private float[] flakeSpeeds;
	private GameBitmap snowImage;
	
	public Snowfall(){
		createFlakes();
		snowImage = new GameBitmap("/Images/snowflake.png");
	}
	
	public void update(){
		// Update the positions of all the flakes
		float dx,dy;
		for(int i = 0; i < flakes.length; i++){
			// Scroll with map
			flakes[i].x-=Player.scrolledX;
			flakes[i].y-=Player.scrolledY;
			
			// Move flakes
			dx = -1;
			// The factor is in steps of 0.1, so the fall is 3 px times the factor. For example, a
			// factor of 0.5 falls 1.5 px per update.
			dy = 3 * flakeSpeeds[i];
			flakes[i].x+=dx;
			flakes[i].y+=dy;
			
			// Reset them off-screen if falling or rising off the edges
			if(flakes[i].y > ScreenConfig.height){
				flakes[i].x = randomX();
				// Respawn just above the top edge with a fresh x and speed.
				flakes[i].y=-snowImage.getHeight();
				flakeSpeeds[i] = randomSpeed();
			}
			else if(flakes[i].y<-snowImage.getHeight()){
				flakes[i].x = randomX();
				flakeSpeeds[i] = randomSpeed();
				flakes[i].y = ScreenConfig.height;
			}
			
			// Wrap horizontally
			if(flakes[i].x+snowImage.getWidth() < 0){
				flakes[i].x = ScreenConfig.width;
			}
			else if(flakes[i].x > ScreenConfig.width){
				flakes[i].x = -snowImage.getWidth();
			}
		}
	}
	
	public void draw(Canvas g){
		// Draw all the snowflakes
		for(int i=0; i < flakes.length; i++){
			// The bottom edge is not tested here because update already recycles flakes that pass
			// it.
			if(isOffscreen(i)){
				continue;
			}
			// The speed factor also scales the sprite, so smaller flakes fall slower.
			GameBitmap.drawTransformed(g, snowImage, (int)flakes[i].x, (int)flakes[i].y, 0, 0, 0, flakeSpeeds[i], flakeSpeeds[i]);
		}
	}
	
	public void release(){
		// Release resources
		flakes = null;
		flakeSpeeds = null;
		snowImage = null;
	}
	
	
	private boolean isOffscreen(int i){
		// Return true if the given flake is not on-screen
		boolean ret = false;
		if(flakes[i].y + snowImage.getHeight() < 0){
			ret = true;
		}
		else if(flakes[i].x + snowImage.getWidth() < 0){
			ret = true;
		}
		else if(flakes[i].x > ScreenConfig.width){
			ret = true;
		}
		return ret;
	}
	
	private void createFlakes(){
		// Set everything up for the given number of flakes
		int count = 50;
		flakes = new Point[count];
		flakeSpeeds = new float[count];
		for(int i = 0; i < flakes.length; i++){
			// The initial y lies up to one screen height above the top. This way flakes arrive
			// gradually rather than all at once.
			flakes[i]=new Point();
			flakes[i].x = randomX();
			flakes[i].y = randomY();
			
			flakeSpeeds[i]=randomSpeed();
		}
	}
	
	/**
	 * Generate a random scale factor in steps of 0.1
	 * @return a random scale factor
	 */
	private float randomSpeed(){
		// Return a random multiplier for the speed
		return (float)NativeBridge.nextRandomInRange(1, 10) / 10;
	}
	
	/**
	 * Generate a random y value up to one screen height above the top of the screen
	 * @return a random y value
	 */
	private float randomY(){
		// Return a random y position above the screen
		return -NativeBridge.nextRandomInRange(0, ScreenConfig.height);
	}
	
	/**
	 * Generate a random x value from 0 to the screen width
	 * @return a random x value from 0 to the screen width
	 */
	private float randomX(){
		// Return a random x position on-screen
		return NativeBridge.nextRandomInRange(0, ScreenConfig.width);
	}
}
