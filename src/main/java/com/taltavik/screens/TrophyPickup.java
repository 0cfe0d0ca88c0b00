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
		
		position = new Point(animation.getFrameWidth()/2+x, animation.getFrameHeight()/2+y);
		
		hitRectOffset = 20;
		hitRect = new CollisionRect(this, hitRectSize, hitRectOffset);
		hitRect.update(this, hitRectSize, hitRectOffset);
		
		// Must run after the rect exists, because the snapped y uses its height.
		snapToPlatform(x, y);
	}
	
	private void snapToPlatform(int x, int y){
		// Snaps this object to an overlapping platform if it exists
		Platform other = level.platforms.findPlatformAt(position.x, position.y+animation.getFrameHeight()/2);
		if(other != null){
			// Rests the rect's bottom on the platform's position.y.
			position.y = other.position.y - hitRect.getHeight() / 2.0f;
			hitRect.update(this, hitRectSize, hitRectOffset);
		}
	}

	@Override
	public void update(){
		// Handle scrolling
		if(level.world.player.animation.currentAnimation != 1){
			position.x -= Player.scrolledX;
			position.y -= Player.scrolledY;
		}
		
		// Determine if off-screen
		if(GameState.resetting){
			// Unlike stars and pickups, a trophy is removed only on reset, not when it scrolls off
			// the left edge.
			GameState.removeCurrent = true;
		}
		
		hitRect.update(this, hitRectSize, hitRectOffset);
		animation.update();
	}
	
	@Override
	public void paint(Canvas g){
		// Paint the animation to the backbuffer
		GameBitmap.drawAt(g, animation.frames[animation.currentAnimation][animation.currentFrame], position.x-animation.getFrameWidth()/2, position.y-animation.getFrameHeight()/2);
	}
	
	@Override
	public boolean onCollision(GameObject other){
		// Check against other actors
		if(other.type == 300 ){
			// Handle pickup
			if(level.world.player.animation.currentAnimation != 1 && !collected){
				SoundManager.play(SoundIds.TROPHY);
				LevelInfo.checkpointIndex++;
				if(LevelScreen.gameMode == 602){
					if(GameState.textPopups.font != GameFlow.gameplayFont){
						GameState.textPopups.font = GameFlow.gameplayFont;
					}
					// The popup is placed at the top of the player's rect, not at the trophy.
					LevelScreen.showFloatingText("+100", position.x, level.player.hitRect.top, true);
				}
				

				animation.setAnimation(1, false, 1);
				// Prevents a second count while the collect animation still overlaps the player.
				collected = true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onAnimationEvent(int message){
		if(message == 1){
			GameState.removeCurrent = true;
		}
	}
}
