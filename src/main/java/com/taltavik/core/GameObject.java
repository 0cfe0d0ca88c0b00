/*
 * Base of everything in the level: GameState calls update, draw and onHit, and Animation calls
 * onMessage with the state whose loops ran out.
 */
package com.taltavik.core;

import android.graphics.Canvas;

/**
 * Anything GameState updates, draws and tests for contact. collisionWidth and collisionHeight are
 * what CollisionRect takes off the animation frame's width and height.
 */
public abstract class GameObject {
	public int type;
	public Point position;
	public Point velocity;
	public Animation animation;
	public CollisionRect collision;
	public int collisionWidth, collisionHeight;

	public abstract void update();

	public abstract void draw(Canvas g);

	public abstract boolean onHit(GameObject other);

	public abstract void onMessage(int message);
}
