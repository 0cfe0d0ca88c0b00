package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Point;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameBitmap;

/**
 * Pickup resting on a tile. It scrolls with the world and is removed once it has fully passed the
 * left edge or on reset.
 */
public class Pickup extends GameObject {
    private LevelScreen level;
    public Pickup(int x, int y, LevelScreen level){
        type = 310;
        this.level = level;

        animation = new Animation(this);
        animation.addAnimation(Assets.pickupFrames, 450);
        position = new Point();
        // x and y are the tile's top-left corner, while position is the sprite centre. Its bottom
        // sits at y + tileSize.
        position.x = animation.getFrameWidth()/2 + x;
        position.y = TileMap.tileSize + y - animation.getFrameHeight()/2;
        velocity = new Point(4, 4);
        hitRectOffset = 10;
        // The rect must exist before the next step, which re-aligns using the rect height instead
        // of the frame height and then refreshes the rect.
        hitRect = new CollisionRect(this, hitRectSize, hitRectOffset);
        // Re-align using the collision box height
        position.y = TileMap.tileSize + y - hitRect.getHeight() / 2.0f;
        hitRect.update(this, hitRectSize, hitRectOffset);
    }

    @Override
    public void update() {
        // Handle scrolling
        if (level.player.animation.currentAnimation != 1) {
            // No scrolling is applied while the player's animation is 1.
            position.x -= Player.scrolledX;
            position.y -= Player.scrolledY;
        }

        // Determine if off the left edge
        if (GameState.resetting || position.x + animation.getFrameWidth() / 2 < 0) {
            GameState.removeCurrent = true;
        }

        hitRect.update(this, hitRectSize, hitRectOffset);
        animation.update();
    }

    @Override
    public void paint(Canvas g) {
        GameBitmap.drawAt(g, animation.frames[animation.currentAnimation][animation.currentFrame], position.x - animation.getFrameWidth() / 2, position.y - animation.getFrameHeight() / 2);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void onAnimationEvent(int message) {
    }
}
