/*
 * A sprite with no collision box that sticks to the player's feet: each frame update moves it to
 * the player's x and collision bottom and adds a per-animation offset, and draw renders it rotated
 * by the angle given at creation. SplashEffect builds it and puts it in GameState.objects; update
 * only lowers GameState.splashActive, which is what lets SplashEffect remove it and spawn the next
 * one. The constructor's direction is the same animation index applyOffset reads later.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.Animation;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.platform.GameBitmap;

/**
 * Sprite kept at the player's feet. update clears GameState.splashActive when the player leaves
 * the jump and fall animations, on reset, or when the sprite is off screen.
 */
public class Splash extends GameObject {

    private LevelScreen level;
    private Player player;
    private float rotation;

    public Splash(float x, float y, LevelScreen level, int direction, float angle) {
        type = 311;
        this.level = level;
        player = level.player;
        rotation = angle;

        animation = new Animation(this);
        animation.addAnimation(Assets.splashFrames, 200);
        animation.setAnimation(0, false, -1);

        // y starts 2.08% of screen height below the given y, before the direction offset is added.
        position = new Point(x, GameFlow.percentOfHeight(2.08f) + y);
        //set position according to the player's direction
        applyOffset(direction);

        velocity = new Point(6, 6);
        collisionHeight = 15;

        collision = null;
    }

    /**
     * Keyed by the player's animation index. Indices not listed leave the position unchanged. For
     * example, 15 on an 800 px wide screen adds 12 px to x.
     */
    private void applyOffset(int direction){
        switch(direction){
            case 15:
                position.x += GameFlow.percentOfWidth(1.5f);
                break;
            case 16:
                position.x += GameFlow.percentOfWidth( 2.5f);
                position.y -= GameFlow.percentOfHeight(2.0f);
                break;
            case 17:
                // By the scale in the javadoc above, 4.0 percent of an 800 px width is 32 px, the
                // largest leftward shift here.
                position.x -= GameFlow.percentOfWidth(4.0f);
                position.y -= GameFlow.percentOfHeight(5.0f);
                break;
            case 20:
                position.x += GameFlow.percentOfWidth(2.0f);
                position.y -= GameFlow.percentOfHeight(1.0f);
                break;
            case 21:
                position.x -= GameFlow.percentOfWidth(3.75f);
                position.y -= GameFlow.percentOfHeight(2.0f);
                break;
        }
    }

    @Override
    public void update() {
        // This only clears the flag. It does not remove this object.
        if (!(player.isSlopeState(player.animation.state)||player.isTrickState(player.animation.state))) {
            // Any animation state rejected by both isSlopeState and isTrickState lowers the flag
            // on the first frame it is seen, even though the sprite keeps following the player.
            GameState.splashActive = false;
        }
        // The position is rebuilt from the player every frame, so reapplying the offset never
        // accumulates.
        if (level.player.animation.state != 1) {
            position.x = player.position.x;
            position.y = player.collision.bottom;
            //set offset according to the player's direction
            applyOffset(player.animation.state);
        }

        // The sprite counts as off screen once its centre is more than half a frame width past
        // either edge, e.g. x below -16 or above width plus 16 for a 32 px frame.
        if (GameState.resetting || position.x + animation.getWidth() / 2 < 0 || position.x - animation.getWidth() / 2 > ScreenConfig.width) {
            GameState.splashActive = false;
        }
        //stay with the player once the level is finished
        if (LevelInfo.finished) {
            // This still follows the player when the animation is 1, which the block above skips.
            position.x = player.position.x;
            position.y = player.collision.bottom;
            //set offset according to the player's direction
            applyOffset(player.animation.state);
        }
        // The animation advances every frame, whether or not the flag is still raised.
        animation.update();
    }

    /**
     * Unlike the position, the rotation never changes after construction, and the scale factors of
     * 1 keep the frame at its own size.
     */
    @Override
    public void draw(Canvas g) {
        // The pivot is the frame's horizontal centre and bottom edge, so the rotation turns around
        // the feet.
        GameBitmap.drawTransformedAt(g, animation.frames[animation.state][animation.frame], position.x - animation.getWidth() / 2,
                position.y - animation.getHeight() / 2,
                animation.frames[animation.state][animation.frame].bitmap.getWidth()/2, animation.frames[animation.state][animation.frame].bitmap.getHeight() , rotation, 1, 1);
    }

    @Override
    public boolean onHit(GameObject other) {
        return false;
    }

    @Override
    public void onMessage(int message) {
    }
}
