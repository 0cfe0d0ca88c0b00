/*
 * A level object that sets LevelInfo.finished once the player's x reaches the flag's x, pausing
 * the music and playing the reset sound on the way when GameFlow.soundEnabled is set. Each frame,
 * update tests the finish first, then shifts the flag by the player's scroll amounts unless the
 * player's animation state is 1. It then asks for its own removal on reset or once it is fully off
 * the left edge, and refreshes its animation and collision box. It ignores hits and messages.
 */
package com.taltavik.screens;

import android.graphics.Canvas;

import com.taltavik.core.Animation;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.Point;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameBitmap;

/**
 * Marks the level finished when the player reaches its x. The flag is static in LevelInfo, so
 * after the first one sets it, no FinishFlag acts again until it is cleared.
 */
public class FinishFlag extends GameObject
{
	private LevelScreen level;
	
	public FinishFlag(int posX, int posY,LevelScreen level)
	{
		this.type               = 309;
		
		this.level=level;
		
		this.animation         	= new Animation(this);
		this.animation.addAnimation(Assets.pickupFrames,450);
		
		this.position          	= new Point();
		// position is the sprite's centre, so adding half a frame width puts the left edge at
		// posX.
		this.position.x 		= this.animation.getWidth()/2 + posX;
		this.position.y 		= TileMap.tileSize+posY - this.animation.getHeight()/2;
		
		this.velocity          	= new Point(6,6);
		this.collisionHeight         = 15;
		
		this.collision             = new CollisionRect(this, collisionWidth, collisionHeight);
		// Re-centred on the collision height so the collision bottom sits at posY plus one tile.
		this.position.y         = TileMap.tileSize+posY - this.collision.getHeight()/2.0f;
		this.collision.update(this, collisionWidth, collisionHeight);
		
	}
	

	@Override
	public void update() 
	{
		// Checked before the scroll shift, so the comparison uses last frame's position.
		collectIfReached();
		
		if(this.level.player.animation.state != 1)
		{		
			this.position.x -= Player.scrolledX;			
			this.position.y -= Player.scrolledY;
		}
	
		// With a 40 px wide frame, removal is asked for once position.x drops below -20, the point
		// where the right edge passes x 0.
		if(GameState.resetting || this.position.x + this.animation.getWidth()/2 < 0)
		{
			GameState.removeCurrent = true;
		}
		
		
		this.animation.update();
		this.collision.update(this, collisionWidth, collisionHeight);
	}
	
	private void collectIfReached()
	{
		if(!LevelInfo.finished)
		{
			if(this.level.player.position.x>=this.position.x)
			{
				// Reaching the x while the player's animation state is 1 does nothing this frame;
				// the test simply repeats on the next update.
				if(this.level.player.animation.state!=1) 
				{
					// The music pause, reset sound and input unlock happen only when click sound
					// is enabled. finished is set either way.
					if(GameFlow.soundEnabled)
					{
						this.level.music.pause();			
			
						SoundManager.play(EventCodes.eventReset);
						this.level.inputLocked=false;
					}
					LevelInfo.finished=true;
				}
			}
		}		
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		GameBitmap.drawAt(canvas, this.animation.frames[this.animation.state][this.animation.frame], this.position.x - this.animation.getWidth()/2, this.position.y - this.animation.getHeight()/2);
	}
	
	@Override
	public boolean onHit(GameObject b) {
		return false;
	}

	@Override
	public void onMessage(int message) { }
}
