/*
 * Spawns a falling sprite when the player dies and moves it each frame: it drifts left by a fixed
 * 6 px, gains 0.5 px of downward speed per frame up to 8, and plays the single deathFall
 * animation. It never reacts to hits or messages. Player.die creates it from the player's position
 * and velocity.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;

public class DeathEffect extends GameObject {

    public DeathEffect(Point startPos, Point velocity) {
        this.type = 302;
        this.animation = new Animation(this);
        this.animation.addAnimation(PlayerImages.deathFall, 500);
        position = new Point(startPos);
        this.velocity = new Point(velocity);
        // 12 / 2 is integer division, so the horizontal speed is always 6, whatever velocity was
        // passed in.
        this.velocity.x = 12 / 2;
        collision = new CollisionRect(this, this.collisionWidth, this.collisionHeight);
        this.collision.update(this, this.collisionWidth, this.collisionHeight);
    }

    @Override
    public void update() {
        // x is subtracted here, so the 6 px per frame carries the sprite to the left.
        position.x -= velocity.x;
        position.y += velocity.y;
        // Gravity is added after the move, so this frame's move uses the old speed. The 8 px cap
        // keeps the fall speed matching Player.moveVertical.
        velocity.y += 0.5f;
        if (velocity.y > 8) {
            velocity.y = 8;
        }
        this.collision.update(this, this.collisionWidth, this.collisionHeight);
        animation.update();
    }

    @Override
    public void draw(Canvas canvas) {
        GameBitmap.drawAt(canvas, this.animation.frames[this.animation.state][this.animation.frame], position.x, position.y);
    }

    @Override
    public boolean onHit(GameObject other) {
        return false;
    }

    @Override
    public void onMessage(int message) {
    }
}
