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
		position = new Point(animation.getWidth()/2+x, animation.getHeight()/2+y);
		velocity = new Point(3, 3);
		
		collision = new CollisionRect(this, collisionWidth, collisionHeight);
		collision.update(this, collisionWidth, collisionHeight);
		
		player = level.player;
	}
	
	@Override
	public void update(){
		// Handle scrolling
		if(player.animation.state != 1){
			position.x -= Player.scrolledX;
			position.y -= Player.scrolledY;
		}
		
		// Determine if off the left edge
		if(position.x+animation.getWidth()/2 < 0 || GameState.resetting){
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
		if(other.type == 300){
			// Handle player bouncing
			if(player.animation.state != 1){
				// Check whether the player is on the top or not
				if(player.position.y >= collision.top){
					// Reached when player.position.y >= collision.top. Screen y grows downward, so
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
	public void onMessage(int message){
	}
}
