package com.taltavik.screens;

import android.graphics.Canvas;

import com.taltavik.core.Animation;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;

/**
 * Projectile spawned by a Turret at its collision top. It scrolls with the world and requests removal
 * once it is past the left edge.
 */
public class Bullet extends GameObject
{
	private LevelScreen level;
	
	public Bullet(int posX, float posY,LevelScreen level)
	{
		this.type      			= 308;
		this.level				= level;
		
		this.animation         	= new Animation(this);
		this.animation.addAnimation(Assets.bulletFrames,450);
		
		
		int offsetX 			= GameFlow.percentOfWidth(11.5f);
		// x is shifted right by 11.5% of the screen width plus half the frame width from the spawn
		// x.
		this.position          	= new Point(offsetX + posX + this.animation.getWidth()/2 , posY - this.animation.getHeight()/2);
		
		this.velocity          	= new Point();
		
		this.collisionHeight         = 12;
		this.collision             = new CollisionRect(this, collisionWidth, collisionHeight);
		this.collision.update(this, collisionWidth, collisionHeight);
	}
	
	@Override
	public void update() 
	{
		// While the player animation is on row 1, the world does not scroll, so the bullet keeps
		// its screen position.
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
	public void draw(Canvas canvas) {
		GameBitmap.drawAt(canvas, this.animation.frames[this.animation.state][this.animation.frame], this.position.x - this.animation.getWidth()/2, this.position.y - this.animation.getHeight()/2);
	}
	
	@Override
	public boolean onHit(GameObject b) {
		switch(b.type)
		{
			case 307:
			{
				// On touching a turret (type 307), the bullet centre is placed so that its bottom
				// sits on the turret's collision top.
				this.position.y=b.collision.top-this.animation.getHeight()/2;
			}
			break;
		}
		
		return false;
	}
	
	@Override
	public void onMessage(int message) { }
}
