/*
 * Runs the player character in a scrolling tile level. Each update moves the player horizontally
 * from momentum and the slope angle, applies gravity and lands on tiles, snaps to slope height
 * maps, then scrolls the tile map and background to keep the player inside a screen band and
 * adjusts momentum by the surface underfoot. Any of these steps can call die, which switches to
 * animation state 1; after that only updateDeathFall runs. The animation state number doubles as
 * the movement mode and is checked throughout. Outside input arrives through jump, flap and
 * hitSpring, rail objects come in through onHit, and onMessage receives state numbers. The static
 * fields scrolledX, scrolledY and isDead are shared with other code.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.admanager.AdManager;
import com.taltavik.core.Animation;
import com.taltavik.core.CollisionRect;
import com.taltavik.core.GameObject;
import com.taltavik.core.GameState;
import com.taltavik.core.MathUtils;
import com.taltavik.core.Point;
import com.taltavik.core.ScreenConfig;
import com.taltavik.core.TileMap;
import com.taltavik.platform.GameBitmap;
import com.taltavik.platform.Log;
import com.taltavik.platform.NativeBridge;

public class Player extends GameObject {

    private LevelScreen level;
    /**
     * Drives horizontal speed in moveHorizontal. updateMomentum clamps it to the range from
     * minMomentum up to 12.
     */
    public float momentum;
    public DeathEffect deathEffect;
    /**
     * Floor for momentum: 0 after reset, 6 after a ground jump or flap, 12 once the level is
     * finished.
     */
    public int minMomentum;
    /**
     * Pixels the tile map scrolled sideways this frame. scrollCamera zeroes it at the start of
     * each frame and die zeroes it too.
     */
    public static int scrolledX;
    /**
     * Pixels the tile map scrolled vertically this frame. It is negative when scrolling up and
     * zeroed at the start of scrollVertical.
     */
    public static int scrolledY;
    /**
     * True while standing on ladder, door, hazard, slope or rail. It is cleared when the foot tile
     * is empty, on a jump, on a spring and on the start-pose hop.
     */
    private boolean grounded;
    private boolean bouncing;
    /**
     * Set by a mid-air stunt bounce so that only one bounce happens per airtime. Every landing
     * branch clears it.
     */
    private boolean jumpPressed;
    private boolean jumpLocked;
    /**
     * Set while riding a rail in onHit. It keeps moveVertical from switching to the jump or land
     * animation, and is cleared after a frame with an empty foot tile.
     */
    private boolean hitWall;
    /**
     * Set by the start-pose hop in flap. It blocks stunt bounces until the next grounded frame.
     */
    private boolean slamming;
    private boolean pendingReset;
    /**
     * Multiplier applied to horizontal speed while alive and during the death fall.
     */
    float speedScale = 1f;
    private static Player instance;
    /**
     * Cleared by a stunt bounce. It is set again only when onMessage receives a stunt state
     * number, which gates both the switch back to the jump state and the early land animation.
     */
    private boolean jumpReady = true;
    /**
     * Set by a ground jump or spring. On the first grounded frame over a ladder or climbable tile
     * it costs one point of momentum and is cleared.
     */
    private boolean bounceArmed;
    /**
     * Holds one state, index 0, drawn instead of state 7 when useAltAnim is set. It is indexed
     * with the main animation's frame number.
     */
    private Animation altAnimation;
    /**
     * Re-rolled on every ground jump, so about half of jumps use the alternate frames.
     */
    private boolean useAltAnim;
    /**
     * Computed in moveVertical while airborne: false when a landable tile lies two tiles below, so
     * stunt bounces need some height.
     */
    private boolean canBounce;
    /**
     * Tile just above the feet, sampled in checkRampAhead and also read by findGroundAt.
     */
    Tile tileAhead;
    /**
     * Angle passed to MathUtils.cos in moveHorizontal. 0 on flat ground, and ±30 or ±45 set by
     * setSlopeAnimation.
     */
    int slopeAngle;
    float rotation;
    /**
     * Set by findGroundAt when the height map gives 0 on a solid tile. checkRampAhead then treats
     * the spot as flat ground.
     */
    boolean onFlatPart;
    private Tile footTile;
    public byte mode;
    /**
     * True while the rail/slope contact sound is on, so it starts only once per contact.
     * clearContactFlags stops it and clears this flag.
     */
    public boolean soundPlayed;
    public int stuntCount, comboCount;
    /**
     * Shared timestamp for the momentum timers in updateMomentum. reset and flap restart it.
     */
    private long lastTimeMs;
    /**
     * Marks that the climbable-tile timer has started. The first frame on such a tile only records
     * the time.
     */
    boolean wasOnClimbable;
    /**
     * Mirrors whether the animation is in the death state 1. It is refreshed at the start of every
     * update.
     */
    public static boolean isDead;
    /**
     * Position in the six-step stunt cycle, 0 to 5.
     */
    private int animIndex = 0;

    public Player(LevelScreen level) {
        this.type = 300;
        // The most recently built player is kept in a static field.
        instance = this;
        this.level = level;
        // Animations must exist before anything reads state numbers or sizes from them.
        initAnimations();
        this.position = new Point();
        velocity = new Point();
        // Collision box is 60 narrower and 13 shorter than the frame.
        this.collisionWidth = 60;
        this.collisionHeight = 13;
        // The collision rect is built and synced to the new position before the first update.
        collision = new CollisionRect(this, this.collisionWidth, this.collisionHeight);
        this.collision.update(this, this.collisionWidth, this.collisionHeight);
    }

    /**
     * The order of addAnimation calls fixes the state numbers used everywhere: 0 run, 1 die, 2
     * flap, 3-6 trick1-4, 7 jump, 8 land, 9-10 run, 11 start, 12-15 railTrick1-4, 16-17 slope45, 18-19
     * run, 20-21 slope30, 22-23 trick5-6. Inserting a call shifts every later number.
     */
    private void initAnimations() {
        this.animation = new Animation(this);
        altAnimation = new Animation(this);
        // The alternate jump frames form a single state, index 0, and are drawn with the main
        // animation's frame number.
        altAnimation.addAnimation(PlayerImages.jumpAlt, 500);
        this.animation.addAnimation(PlayerImages.run, 500);
        this.animation.addAnimation(PlayerImages.die, 350);
        this.animation.addAnimation(PlayerImages.flap, 400);
        this.animation.addAnimation(PlayerImages.trick1, 450);
        this.animation.addAnimation(PlayerImages.trick2, 450);
        this.animation.addAnimation(PlayerImages.trick3, 450);
        this.animation.addAnimation(PlayerImages.trick4, 450);
        this.animation.addAnimation(PlayerImages.jump, 500);
        this.animation.addAnimation(PlayerImages.land, 350);
        this.animation.addAnimation(PlayerImages.run, 500);
        this.animation.addAnimation(PlayerImages.run, 500);
        this.animation.addAnimation(PlayerImages.start, 700);
        this.animation.addAnimation(PlayerImages.railTrick1, 400);
        this.animation.addAnimation(PlayerImages.railTrick2, 400);
        this.animation.addAnimation(PlayerImages.railTrick3, 400);
        this.animation.addAnimation(PlayerImages.railTrick4, 400);
        this.animation.addAnimation(PlayerImages.slopeMinus45, 400);
        this.animation.addAnimation(PlayerImages.slopePlus45, 400);
        this.animation.addAnimation(PlayerImages.run, 500);
        this.animation.addAnimation(PlayerImages.run, 500);
        this.animation.addAnimation(PlayerImages.slopeMinus30, 400);
        this.animation.addAnimation(PlayerImages.slopePlus30, 400);
        this.animation.addAnimation(PlayerImages.trick5, 450);
        this.animation.addAnimation(PlayerImages.trick6, 200);
        // Overrides the first frame of trick6 (state 23), which was added at 200, to 300.
        this.animation.frameDurations[23][0] = 300;
        // Triples the first frame of trick1 (state 3).
        this.animation.frameDurations[3][0] *= 3;
        // Multiplying by 10000 keeps these frames up for a very long time, so the animation in
        // effect holds there until something else changes the state. This covers land frame 2,
        // start frame 0 (moveHorizontal moves it to frame 1 once speed is positive) and die frame
        // 3.
        this.animation.frameDurations[8][2] *= 10000;
        this.animation.frameDurations[11][0] *= 10000;
        this.animation.frameDurations[1][3] *= 10000;
    }

    /**
     * States setSlopeAnimation picks on slope contact.
     */
    public boolean isSlopeState(int state) {
        return state == 9 || state == 18 || state == 19 || state == 10
                || state == 16 || state == 20 || state == 21 || state == 17;
    }

    /**
     * States cycleStuntAnimation rotates through on mid-air bounces.
     */
    public boolean isStuntState(int state) {
        return state == 3 || state == 4 || state == 5 || state == 6
                || state == 22 || state == 23;
    }

    /**
     * Rail trick states chosen by playTrick. Callers check them so a running trick is not
     * restarted on every contact frame.
     */
    public boolean isTrickState(int state) {
        return state == 12 || state == 13
                || state == 14 || state == 15;
    }

    /**
     * Restores the start-of-run state: a slow fall at 3 px, momentum 0, the level unpaused and the
     * start animation 11 held on its first frame.
     */
    public void reset() {
        this.velocity.y = 3f;
        this.minMomentum = 0;
        this.momentum = this.minMomentum;
        this.rotation = 0;
        this.jumpLocked = false;
        this.hitWall = false;
        this.grounded = false;
        this.jumpPressed = false;
        this.pendingReset = false;
        this.bounceArmed = false;
        level.paused = false;
        // The screen's bottom edge in map pixels, converted against the map height so the
        // background starts at the matching vertical spot.
        int scrollStart = GameFlow.toPercent(level.tileMap.scrollY
                + ScreenConfig.screenHeight, level.tileMap.pixelHeight);
        level.background.scrollToPercent(scrollStart);
        this.animation.setAnimation(11, false, 1);
        // Restarts the momentum timers so time spent before the reset does not count.
        lastTimeMs = NativeBridge.currentTimeMillis();
    }

    @Override
    public void update() {        
        refreshDeadState();    

        // The order matters. Horizontal then vertical movement can each call die, which sets state
        // 1, so the state is checked again after each. Slope snapping runs after the fall so the
        // surface overrides it, and scrolling runs last so it uses the final position.
        if (this.animation.state != 1) {
            moveHorizontal();
            // screenState 403 is set when the level completes in moveHorizontal. Nothing else
            // moves after that.
            if (this.animation.state == 1 || level.screenState == 403) {
                return;
            }
            moveVertical();
            if (this.animation.state == 1) {
                return;
            }
            checkRampAhead();
            scrollCamera();
            scrollVertical();
            updateMomentum();
        }        
        else {
        	updateDeathFall();
        }

        // Syncs the collision box to the final position before the animation advances.
        this.collision.update(this, this.collisionWidth, this.collisionHeight);
        this.animation.update();
    }

    /**
     * Kept separate so the static flag is refreshed before any movement each frame.
     */
    private void refreshDeadState() {
    	if (this.animation.state == 1) {
            isDead = true;
        } else {
            isDead = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // All three branches draw the frame centred on the position. They pass half the bitmap
        // width and its full height along with the rotation and a scale of 1. State 16 is also
        // shifted left by 1% of the screen width.
        if (this.animation.state == 16) {
            GameBitmap.drawTransformedAt(canvas,
                    this.animation.frames[this.animation.state][this.animation.frame], position.x
                    - (this.animation.getWidth()) / 2
                    - GameFlow.percentOfWidth(1), position.y
                    - this.animation.getHeight() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getWidth() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getHeight(), rotation, 1f, 1f);
        } else if (this.animation.state == 7) {
            // The jump state first clamps the frame to the vertical speed, so the pose follows
            // rising or falling rather than time.
            pickFrame();
            if (useAltAnim) {
                GameBitmap.drawTransformedAt(canvas,
                        altAnimation.frames[0][this.animation.frame], position.x
                        - (altAnimation.getWidth()) / 2, position.y
                        - altAnimation.getHeight() / 2, altAnimation.frames[0][this.animation.frame].bitmap.getWidth() / 2, altAnimation.frames[0][this.animation.frame].bitmap.getHeight(), rotation, 1f, 1f);
            } else {
                GameBitmap.drawTransformedAt(canvas,
                        this.animation.frames[this.animation.state][this.animation.frame], position.x
                        - (this.animation.getWidth()) / 2, position.y
                        - this.animation.getHeight() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getWidth() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getHeight(), rotation, 1f, 1f);
            }
        } else {
            GameBitmap.drawTransformedAt(canvas,
                    this.animation.frames[this.animation.state][this.animation.frame], position.x
                    - (this.animation.getWidth()) / 2, position.y
                    - this.animation.getHeight() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getWidth() / 2, this.animation.frames[this.animation.state][this.animation.frame].bitmap.getHeight(), rotation, 1f, 1f);

        }
    }

    /**
     * Types 307 and 308 are handled as rails. Contact with them is ignored while in the death
     * state.
     */
    @Override
    public boolean onHit(GameObject other) {
        if (this.animation.state == 1) {
            return false;
        }
        if (other.type == 307 || other.type == 308) {
            // Subtracting this frame's move gives the right edge before the move. If that edge was
            // already left of the rail, the player ran into its side and dies. Example: right 110,
            // vx 6 gives 104; a rail with left 105 kills, while one with left 100 is landed on.
            if (this.collision.right - this.velocity.x < other.collision.left) {
                Log.print("DIE2");
                die();
            } else {
                // Places the centre half a box height above the rail top, plus 1 px so the feet
                // overlap the rail.
                position.y = other.collision.top - this.collision.getHeight() / 2f + 1;
                // The sound and splash happen once per contact, until clearContactFlags clears
                // soundPlayed.
                if (!soundPlayed) {
                    SoundManager.play(SoundIds.RAILING);
                    level.splashEffect.spawn(this.position.x, this.collision.bottom, level, this.animation.state, this.rotation);
                    soundPlayed = true;
                }

                // hitWall stops moveVertical from switching to the jump state while sliding along
                // the rail.
                hitWall = true;
                if (!isTrickState(this.animation.state)) {
                    playTrick();
                }
                grounded = true;
                jumpPressed = false;
            }
        }
        return false;
    }

    @Override
    public void onMessage(int message) {
       // Messages are state numbers. Flap (2) and land (8) return to run, start (11) plays land,
       // and any stunt state re-enables bounces.
       if (message == 2) {
            this.animation.setAnimation(0, false, -1);
        } else if (message == 8) {
            this.animation.setAnimation(0, false, -1);
        } else if (message == 11) {
            this.animation.setAnimation(8, false, 1);
        } else if (isStuntState(message)) {
            jumpReady = true;
        }
    }

    private void moveHorizontal() {
        // Speed comes from momentum times speedScale times cos of the slope angle. Example:
        // momentum 12, scale 1, angle 0 gives 12 px per frame.
        this.velocity.x = this.momentum * speedScale * MathUtils.cos(slopeAngle);
        // The start pose holds frame 0 until the player first moves, then shows frame 1.
        if (this.velocity.x > 0 && this.animation.state == 11 && this.animation.frame == 0) {
            this.animation.frame = 1;
        }

        // Once the level is finished and the sprite is fully past the right edge, the completion
        // flow runs.
        if (LevelInfo.finished && this.position.x - this.animation.getWidth() / 2 > ScreenConfig.screenWidth) {
            if (GameFlow.soundEnabled) {
                // While the end-of-level sound plays, this returns every frame without moving, so
                // the flow waits for it to end.
                if (SoundManager.isPlaying(SoundIds.END_OF_LEVEL)) {
                    return;
                }
                level.music.pause();
                SoundManager.stopAll();
            }
            level.finishLevelFlow();
            level.showLevelComplete();
            level.screenState = 403;
        } else {
            // The probe sits ahead of the box's right edge by this frame's move, a quarter box
            // height below the centre.
            Tile frontTile = level.tileMap.getTileAtPosition(this.position.x + this.collision.getWidth() / 2 + this.velocity.x,
                    this.position.y + this.collision.getHeight() / 4);

            // Doors and hazards ahead kill when grounded or rising. Falling past them is allowed.
            if (frontTile != null && (Tile.isDoor(frontTile) || Tile.isHazard(frontTile))) {
                if (this.grounded) {
                    Log.print("DIE3");
                    die();
                    return;
                }
                if (this.velocity.y < 0) {
                    Log.print("DIE11");
                    die();
                    return;
                }
            } else if (frontTile != null && (Tile.isWall(frontTile) || Tile.isMoving(frontTile))) {
                if (this.grounded) {
                    Log.print("DIE10");
                    die();
                    return;
                }

            } else if (frontTile != null && Tile.isSolid(frontTile.typeId)
                    && this.animation.state == 10) {
                Log.print("DIE8");
                die();
                return;
            } else if (frontTile != null && (Tile.isHit(frontTile) || Tile.isSwitch(frontTile))) {
                footTile = level.tileMap.getTileAtPosition(this.position.x,
                        this.collision.bottom);
                if (footTile != null && Tile.isLadder(footTile)) {
                    Log.print("DIE9");
                    die();
                    return;
                }
            }
            // Reached only when no fatal contact happened this frame.
            position.x += velocity.x;
        }
    }

    private void moveVertical() {
        // Gravity adds 0.5 px per frame, capped at 8 px per frame.
        this.velocity.y += 0.5f;
        if (this.velocity.y > 8) {
            this.velocity.y = 8;
        }
        // Falling fully below the screen kills.
        if (this.collision.top > ScreenConfig.screenHeight) {
            Log.print("DIE4");
            die();
        } else {
            // The probe under the feet looks half of this frame's fall ahead.
            footTile = level.tileMap
                    .getTileAtPosition(position.x, collision.bottom + velocity.y / 2);

            // Rotation is kept only in the flap state and only over an empty or slope tile.
            // Otherwise the sprite is upright.
            if (this.animation.state != 2) {
                rotation = 0;
            } else if (!Tile.isEmpty(footTile)
                    && !Tile.isSlope(footTile)) {
                rotation = 0;
            }
            clearContactFlags(footTile);

            if (this.grounded) {
                slamming = false;
                if (this.animation.state == 0) {
                    jumpLocked = false;
                }
            }

            // No ground underfoot: the player falls and loses grounded.
            if (Tile.isEmpty(footTile)) {
                this.grounded = false;
                if (isStuntState(this.animation.state)) {
                    // Stunt states fall at a third of the speed, e.g. 6 becomes 2 px.
                    position.y += velocity.y / 3;
                } else {
                    position.y += velocity.y;
                }
                // Switch to jump unless already jumping, landing, starting, on a slope state or
                // touching a wall; stunt states switch only when jumpReady.
                if (this.animation.state != 7 && this.animation.state != 8 && this.animation.state != 11
                        && !isSlopeState(this.animation.state) && !hitWall) {
                    if (!isStuntState(this.animation.state)
                            || (isStuntState(this.animation.state) && jumpReady)) {
                        this.animation.setAnimation(7, false, 1);
                    }
                }
                // hitWall lasts only until the first airborne frame after leaving the rail.
                hitWall = false;
            } else {
                // Slope and platform tiles are left to checkRampAhead, so here the player only
                // keeps falling.
                if (!Tile.isSlope(footTile) && !Tile.isPlatform(footTile)) {
                    // A ladder acts as solid ground.
                    if (Tile.isLadder(footTile)) {
                        // Falling onto the ladder during the land animation skips to frame 3, the
                        // held frame.
                        if (!isStuntState(this.animation.state) && this.animation.state == 8 && this.animation.frame < 3 && this.velocity.y > 0) {
                            this.animation.frame = 3;
                        }
                        // Any state except flap, land, start, die and jump goes back to run.
                        if (this.animation.state != 2
                                && this.animation.state != 8
                                && this.animation.state != 11
                                && this.animation.state != 1
                                && this.animation.state != 7) {
                            this.animation.setAnimation(0, false, -1);
                        }
                        if (this.animation.state == 7 && this.velocity.y > 0) {
                            this.animation.setAnimation(8, false, 1);
                        }
                        this.grounded = true;
                        this.jumpPressed = false;
                        this.bouncing = false;
                        // The box is refreshed before its height is used, then the centre is set
                        // half a box height above the tile's top.
                        this.collision.update(this, this.collisionWidth, this.collisionHeight);
                        position.y = footTile.position.y - this.collision.getHeight() / 2;
                    } else if (Tile.isDoor(footTile)) {
                        if (!isTrickState(this.animation.state)) {
                            playTrick();
                        }
                        if (!soundPlayed) {
                            SoundManager.play(SoundIds.RAILING);
                            soundPlayed = true;
                        }
                        level.splashEffect.spawn(this.position.x, this.collision.bottom, level, this.animation.state, rotation);
                        this.grounded = true;
                        this.bouncing = false;
                        this.jumpPressed = false;
                        // Sinks 0.5% of the screen height into the surface, and 1% more for trick
                        // state 14.
                        position.y = footTile.position.y - this.collision.getHeight() / 2 + GameFlow.percentOfHeight(0.5f);
                        if (this.animation.state == 14) {
                            position.y += GameFlow.percentOfHeight(1);
                        }

                    } else if (Tile.isHazard(footTile)) {
                        if (!isTrickState(this.animation.state)) {
                            SoundManager.play(SoundIds.RAILING);
                            level.splashEffect.spawn(this.position.x, this.collision.bottom, level, this.animation.state, rotation);
                            soundPlayed = true;
                            playTrick();
                        }
                        this.grounded = true;
                        this.bouncing = false;
                        this.jumpPressed = false;
                        // Sinks 7% of a tile into the surface.
                        position.y = footTile.position.y - this.collision.getHeight() / 2 + GameFlow.fromPercent(7, TileMap.tileSize);

                    } else if (!Tile.isMoving(footTile) && Tile.isSpecial(footTile)) {
                        // Special, non-moving tiles do not stop the fall.
                        position.y += velocity.y;
                    }
                } else {
                    // Slope and platform tiles: fall normally this frame.
                    this.position.y += this.velocity.y;
                }
            }
            // Look one and two tiles below to decide whether a landing is coming up.
            if (Tile.isEmpty(footTile)) {
                Tile tileBelow = level.tileMap.getTileAtPosition(this.position.x,
                        this.collision.bottom + this.velocity.y
                        + TileMap.tileSize);
                // Plays the land animation early when the next tile down is landable. This happens
                // only while falling, with bounces ready and not on a rail.
                if (!Tile.isEmpty(tileBelow) && (Tile.isLadder(tileBelow) || Tile.isHazard(tileBelow) || Tile.isDoor(tileBelow) || Tile.isCoin(tileBelow)) && this.animation.state != 8 && jumpReady && !jumpLocked && !hitWall && !(this.velocity.y < 0)) {
                    this.animation.setAnimation(8, false, 1);
                } else if (Tile.isEmpty(tileBelow)) {
                    Tile tileTwoBelow = level.tileMap.getTileAtPosition(this.position.x, this.collision.bottom + this.velocity.y + TileMap.tileSize * 2);
                    if (!Tile.isEmpty(tileTwoBelow) && (Tile.isLadder(tileTwoBelow) || Tile.isHazard(tileTwoBelow) || Tile.isDoor(tileTwoBelow) || Tile.isCoin(tileTwoBelow))) {
                        canBounce = false;
                    } else {
                        canBounce = true;
                    }
                }
            }
            // The box is re-synced after the vertical moves, so the tile at the feet is read at
            // the new position.
            this.collision.update(this, this.collisionWidth, this.collisionHeight);
            Tile groundTile = level.tileMap.getTileAtPosition(this.position.x,
                    this.collision.bottom);
            if (!Tile.isEmpty(groundTile)) {
                // Coin or moving tiles at the feet kill.
                if (Tile.isCoin(groundTile) || Tile.isMoving(groundTile)) {
                    Log.print("DIE12");
                    die();
                } else if (Tile.isPit(groundTile)) {
                    position.y = groundTile.position.y - this.collision.getHeight() / 2;
                } else if (Tile.isVine(groundTile)) {
                    Tile sideTile = level.tileMap.getTileAtPosition(this.collision.right,
                            this.position.y);
                    if (sideTile != null && (Tile.isWater(sideTile) || Tile.isCeiling(sideTile))) {
                        position.y = sideTile.position.y + TileMap.tileSize - 1 - this.animation.getHeight() / 2;
                    } else {
                        Log.print("DIE13");
                        die();
                    }
                }
            }
        }
    }

    private void pickFrame() {
        if (this.velocity.y <= -10) {
            this.animation.frame = (int) MathUtils.clamp(
                    this.animation.frame, 0, 2);
        } else if (this.velocity.y > -10 && this.velocity.y < 5) {
            this.animation.frame = (int) MathUtils.clamp(
                    this.animation.frame, 3, 6);
        } else if (this.velocity.y >= 5) {
            this.animation.frame = 6;
        }
    }

    /**
     * Stops the contact sound once the player is off the rail and the foot tile is missing or none
     * of door, hazard, special surface or hidden.
     */
    private void clearContactFlags(Tile tile) {
        if (soundPlayed && !hitWall
                && (tile == null
                || (!Tile.isDoor(tile)
                && !Tile.isHazard(tile)
                && !Tile.hasSpecialSurface(tile)
                && !Tile.isHidden(tile.typeId)))) {
            level.stopPlayerSound();
            GameState.splashing = false;
            soundPlayed = false;
        }

        if (pendingReset && this.animation.state != 2) {
            pendingReset = false;
        }
        if (!isStuntState(this.animation.state)) {
            // Bounce sound plays only in stunt states.
            SoundManager.stop(SoundIds.JUMP_STUNT);
        }
    }

    /**
     * Snaps the player onto slope and platform surfaces using findGroundAt. It also sets the slope
     * animation, contact sound and sink depth.
     */
    private void checkRampAhead() {
        this.collision.update(this, this.collisionWidth, this.collisionHeight);
        // The probe is 1 px above the collision bottom, inside the tile the feet are in.
        tileAhead = level.tileMap.getTileAtPosition(this.position.x,
                this.collision.bottom - 1);
        if (tileAhead != null && (Tile.isSlope(tileAhead) || Tile.isPlatform(tileAhead))) {
            // On a platform, a vine at the right edge kills.
            if (Tile.isPlatform(tileAhead)) {
                Tile sideTile = level.tileMap.getTileAtPosition(this.collision.right, this.position.y);
                if (sideTile != null && Tile.isVine(sideTile)) {
                    Log.print("DIE14");
                    die();
                    return;
                }
                tileAhead = level.tileMap.getTileAtPosition(this.position.x,
                        this.collision.bottom - 1);
                if (tileAhead == null
                        || (!Tile.isSlope(tileAhead) && !Tile.isPlatform(tileAhead))) {
                    return;
                }
            }

            Point ground = findGroundAt(this.position.x, this.collision.bottom - 1);
            // The centre is below the spot where it would stand on the surface, so the player is
            // on or inside the slope.
            if (this.position.y > ground.y - this.animation.getHeight() / 2) {
                // On a flat part the player runs and sits 4 px lower.
                if (onFlatPart) {
                    this.animation.setAnimation(0, false, -1);
                    position.y = ground.y - this.animation.getHeight() / 2 + 4;
                } else {
                    this.position.y = ground.y - this.animation.getHeight() / 2;
                    // While rising, the player keeps its position but skips the animation change
                    // and the grounded flags.
                    if (this.velocity.y < 0) {
                        return;
                    }
                    // The flap state keeps its animation and only aligns rotation.
                    if (this.animation.state != 2) {
                        setSlopeAnimation(tileAhead);
                    } else {
                        alignToSlope(tileAhead);
                    }
                    // The sound plays once per contact on the four slope kinds. The splash angle
                    // comes from angleFor.
                    if (!soundPlayed
                            && (Tile.isIce(tileAhead) || Tile.isSticky(tileAhead) || Tile.isConveyor(tileAhead) || Tile.isGrass(tileAhead))) {
                        SoundManager.play(SoundIds.RAILING);
                        level.splashEffect.spawn(this.position.x, this.collision.bottom, level, this.animation.state, angleFor(tileAhead));
                        soundPlayed = true;
                    }
                    // How deep the sprite sinks is a percentage of the animation height that
                    // depends on the slope kind.
                    if (Tile.isSpike(tileAhead)) {
                        position.y += GameFlow.fromPercent(10, this.animation.getHeight());
                    } else if (Tile.isBounce(tileAhead)) {
                        position.y += GameFlow.fromPercent(11, this.animation.getHeight());
                    } else if (Tile.isWater(tileAhead)) {
                        position.y += GameFlow.fromPercent(3, this.animation.getHeight());
                    } else if (Tile.isSticky(tileAhead)) {
                        position.y += GameFlow.fromPercent(3, this.animation.getHeight());
                    }
                }
                this.grounded = true;
                this.bouncing = false;
                this.jumpPressed = false;
            }
            // A rail trick that reaches a sticky or ice slope switches to the jump state.
            if (isTrickState(this.animation.state) && (Tile.isSticky(tileAhead) || Tile.isIce(tileAhead))) {
                this.animation.setAnimation(7, false, -1);
            }
        }
    }

    /**
     * Splash angle per slope kind, with the same signs as slopeAngle in setSlopeAnimation. Any
     * other tile gives 0.
     */
    private float angleFor(Tile tile) {
        return Tile.isGrass(tile) ? -45
                : Tile.isIce(tile) ? 45
                : Tile.isSticky(tile) ? 30 : Tile.isConveyor(tile) ? -30 : 0;
    }

    // Surface point below (x, y) taken from the slope height maps; moves up a pixel until a slope tile is found.
    private Point findGroundAt(float x, float y) {
        // Screen coordinates become map coordinates by adding the tile map scroll.
        int tileX = (int) x;
        int tileY = (int) y;
        int mapX = this.level.tileMap.scrollX + tileX;
        int mapY = this.level.tileMap.scrollY + tileY;
        // Looks up the height table for the tile in that cell. -1 means the tile is not a slope.
        int heightMapIndex = MathUtils.binarySearchIndex(
                Tile.slopeTileIds,
                this.level.tileMap.tiles[mapY / TileMap.tileSize][mapX / TileMap.tileSize]);

        if (heightMapIndex != -1) {
            // Screen position of the cell's top-left corner.
            int localX = mapX / TileMap.tileSize * TileMap.tileSize
                    - this.level.tileMap.scrollX;
            int localY = mapY / TileMap.tileSize * TileMap.tileSize
                    - this.level.tileMap.scrollY;
            byte height = 0;
            try {
                // Column within the tile. Example: tileSize 32, scrollX 0, x 100 gives cell origin
                // 96, so column 4. If the lookup throws, the height stays 0 and onFlatPart keeps
                // its previous value.
                height = Tile.tileMapData[heightMapIndex][tileX - localX];
                onFlatPart = false;
                if (height == 0
                        & Tile.isSolid(this.level.tileMap.tiles[mapY
                        / TileMap.tileSize][mapX / TileMap.tileSize])) {
                    onFlatPart = true;
                }
            } catch (Exception ex) {
                Log.print("HeightMaps[" + heightMapIndex + "]["
                        + (tileX - localX) + "]");
                ex.printStackTrace();
            }

            Point surface = new Point();
            surface.x = tileX;
            // The surface lies height pixels above the cell's bottom. Example: localY 64, tileSize
            // 32, height 10 gives y 86.
            surface.y = TileMap.tileSize + localY - height;

            if (Tile.isSensor(tileAhead) || Tile.isHit(tileAhead)) {
                // Zero height under sensor or hit tiles while below it: retry 4 px lower, while
                // that point is still on a slope tile.
                if (height == 0
                        && (this.position.y > surface.y - this.animation.getHeight()
                        / 2)
                        && MathUtils.binarySearchIndex(Tile.slopeTileIds,
                        this.level.tileMap.tiles[(mapY + 4) / TileMap.tileSize][mapX / TileMap.tileSize]) != -1) {
                    return findGroundAt(x, y + 4);
                }
            }
            return surface;
        }
        // Not a slope cell: retry one pixel higher at the same column until one is found.
        return findGroundAt(tileX, --tileY);
    }

    /**
     * Keeps the player at 30% of the screen width by scrolling the map instead. Example: width 800
     * gives a limit of 240, and x 250 scrolls 10 px and puts x back to 240.
     */
    private void scrollCamera() {
        scrolledX = 0;
        // Once finished, scrolling stops and momentum is held at 12, so the player runs off the
        // right edge and moveHorizontal triggers completion.
        if (LevelInfo.finished) {
            this.minMomentum = 12;
        } else {
            int limitX = GameFlow.percentOfWidth(30);
            if (this.position.x > limitX
                    && this.level.tileMap.scrollX < this.level.tileMap.pixelWidth - ScreenConfig.screenWidth) {
                // The background moves by half the momentum, at least 1 px.
                this.level.background.scroll(roundToPositive(this.momentum / 2));
                scrolledX = (int) (this.position.x - limitX);
                position.x = limitX;
                this.level.tileMap.scroll(scrolledX, 0);
            }
        }
    }

    /**
     * Truncates toward zero and turns 0 into 1. Example: 0.5 gives 1, and 5.5 gives 5.
     */
    private int roundToPositive(float value) {
        int rounded = (int) value;
        return rounded == 0 ? 1 : rounded;
    }

    /**
     * Keeps the player between 30% and 60% of the screen height. Example: height 480 gives a band
     * of 144 to 288, and y 300 scrolls 12 px down and sets y to 288.
     */
    private void scrollVertical() {
        int minY = GameFlow.percentOfHeight(30);
        int maxY = GameFlow.percentOfHeight(60);
        scrolledY = 0;
        if (this.position.y > maxY
                && this.level.tileMap.scrollY < this.level.tileMap.pixelHeight - ScreenConfig.screenHeight) {
            scrolledY = (int) (this.position.y - maxY);
            position.y = maxY;
            this.level.background.scroll((float) scrolledY);
            this.level.tileMap.scroll(0, scrolledY);
        } else if (this.position.y < minY && this.level.tileMap.scrollY > 0) {
            scrolledY = (int) (this.position.y - minY);
            position.y = minY;
            this.level.background.scroll((float) scrolledY);
            this.level.tileMap.scroll(0, scrolledY);
        }
    }

    private void updateMomentum() {
        // Samples the tile under the feet, one vertical step ahead, to change momentum by surface.
        footTile = level.tileMap.getTileAtPosition(this.position.x,
                this.collision.bottom + this.velocity.y);
        if (footTile != null) {
            // A ladder is flat and costs 1 momentum every 3 s.
            if (Tile.isLadder(footTile)) {
                slopeAngle = 0;
                if (NativeBridge.currentTimeMillis() - lastTimeMs > 3000) {
                    this.momentum -= 1;
                    lastTimeMs = NativeBridge.currentTimeMillis();
                }
                if (bounceArmed && grounded) {
                    momentum -= 1;
                    bounceArmed = false;
                }
                wasOnClimbable = false;
            } else if (Tile.isDeath(footTile)) {
                if (NativeBridge.currentTimeMillis() - lastTimeMs > 1000) {
                    this.momentum += 2;
                    lastTimeMs = NativeBridge.currentTimeMillis();
                }
            } else if (Tile.isConveyor(footTile) || Tile.isGrass(footTile)) {
                wasOnClimbable = false;
            } else if (Tile.isClimbable(footTile)) {
                if (!wasOnClimbable) {
                    lastTimeMs = NativeBridge.currentTimeMillis();
                    wasOnClimbable = true;
                    return;
                }
                if (NativeBridge.currentTimeMillis() - lastTimeMs > 2000) {
                    this.momentum -= 2;
                    lastTimeMs = NativeBridge.currentTimeMillis();
                }

                if (bounceArmed && grounded) {
                    momentum -= 1;
                    bounceArmed = false;
                }
            }
        } else {
            slopeAngle = 0;
            wasOnClimbable = false;
        }
        // Example: momentum 3 with minMomentum 6 becomes 6, and 14 becomes 12.
        this.momentum = MathUtils.clamp(this.momentum, this.minMomentum,
                12);
    }

    /**
     * Death-state movement: the player drifts right at 6 times speedScale and falls with gravity.
     * Unlike moveVertical, the cap is applied after the move.
     */
    public void updateDeathFall() {
        velocity.y += 0.5f;
        velocity.x = 12 / 2;
        position.x += velocity.x * speedScale;
        position.y += velocity.y;
        if (velocity.y > 8) {
            velocity.y = 8;
        }

        if (collision.top > ScreenConfig.screenHeight) {
            // In mode 601 with the start ad ready, the ad is shown and the next two are requested.
            // pendingAction 51 then keeps the branch below from running.
            if (AdManager.isDownloaded("start") && LevelScreen.gameMode == 601) {
                GameFlow.pendingAction = 51;
                AdManager.showAd("start");
                AdManager.downloadAd("middle");
                AdManager.downloadAd("end");
            } else if (GameFlow.pendingAction != 51) {
            	if (LevelScreen.gameMode == 602) {
            		level.finishLevelScore();
                    level.openResultMenuFlow();
            		
            	}
            	else if (LevelInfo.lives > 0) {
                    level.respawnAtCheckpoint();
                } else {
                    level.onAdShown();
                }
                // Removes the death sprite and drops the reference.
                GameState.objects.remove(deathEffect);
                deathEffect = null;
            }
        }
    }

	public void jump(float force) {
        // A ground jump launches upward at force and raises the momentum floor to 6.
        if (grounded) {
            minMomentum = 6;
            velocity.y = -force;
            level.jumped = true;
            grounded = false;
            bounceArmed = true;
            SoundManager.play(SoundIds.JUMP);
            useAltAnim = false;
            if (NativeBridge.nextRandom(2) == 1) {
                useAltAnim = true;
            }
            animation.setAnimation(7, false, -1);
        } else if (!grounded && !jumpPressed && !slamming && canBounce && velocity.y >= -10) {
            cycleStuntAnimation();
            SoundManager.play(SoundIds.JUMP_STUNT);
            jumpPressed = true;
            // Further bounces wait for a stunt-state message.
            jumpReady = false;
            if (LevelScreen.gameMode == 602) {
                LevelScreen.showFloatingText("+10", position.x, collision.top, true);
            }
        }
    }

    public void cycleStuntAnimation() {
        // The index advances before use, so the first call after construction plays state 4. The
        // order is 4, 5, 6, 22, 23, 3, and then it repeats.
        animIndex++;
        if (animIndex > 5) {
            animIndex = 0;
        }
        switch (animIndex) {
            case 0:
                animation.setAnimation(3, false, 1);
                break;
            case 1:
                animation.setAnimation(4, false, 1);
                break;
            case 2:
                animation.setAnimation(5, false, 1);
                break;
            case 3:
                animation.setAnimation(6, false, 1);
                break;
            case 4:
                animation.setAnimation(22, false, 1);
                break;
            case 5:
            	animation.setAnimation(23, false, 1);
                break;
        }
    }


    public void playTrick() {
        // Picks one of the four rail trick states from a random value.
        switch (NativeBridge.nextRandom(4)) {
            case 0:
                this.animation.setAnimation(12, false, -1);
                break;
            case 1:
                this.animation.setAnimation(13, false, -1);
                break;
            case 2:
                this.animation.setAnimation(14, false, -1);
                break;
            case 3:
                this.animation.setAnimation(15, false, -1);
                break;
        }
    }

    public void flap() {
        // Only grounded in run or slope states 0, 9, 10, 18 or 19, or in the start pose's first
        // frame.
        if (grounded
                && this.animation.state != 2
                && (this.animation.state == 0
                || this.animation.state == 10
                || this.animation.state == 19
                || this.animation.state == 9
                || this.animation.state == 18 || (this.animation.state == 11 && this.animation.frame == 0))) {
            // Example: momentum 0 becomes 2 and is then raised to the floor of 6.
            this.momentum += 2;
            this.minMomentum = 6;

            if (this.momentum < this.minMomentum) {
                this.momentum = this.minMomentum;
            }
            // On a slope the flap tilts to match the slope state, then plays state 2. From the
            // start pose it hops up instead.
            if (this.animation.state != 11) {
                if (this.animation.state == 10) {
                    this.rotation = -45;
                } else if (this.animation.state == 19) {
                    this.rotation = -30;
                } else if (this.animation.state == 18) {
                    this.rotation = 30;
                } else if (this.animation.state == 9) {
                    this.rotation = 20;
                }
                this.animation.setAnimation(2, false, 1);
            } else {
                SoundManager.play(SoundIds.JUMP);
                this.velocity.y = -6;
                this.slamming = true;
                this.grounded = false;
            }

            // Restarts the momentum timers.
            lastTimeMs = NativeBridge.currentTimeMillis();
        }
    }

    public void die() {
        // The guard makes death happen once and never after the level is finished.
        if (this.animation.state != 1 && !LevelInfo.finished) {
            NativeBridge.vibrate(100);
            SoundManager.play(SoundIds.DIE);
            scrolledX = 0;
            this.animation.setAnimation(1, false, 1);
            this.velocity.y = -6;
            // The death sprite starts from the current position with the upward speed of -6.
            this.deathEffect = new DeathEffect(this.position, this.velocity);
            GameState.objects.add(deathEffect);
            // Lives drop here, before updateDeathFall decides between respawn and game over.
            LevelInfo.lives--;
            Log.print("Lives reduced to: " + LevelInfo.lives);
        }
    }

    /**
     * A spring launches at -20, faster than a stunt bounce allows until the speed slows to -10.
     */
    public void hitSpring() {
        this.bouncing = true;
        this.velocity.y = -20;
        this.grounded = false;
        this.bounceArmed = true;
        this.animation.setAnimation(7, false, -1);
    }

    /**
     * Each slope kind sets the slope angle used by moveHorizontal, the slope state and, for four
     * kinds, the rotation. Grass, ice, sticky and conveyor leave rotation as it was, and unmatched
     * tiles change nothing.
     */
    private void setSlopeAnimation(Tile tile) {
        if (Tile.isSpike(tile)) {
            slopeAngle = 30;
            this.rotation = 25;
            this.animation.setAnimation(9, false, -1);
        } else if (Tile.isBounce(tile)) {
            slopeAngle = 45;
            this.rotation = 45;
            this.animation.setAnimation(18, false, -1);
        } else if (Tile.isWater(tile)) {
            slopeAngle = -30;
            this.rotation = -25;
            this.animation.setAnimation(19, false, -1);
        } else if (Tile.isCeiling(tile)) {
            slopeAngle = -45;
            this.rotation = -45;
            this.animation.setAnimation(10, false, -1);
        } else if (Tile.isGrass(tile)) {
            slopeAngle = -45;
            this.animation.setAnimation(16, false, -1);
        } else if (Tile.isIce(tile)) {
            slopeAngle = 45;
            this.animation.setAnimation(17, false, -1);
        } else if (Tile.isSticky(tile)) {
            slopeAngle = 30;
            this.animation.setAnimation(21, false, -1);
        } else if (Tile.isConveyor(tile)) {
            slopeAngle = -30;
            this.animation.setAnimation(20, false, -1);
        }
    }

    /**
     * Used during a flap. It only sets rotation, which for spike and water differs from
     * setSlopeAnimation's 25 and -25.
     */
    public void alignToSlope(Tile tile) {
        if (Tile.isSpike(tile)) {
            this.rotation = 30;
        } else if (Tile.isBounce(tile)) {
            this.rotation = 45;
        } else if (Tile.isWater(tile)) {
            this.rotation = -30;
        } else if (Tile.isCeiling(tile)) {
            this.rotation = -45;
        }
    }
}
