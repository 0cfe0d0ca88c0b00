package com.taltavik.screens;

import android.graphics.Canvas;

import com.taltavik.core.AnimationPlayer;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Hitbox;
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
		
		this.animation         	= new AnimationPlayer(this);
		this.animation.setAnimation(Anims.TURRET,450);
		
		// Centre chosen so the sprite's left edge is at posX and its bottom at posY plus one tile.
		this.position          	= new Point(this.animation.getWidth()/2 + posX,TileMap.tileSize+posY - this.animation.getHeight()/2);
		this.velocity          	= new Point();
		
		this.hitbox             = new Hitbox(this, collisionLayer, hitboxSize);
		
		// The hitbox must be current before the bullet is made, because the bullet is placed from
		// hitbox.top.
		this.hitbox.update(this, collisionLayer, hitboxSize);
		
		Bullet b=new Bullet(posX,this.hitbox.top,level);
		GameState.objects.add(b);
	}
	
	@Override
	public void update() 
	{
		if(this.level.world.player.animation.row != 1)
		{		
			this.position.x -= (float) Player.scrolledX;			
			this.position.y -= (float) Player.scrolledY;
		}
		
		// Runs after the scroll shift but before the hitbox refresh, so the lookup uses last
		// frame's hitbox bottom.
		followPlatform();
		
		if(GameState.gameEnded || this.position.x + this.animation.getWidth()/2 < 0)
		{
			GameState.removeRequested = true;
		}
		
		this.hitbox.update(this, collisionLayer, hitboxSize);
		
		this.animation.update();
	}
	
	@Override
	public void draw(Canvas canvas) {
		GameBitmap.draw(canvas, this.animation.frames[this.animation.row][this.animation.col], this.position.x - this.animation.getWidth()/2, this.position.y - this.animation.getHeight()/2);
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

		target = this.level.tileMap.getTileAtPosition(position.x ,hitbox.bottom + velocity.y );
		
		if(target != null)
		{
			// Snaps so the hitbox bottom rests on the tile top. Velocity is not reset here.
			position.y          = target.position.y - hitbox.height()/2.0f;
		}
	}
}
