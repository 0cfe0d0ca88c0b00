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
 * Saves the level state once, the first time the player reaches or passes its x while not on
 * animation row 1.
 */
public class Checkpoint extends GameObject
{
	
	
	private boolean triggered=false;
	LevelScreen level;
	
	public Checkpoint(int posX, int posY,LevelScreen level)
	{
		this.type               = 304;
		
		this.level=level;
		
		this.animation         	= new Animation(this);
		this.animation.addAnimation(Assets.checkpointFrames,450);
		
				
		this.position          	= new Point();
		this.position.x 		= this.animation.getWidth()/2 + posX;
		// This y depends on the frame height only so the collision can be built. It is recomputed
		// from the collision two lines below.
		this.position.y 		= TileMap.tileSize+posY - this.animation.getHeight()/2;
		
		this.velocity          	= new Point(4,4);
		this.collisionHeight         = 10;
		
		this.collision             = new CollisionRect(this, collisionWidth, collisionHeight);
		// Re-centred on the collision height so the collision bottom sits at posY plus one tile.
		this.position.y         = TileMap.tileSize+posY - this.collision.getHeight()/2.0f;
		this.collision.update(this, collisionWidth, collisionHeight);
		
	}
	

	@Override
	public void update() 
	{
		// Checked before the scroll shift, so the comparison uses last frame's position.
		tryTrigger();
		
		if(this.level.player.animation.state != 1)
		{		
			this.position.x -= Player.scrolledX;			
			this.position.y -= Player.scrolledY;
		}
	
		if(GameState.resetting || this.position.x + this.animation.getWidth()/2 < 0)
		{
			GameState.removeCurrent = true;
		}
		this.collision.update(this, collisionWidth, collisionHeight);
		this.animation.update();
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
	
	private void tryTrigger()
	{
		if(!triggered)
		{
			// Uses >=, so a player exactly at the checkpoint centre triggers it.
			if(level.player.position.x >= this.position.x)
			{
				if(canTrigger())
				{
					// A player on animation row 1 does not trigger it. The check repeats each
					// frame until it passes.
					if(this.level.player.animation.state!=1) 
					{
						SoundManager.play(EventCodes.eventCheckpoint);
						
						this.level.saveCheckpointState();
						LevelScreen.showFloatingText("Checkpoint!!",GameFlow.percentOfWidth(50),GameFlow.percentOfHeight(50),false);
					
						// Set only after the capture, so each checkpoint instance saves state at
						// most once.
						triggered=true;
					}
				}
			}
		}
	}	
	
	private boolean canTrigger()
	{
		// Always true, so only position and animation row decide triggering.
		return true;
	}
	
}
