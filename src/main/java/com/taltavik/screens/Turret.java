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
 * Spawns one Bullet when created. Its velocity only sets how far below it looks for a tile, and
 * its position changes only when a tile is found.
 */
public class Turret extends GameObject
{
	private Tile target;
	private LevelScreen level;
	
	
	public Turret(int posX, int posY,LevelScreen level)
	{
		this.type      			= 307;
		this.level				= level;
		
		this.animation         	= new Animation(this);
		this.animation.addAnimation(Assets.turretFrames,450);
		
		// Centre chosen so the sprite's left edge is at posX and its bottom at posY plus one tile.
		this.position          	= new Point(this.animation.getWidth()/2 + posX,TileMap.tileSize+posY - this.animation.getHeight()/2);
		this.velocity          	= new Point();
		
		this.collision             = new CollisionRect(this, collisionWidth, collisionHeight);
		
		// The collision must be current before the bullet is made, because the bullet is placed from
		// collision.top.
		this.collision.update(this, collisionWidth, collisionHeight);
		
		GameState.objects.add(new Bullet(posX,this.collision.top,level));
	}
	
	@Override
	public void update() 
	{
		if(this.level.player.animation.state != 1)
		{		
			this.position.x -= Player.scrolledX;			
			this.position.y -= Player.scrolledY;
		}
		
		// Runs after the scroll shift but before the collision refresh, so the lookup uses last
		// frame's collision bottom.
		followPlatform();
		
		if(GameState.resetting || this.position.x + this.animation.getWidth()/2 < 0)
		{
			GameState.removeCurrent = true;
		}
		
		this.collision.update(this, collisionWidth, collisionHeight);
		
		this.animation.update();
	}
	
	@Override
	public void draw(Canvas canvas) {
		GameBitmap.drawAt(canvas, this.animation.frames[this.animation.state][this.animation.frame], this.position.x - this.animation.getWidth()/2, this.position.y - this.animation.getHeight()/2);
	}

	@Override
	public boolean onHit(GameObject b) {
		return false;
	}

	@Override
	public void onMessage(int message) { }
	
	private void followPlatform()
	{		
		// Adds 0.5 per frame, capped at 8. From rest the cap is reached after 16 frames.
		velocity.y             += 0.5f;
		if(velocity.y          > 8) velocity.y = 8;

		target = this.level.tileMap.getTileAtPosition(position.x ,collision.bottom + velocity.y );
		
		if(target != null)
		{
			// Snaps so the collision bottom rests on the tile top. Velocity is not reset here.
			position.y          = target.position.y - collision.getHeight()/2.0f;
		}
	}
}
