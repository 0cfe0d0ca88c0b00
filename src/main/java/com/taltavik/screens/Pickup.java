/*
 * A pickup sprite of type 310, placed at a tile position, that moves only with the map scroll and
 * loops its one frame set. It flags itself for removal once off the left edge or when the level
 * resets. onHit always returns false and does nothing else.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Point;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameBitmap;

public class Pickup extends GameObject {
    private LevelScreen level;
    public Pickup(int x, int y, LevelScreen level){
        type = 310;
        this.level = level;

        animation = new Animation(this);
        animation.addAnimation(Assets.pickupFrames, 450);
        position = new Point();
        position.x = animation.getWidth()/2 + x;
        // The first y uses the sprite height; it is replaced below once the collision box exists.
        position.y = TileMap.tileSize + y - animation.getHeight()/2;
        velocity = new Point(4, 4);
        // Must be set before the CollisionRect is built, which takes it as an argument.
        collisionHeight = 10;
        collision = new CollisionRect(this, collisionWidth, collisionHeight);
        // Re-align using the collision box height
        position.y = TileMap.tileSize + y - collision.getHeight() / 2.0f;
        // After the re-alignment the box is centred half its height above y + tileSize: tileSize
        // 32, y 64 and a 10-pixel box give 91.
        collision.update(this, collisionWidth, collisionHeight);
    }

    @Override
    public void update() {
        // Handle scrolling
        if (level.player.animation.state != 1) {
            // Skipped while the player animation is in state 1, so the pickup then keeps its
            // screen position.
            position.x -= Player.scrolledX;
            position.y -= Player.scrolledY;
        }

        // Determine if off the left edge
        if (GameState.resetting || position.x + animation.getWidth() / 2 < 0) {
            GameState.removeCurrent = true;
        }

        collision.update(this, collisionWidth, collisionHeight);
        animation.update();
    }

    @Override
    public void draw(Canvas g) {
        GameBitmap.drawAt(g, animation.frames[animation.state][animation.frame], position.x - animation.getWidth() / 2, position.y - animation.getHeight() / 2);
    }

    @Override
    public boolean onHit(GameObject other) {
        return false;
    }

    @Override
    public void onMessage(int message) {
    }
}
