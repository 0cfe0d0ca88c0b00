/*
 * Represents one cell of the level selection grid: a block image, a centred number label and up to
 * three stars. The constructor turns a stored star code into lock and star state, then lays out
 * stars and label from position. The shared static images must be loaded with loadImages first,
 * because layout reads their sizes. move shifts all points together, and release or unloadImages
 * leave blocks unusable until they are rebuilt.
 */
package com.taltavik.screens;

import android.graphics.Canvas;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.Point;
import com.taltavik.platform.GameBitmap;

class LevelBlock
{
  public byte levelID;
  public Point labelPosition;
  public Point position;
  public byte starCount;
  public Point[] starPositions;
  public static GameBitmap lockedBlockImage;
  public static GameBitmap levelBlockImage;
  public static GameBitmap starImage;
  private static GameBitmap emptyStarImage;
  public boolean isLocked;
  public BitmapFont labelFont;
  public String levelLabel;
  private boolean hasStars;

  public LevelBlock(Point pos, byte levelID, byte starCount)
  {
    this.levelID = levelID;
    this.position = pos;
    // IDs above 110 are labelled from 1 again, so 115 shows "5"; levelID is a byte, so it stays at
    // most 127.
    if (levelID > 110)
      this.levelLabel = ("" + (levelID - 110));
    else
      this.levelLabel = ("" + levelID);
    this.labelFont = GameFlow.gameplayFont;

    applyStarCount(starCount);
    createStarPositions();
    createLabelPosition();
  }

  // 0 = locked, 1..3 = stars earned, 4 = unlocked without stars, 5 = unlocked with empty stars
  private void applyStarCount(byte starCount)
  {
    // A code outside 0 to 5 leaves isLocked and hasStars false, so the block draws as unlocked
    // with no stars.
    if (starCount == 0)
    {
      this.isLocked = true;
    } else if ((starCount > 0) && (starCount < 4))
    {
      this.isLocked = false;
      this.hasStars = true;
      this.starCount = starCount;
    } else if (starCount == 4)
    {
      this.isLocked = false;

      this.starCount = 0;
    } else if (starCount == 5)
    {
      this.isLocked = false;
      this.hasStars = true;

      this.starCount = 0;
    }
    // Level 1 is always open; with code 0 it still has no stars, so only the block and its label
    // are drawn.
    if (this.levelID == 1)
    {
      this.isLocked = false;
    }
  }

  public void move(float shift)
  {
    this.position.x += shift;
    this.labelPosition.x += shift;
    for (int i = 0; i < 3; i++)
      this.starPositions[i].x += shift;
  }

  private void createStarPositions()
  {
    this.starPositions = new Point[3];
    float startStarX = this.position.x + GameFlow.percentOfWidth(1.0F);
    int diffX = GameFlow.percentOfWidth(0.25F);
    float startStarY = this.position.y + GameFlow.percentOfHeight(11.25F);
    for (int i = 0; i < 3; i++) {
      this.starPositions[i] = new Point();
      // Example at width 480: the start is position.x + 4 and the gap is 1, so with a 16-pixel
      // star the stars sit at +4, +21 and +38.
      this.starPositions[i].x = (startStarX + (starImage.getWidth() + diffX) * i);
      this.starPositions[i].y = startStarY;
    }
  }

  private void createLabelPosition()
  {
    this.labelPosition = new Point(this.position);
    this.labelPosition.x += (levelBlockImage.getWidth() / 2 - this.labelFont.getTextWidth(this.levelLabel) / 2);
    // The label is centred horizontally; vertically its top sits one font height above the block's
    // middle.
    this.labelPosition.y += (levelBlockImage.getHeight() / 2 - this.labelFont.getHeight());
  }

  public void draw(Canvas screen)
  {
    if (this.isLocked) {
      GameBitmap.draw(screen, lockedBlockImage, (int)this.position.x, (int)this.position.y);
    }
    else
    {
      GameBitmap.draw(screen, levelBlockImage, (int)this.position.x, (int)this.position.y);

      this.labelFont.draw(this.levelLabel, screen, (int)this.labelPosition.x, (int)this.labelPosition.y);

      if (this.hasStars) {
        for (int i = 0; i < this.starCount; i++) {
          GameBitmap.draw(screen, starImage, (int)this.starPositions[i].x, (int)this.starPositions[i].y);
        }

        // Remaining slots get empty stars: starCount 2 draws two filled and one empty, and code 5
        // draws three empty.
        for (int i = this.starCount; i < 3; i++)
          GameBitmap.draw(screen, emptyStarImage, (int)this.starPositions[i].x, (int)this.starPositions[i].y);
      }
    }
  }

  public void updateLayout()
  {
    this.labelPosition.x = (this.position.x + levelBlockImage.getWidth() / 2 - this.labelFont.getTextWidth(this.levelLabel) / 2);

    // Uses fixed offsets 4 and 1 where createStarPositions uses 1% and 0.25% of the width; star
    // and label y values are left as they are.
    float startStarX = 4.0F + this.position.x;
    for (int i = 0; i < 3; i++)
      this.starPositions[i].x = (startStarX + (starImage.getWidth() + 1) * i);
  }

  @Override
  public String toString()
  {
    return "levelID: " + this.levelID + ", Position: " + this.position.toString() + ", isLocked: " + this.isLocked;
  }

  public void release()
  {
    // All points are dropped, so no other method may be called on this block afterwards.
    this.labelPosition = null;
    this.position = null;
    this.starPositions = null;
    this.levelLabel = null;
    this.labelFont = null;
  }

  public static void loadImages()
  {
    starImage = new GameBitmap("/Images/GUI/LevelSelectView/block_star.png");
    lockedBlockImage = new GameBitmap("/Images/GUI/LevelSelectView/locked_block.png");
    levelBlockImage = new GameBitmap("/Images/GUI/LevelSelectView/level_block.png");
    emptyStarImage = new GameBitmap("/Images/GUI/LevelSelectView/block_star_black.png");
  }

  public static void unloadImages()
  {
    // loadImages must run again before any new block is built.
    lockedBlockImage = null;
    levelBlockImage = null;
    starImage = null;
    emptyStarImage = null;
  }
}
