package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.core.GameState;
import com.taltavik.platform.GameBitmap;

public class Spring extends GameObject{
	boolean triggered = false;
	LevelScreen level;
	Player player;
	
	public Spring(int x, int y, LevelScreen level){
		// Set up the spring at the given pixel coordinates
		type = 305;
		
		animation = new Animation(this);
		animation.addAnimation(Assets.springIdleFrames, 450);
		animation.addAnimation(Assets.springBounceFrames, 100);
		// A 10000 ms duration holds the second bounce frame once it is reached.
		animation.frameDurations[1][1] = 10000;
		this.level = level;
		
		// x and y are the top-left corner; position is the sprite centre.
		position = new Point(animation.getFrameWidth()/2+x, animation.getFrameHeight()/2+y);
		velocity = new Point(3, 3);
		
		hitRect = new CollisionRect(this, hitRectSize, hitRectOffset);
		hitRect.update(this, hitRectSize, hitRectOffset);
		
		player = level.world.player;
	}
	
	@Override
	public void update(){
		// Handle scrolling
		if(player.animation.currentAnimation != 1){
			position.x -= Player.scrolledX;
			position.y -= Player.scrolledY;
		}
		
		// Determine if off the left edge
		if(position.x+animation.getFrameWidth()/2 < 0 || GameState.resetting){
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
		if(other.type == 300){
			// Handle player bouncing
			if(player.animation.currentAnimation != 1){
				// Check whether the player is on the top or not
				if(player.position.y >= hitRect.top){
					// Reached when player.position.y >= hitRect.top. Screen y grows downward, so
					// only contact above the rect top bounces.
					player.die();
				}
				else{
					// triggered is never reset, so each spring bounces the player at most once.
					if(!triggered){
						SoundManager.play(SoundIds.SPRING);
						animation.setAnimation(1, false, 1);
						player.hitSpring();
                        triggered=true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void onAnimationEvent(int message){
	}
}
