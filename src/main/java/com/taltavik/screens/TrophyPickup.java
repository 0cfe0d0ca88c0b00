/*
 * A trophy collectible that settles onto the tile under it when created and then moves with the
 * map scroll. On first contact with type 300 it counts a trophy, plays its sound and switches to
 * its collect animation; in mode 602 it also shows a "+100" floating text at the player's
 * collision top. It is removed only when the level resets or on message 1.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;

public class TrophyPickup extends GameObject{
	LevelScreen level;
	private boolean collected;
	
	public TrophyPickup(int x, int y, LevelScreen level){
		// Set up the pickup at the given pixel coordinates
		type = 306;
		
		animation = new Animation(this);
		this.level = level;
		animation.addAnimation(Assets.trophyFrames, 450);
		animation.addAnimation(Assets.trophyCollectFrames, 500);
		
		position = new Point(animation.getWidth()/2+x, animation.getHeight()/2+y);
		
		// Set before the CollisionRect is built and before snapToPlatform, which positions by the
		// box height.
		collisionHeight = 20;
		collision = new CollisionRect(this, collisionWidth, collisionHeight);
		collision.update(this, collisionWidth, collisionHeight);
		
		snapToPlatform(x, y);
	}
	
	/**
	 * Probes the tile at the sprite's bottom centre; if one is found, y becomes the tile's y minus
	 * half the box height, e.g. tile y 400 and a 20-pixel box give 390. With no tile the
	 * constructor's position stands.
	 */
	private void snapToPlatform(int x, int y){
		// Snaps this object to an overlapping platform if it exists
		Tile other = level.tileMap.getTileAtPosition(position.x, position.y+animation.getHeight()/2);
		if(other != null){
			position.y = other.position.y - collision.getHeight() / 2.0f;
			// The box is refreshed because position changed after its first update.
			collision.update(this, collisionWidth, collisionHeight);
		}
	}

	@Override
	public void update(){
		// Handle scrolling
		if(level.player.animation.state != 1){
			position.x -= Player.scrolledX;
			position.y -= Player.scrolledY;
		}
		
		// Determine if off-screen
		if(GameState.resetting){
			// There is no off-screen test here, so a trophy scrolled past the left edge is not
			// flagged.
			GameState.removeCurrent = true;
		}
		
		collision.update(this, collisionWidth, collisionHeight);
		animation.update();
	}
	
	@Override
	public void draw(Canvas g){
		// Paint the animation to the backbuffer
		GameBitmap.drawAt(g, animation.frames[animation.state][animation.frame], position.x-animation.getWidth()/2, position.y-animation.getHeight()/2);
	}
	
	@Override
	public boolean onHit(GameObject other){
		// Check against other actors
		if(other.type == 300 ){
			// Handle pickup
			if(level.player.animation.state != 1 && !collected){
				SoundManager.play(SoundIds.TROPHY);
				LevelInfo.trophiesCollected++;
				if(LevelScreen.gameMode == 602){
					if(GameState.messageQueue.messageFont != GameFlow.gameplayFont){
						GameState.messageQueue.messageFont = GameFlow.gameplayFont;
					}
					// This call passes no duration, unlike the star's call.
					LevelScreen.showFloatingText("+100", position.x, level.player.collision.top, true);
				}
				

				animation.setAnimation(1, false, 1);
				// collected stops repeat counting while the collect animation plays.
				collected = true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onMessage(int message){
		if(message == 1){
			GameState.removeCurrent = true;
		}
	}
}
