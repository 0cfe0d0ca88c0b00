/*
 * A star collectible whose idle frames are paced by a clock shared by every star, so all idle
 * stars show the same frame. update applies the level sway and the map scroll, then advances
 * either the shared idle counter or this star's collect animation. onHit counts the star once and
 * plays its sound; in mode 602 it also stacks a "+10" floating text above the earlier ones using
 * the static textY. The star is removed when it leaves the left edge, when the level resets, or on
 * message 1.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.NativeBridge;

public class StarPickup extends GameObject{
	static int frameDuration = 1000;
	private static long lastFrameTime;
	static int frameIndex;
	boolean collected;
	static float textY = -1;
	LevelScreen level;
	
	public StarPickup(int x, int y, LevelScreen level){
		// Set up the pickup at the given pixel coordinates
		type = 301;
		
		// Each new star rewrites the shared pace: with 8 idle frames a frame lasts 125 ms and a
		// cycle takes one second.
		frameDuration = 1000/Assets.starFrames.length;
		
		animation = new Animation(this);
		animation.addAnimation(Assets.starFrames, 1000);
		animation.addAnimation(Assets.starCollectFrames, 500);
		animation.setAnimation(0, false, -1);
		this.level = level;
		
		position = new Point(animation.getWidth()/2+x, animation.getHeight()/2+y);
		
		collision = new CollisionRect(this, collisionWidth, collisionHeight);
		collision.update(this, collisionWidth, collisionHeight);
		
		// Offset for the sway
		position.y += LevelScreen.swayTotal;
	}

	@Override
	public void update(){
		// Update position and movement
		if(animation.state == 0){
			// Only idle stars sway; swayTotal was added once at creation, and this per-tick offset
			// stops after collection.
			position.y += LevelScreen.swayOffset;
		}
		
		// Handle scrolling
		if(level.player.animation.state != 1){
			position.x -= Player.scrolledX;
			position.y -= Player.scrolledY;
		}
		
		// Determine if off-screen
		if(GameState.resetting || position.x+animation.getWidth()/2 < 0){
			GameState.removeCurrent = true;
		}
		
		collision.update(this, collisionWidth, collisionHeight);
		
		if(animation.state == 0){
			advanceFrame();
		}
		else{
			animation.update();
		}
	}
	
	@Override
	public void draw(Canvas g){
		// Paint the animation to the backbuffer
		if(animation.state == 0){
			// All idle stars share one frame counter
			GameBitmap.drawAt(g, animation.frames[animation.state][frameIndex], position.x-animation.getWidth()/2, position.y-animation.getHeight()/2);
		}
		else{
			GameBitmap.drawAt(g, animation.frames[animation.state][animation.frame], position.x-animation.getWidth()/2, position.y-animation.getHeight()/2);
		}
	}
	
	@Override
	public boolean onHit(GameObject other){
		// Check against other actors
		if(other.type == 300){
			// Handle pickup
			if(level.player.animation.state != 1 && !collected){
				SoundManager.play(SoundIds.STAR);
				LevelInfo.starsCollected++;
				
				if(LevelScreen.gameMode == 602){
					// textY restarts at this star's collision bottom when the queue is empty or
					// holds more than 4 messages; otherwise each new text goes 3/4 of a font
					// height above the last, e.g. bottom 300 and a 40-pixel font give 270, then
					// 240.
					if(GameState.messageQueue.messages.size() == 0 || GameState.messageQueue.messages.size() > 4){
						textY = collision.bottom;
					}
					textY -= (GameFlow.gameplayFont.getHeight() * 3) / 4;
					if(GameState.messageQueue.messageFont != GameFlow.gameplayFont){
						GameState.messageQueue.messageFont = GameFlow.gameplayFont;
					}
					LevelScreen.showFloatingText("+10", position.x, textY, true, 2000);
				}
					
				// Adjust pickup's x-coordinate
				position.x = other.position.x+other.velocity.x;
				
				// The collect animation starts at the x just taken from the player's position plus
				// velocity, and collected blocks any further count from later hits.
				animation.setAnimation(1, false, 1);
				collected = true;
			}
		}
		return false;
	}
	
	public static void advanceFrame(){
		// Advance the frame on sprite sheet
		long curTime = NativeBridge.currentTimeMillis();
		// The gate allows one step per frameDuration however many stars call this in a tick: at
		// 125 ms with lastFrameTime 1000, calls at 1060 and 1130 advance only at 1130.
		if(curTime-lastFrameTime > frameDuration){
			frameIndex++;
			if(frameIndex == Assets.starFrames.length){
				frameIndex = 0;
			}
			lastFrameTime = curTime;
        }
    }
	
	@Override
	public void onMessage(int message){
		// Message 1 removes the star whatever its state.
		if(message == 1){
			GameState.removeCurrent = true;
		}
	}
}
