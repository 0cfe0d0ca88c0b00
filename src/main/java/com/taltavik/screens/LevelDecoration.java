/*
 * Models a decoration placed in a level as a GameObject of type 303. The constructor picks
 * animation frames and a collision size from the decoration type. It places the object so its
 * collision box rests on the tile row, and it drops the collision box for static types. Each
 * update scrolls it by the player's scroll offsets and flags it for removal once it leaves the
 * left edge or the level resets. Non-static decorations kill the player when an object of type 300
 * hits them.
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

public class LevelDecoration extends GameObject
{
  int decorationType;
  boolean isStatic;
  LevelScreen levelScreen;

  public LevelDecoration(int objx, int objy, int objtype, LevelScreen screen)
  {
    this.type = 303;
    this.levelScreen = screen;
    this.animation = new Animation(this);
    this.animation.addAnimation(imagesForType(objtype), 450);

    // position is the centre: x is objx plus half the frame width, and y starts at the bottom of
    // the tile row minus half the frame height.
    this.position = new Point(this.animation.getWidth() / 2 + objx, TileMap.tileSize + objy - this.animation.getHeight() / 2);
    this.velocity = new Point(3.0F, 0.5F);

    this.decorationType = objtype;
    configureForType(objtype);

    this.isStatic = isStaticType(objtype);

    this.collision = new CollisionRect(this, this.collisionWidth, this.collisionHeight);
    // y is then recomputed from the collision height, so the box, not the image, rests on the tile
    // bottom.
    this.position.y = (TileMap.tileSize + objy - this.collision.getHeight() / 2.0F);

    // The probed tile lies just below the collision bottom, offset by velocity.y (0.5); tile type
    // 463 pushes the decoration down by 2% of the screen height.
    Tile footTile = screen.tileMap.getTileAtPosition(this.position.x, this.collision.bottom + this.velocity.y);

    if ((footTile != null) && (footTile.typeId == 463)) {
      this.position.y += GameFlow.percentOfHeight(2.0F);
    }

    // Static decorations never collide
    if (this.isStatic)
      this.collision = null;
    else
      this.collision.update(this, this.collisionWidth, this.collisionHeight);
  }

  @Override
  public void update()
  {
    // Decorations scroll with the world, except while the player's animation is in state 1.
    if (this.levelScreen.player.animation.state != 1)
    {
      this.position.x -= Player.scrolledX;
      this.position.y -= Player.scrolledY;
    }

    // The object is removed once its right edge passes x = 0, meaning it has scrolled fully off
    // the left side, or whenever a reset is under way.
    if ((GameState.resetting) || (this.position.x + this.animation.getWidth() / 2 < 0.0F)) {
      GameState.removeCurrent = true;
    }
    if (this.collision != null)
    {
      this.collision.update(this, this.collisionWidth, this.collisionHeight);
    }
    updateByType();
  }

  private void updateByType()
  {
    switch (this.decorationType) {
    default:
      return;
    }
  }

  @Override
  public void draw(Canvas screen)
  {
    // position is the centre, so half the frame size is subtracted to get the top-left corner.
    GameBitmap.drawAt(screen, this.animation.frames[this.animation.state][this.animation.frame], this.position.x - this.animation.getWidth() / 2, this.position.y - this.animation.getHeight() / 2);
  }

  @Override
  public boolean onHit(GameObject collidingEntity)
  {
    if ((collidingEntity.type == 300) && (!this.isStatic)) {
      this.levelScreen.player.die();
    }
    // Always returns false, whether or not the player was killed.
    return false;
  }

  @Override
  public void onMessage(int msg)
  {
  }

  private GameBitmap[] imagesForType(int objtype)
  {
    GameBitmap[] usedImageArray;
    switch (objtype) {
    case 435:
      usedImageArray = DecorationImages.decoration435;
      break;
    case 436:
      usedImageArray = DecorationImages.decoration436;
      break;
    case 437:
      usedImageArray = DecorationImages.decoration437;
      break;
    case 438:
      usedImageArray = DecorationImages.decoration438;
      break;
    case 439:
      usedImageArray = DecorationImages.decoration439;
      break;
    case 440:
      usedImageArray = DecorationImages.decoration440;
      break;
    case 441:
      usedImageArray = DecorationImages.decoration441;
      break;
    case 442:
      usedImageArray = DecorationImages.decoration442;
      break;
    case 443:
      usedImageArray = DecorationImages.decoration443;
      break;
    case 444:
      usedImageArray = DecorationImages.decoration444;
      break;
    case 445:
      usedImageArray = DecorationImages.decoration445;
      break;
    case 446:
      usedImageArray = DecorationImages.decoration446;
      break;
    case 449:
      usedImageArray = DecorationImages.decoration449;
      break;
    case 450:
      usedImageArray = DecorationImages.decoration450;
      break;
    case 451:
      usedImageArray = DecorationImages.decoration451;
      break;
    case 452:
      usedImageArray = DecorationImages.decoration452;
      break;
    case 453:
      usedImageArray = DecorationImages.decoration453;
      break;
    case 454:
      usedImageArray = DecorationImages.decoration454;
      break;
    case 455:
      usedImageArray = DecorationImages.decoration455;
      break;
    case 456:
      usedImageArray = DecorationImages.decoration456;
      break;
    case 457:
      usedImageArray = DecorationImages.decoration457;
      break;
    case 459:
      usedImageArray = DecorationImages.decoration459;
      break;
    case 460:
      usedImageArray = DecorationImages.decoration460;
      break;
    default:
      // Types with no case yield null frames.
      usedImageArray = null;
    }
    return usedImageArray;
  }

  private void configureForType(int objType)
  {
    // Every type starts with collisionWidth 15. Listed cases add to it or set collisionHeight; other
    // types keep collisionHeight as it was.
    this.collisionWidth = 15;
    switch (objType) {
    case 437:
      // For example, 437 ends at width 55 and height 8, while 440 and 442 end at width 45.
      this.collisionWidth += 40;
      this.collisionHeight = 8;
      break;
    case 440:
      this.collisionWidth += 30;
      break;
    case 442:
      this.collisionWidth += 30;
      break;
    case 441:
      this.collisionWidth += 13;
      break;
    case 444:
      this.collisionHeight = 18;
      break;
    case 435:
      this.collisionHeight = 0;
      break;
    case 438:
      this.collisionHeight = 0;
      break;
    case 455:
      this.collisionHeight = 0;
      break;
    case 439:
      this.collisionHeight = 0;
      break;
    case 449:
      this.collisionHeight = 0;
      break;
    case 450:
      this.collisionHeight = 0;
      break;
    case 451:
      this.collisionHeight = 0;
      break;
    case 457:
      this.collisionHeight = 0;
      break;
    case 452:
      this.collisionHeight = 0;
      break;
    case 453:
      this.collisionHeight = 0;
      break;
    }
  }

  public boolean isStaticType(int type)
  {
    // Nine types are static; the constructor discards their collision box, and onHit ignores them.
    return (type == 438) || (type == 439) || (type == 444) || (type == 446) || (type == 449) || (type == 450) || (type == 453) || (type == 445) || (type == 435);
  }
}
