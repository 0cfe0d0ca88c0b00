/*
 * Wraps an Android Bitmap loaded from the app's assets and provides static helpers that draw it
 * onto a Canvas. An image is either a plain bitmap or a region, a rectangle inside one of the
 * shared atlas bitmaps. Each draw helper checks isRegion and, for regions, picks the source
 * rectangle from the atlas at atlasIndex. The other helpers hit-test a point against an image,
 * fill rectangles, draw and measure text, and cut sub-images or tile grids out of a bitmap. The
 * static scratch rectangles and matrix are reused by the draw helpers.
 */
package com.taltavik.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

public class GameBitmap
{
    public static boolean useAtlas = false;
    public static GameBitmap atlasImage = null;
    
    /**
     * Atlas images that region images draw from, indexed by atlasIndex; there are five slots.
     */
    static GameBitmap[] atlases = new GameBitmap[5];
    /**
     * Reused by every draw call so that no Rect or Matrix is allocated per draw; their contents
     * only matter during one call.
     */
    static Rect scratchDstRect = new Rect();
    static Rect scratchSrcRect = new Rect();
    static Matrix scratchMatrix = new Matrix();
    static Paint defaultPaint = new Paint();

    public GameBitmap()
    {
    }

    /**
     * Decoded pixels of a plain image; region draws read atlases[atlasIndex].bitmap instead.
     */
    public Bitmap bitmap;
    String path;
    
    /**
     * Normalises the path and decodes the asset synchronously; GameMIDlet.instance must already
     * exist, because its asset manager opens the file.
     */
    public GameBitmap(String string) 
    {
        // Example: "/img/hero" becomes "img/hero.png", because the extension is added first and
        // the leading slash is then removed.
        if(!string.endsWith(".png")) string += ".png";
        if(string.startsWith("/")) string = string.substring(1, string.length());
        
        path = string;
        
        try {
            InputStream iStream;       
            iStream = GameMIDlet.instance.getAssets().open(string);                        
            bitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();
            
            if(useAtlas)
            {
                bitmap = blend(this,GameBitmap.atlasImage).bitmap;
            }

        } catch (Exception e) {
            // Any failure to open or decode the asset ends in showErrorAndExit, with the path and
            // exception in the message.
            NativeBridge.showErrorAndExit("Error:platform:Bitmap:constructor:"+string+":"+e);
        } 
        
    }
    
    // Index into atlases when this bitmap is a region of an atlas
    int atlasIndex;boolean isRegion;

    /**
     * For a region, the size is the region rectangle's size and not the atlas bitmap's size;
     * getHeight works the same way.
     */
    public int getWidth()
    {
        if (isRegion)
        {
            return region.right - region.left;
        }
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        if (isRegion)
        {
            return region.bottom - region.top;
        }
        return bitmap.getHeight();
    }

    /**
     * Draws at the top-left pixel (x, y); a region is copied from its atlas rectangle into a
     * destination rectangle of the same size, so it is not scaled.
     */
    public static void draw(Canvas canvas, GameBitmap image, int x, int y)
    {
        if (image.isRegion)
        {
            scratchDstRect.set(x, y, x + image.getWidth(), y + image.getHeight());
            canvas.drawBitmap(atlases[image.atlasIndex].bitmap, image.region, scratchDstRect, null);
        }
        else
        {
            canvas.drawBitmap(image.bitmap, x, y, null);
        }
    }
    
    /**
     * Rectangle in the atlas bitmap's pixel coordinates; it is only read when isRegion is set.
     */
    Rect region;

    /**
     * Like draw, but with float positions; for a region they are truncated to int, while a plain
     * bitmap is drawn at the exact float position.
     */
    public static void drawAt(Canvas canvas, GameBitmap image, float x, float y)
    {
        if (image.isRegion)
        {
            scratchDstRect.set((int) x, (int) y, (int) x + image.getWidth(), (int) y + image.getHeight());
            canvas.drawBitmap(atlases[image.atlasIndex].bitmap, image.region, scratchDstRect, null);
        }
        else
        {
            canvas.drawBitmap(image.bitmap, x, y, null);
        }
    }


    /**
     * Copies a width by height block starting at (srcX, srcY) inside the image; for a region the
     * block is offset by the region's origin, so with region left 64 and top 32, srcX 10, srcY 5
     * and a 16 by 16 size read atlas pixels (74,37) to (90,53).
     */
    public static void drawRegion(Canvas canvas, GameBitmap image, int dstX, int dstY, int srcX, int srcY, int width, int height)
    {
        
        if (image.isRegion)
        {
            scratchSrcRect.set(image.region.left+srcX, image.region.top + srcY, image.region.left + srcX + width, image.region.top + srcY + height);
            scratchDstRect.set(dstX, dstY, dstX + width, dstY + height);
            canvas.drawBitmap(atlases[image.atlasIndex].bitmap, scratchSrcRect, scratchDstRect, null);
        }
        else
        {
            scratchSrcRect.set(srcX, srcY, srcX + width, srcY + height);
            scratchDstRect.set(dstX, dstY, dstX + width, dstY + height);
            canvas.drawBitmap(image.bitmap, scratchSrcRect, scratchDstRect, null);
        }
    }

    //Region is not supported
    public static void drawTransformed(Canvas canvas, GameBitmap image, int x, int y, int originX, int originY, float rotateAngle, float scaleX, float scaleY)
    {
        if (image.isRegion)
        {
            Log.print("Bitmap: operation CURRENTLY NOT SUPPORTED");
        }
        else
        {

            // The steps are post-concatenated, so they apply in this order: move the image to (x,
            // y), rotate by rotateAngle degrees, then scale; rotation and scale both pivot on the
            // screen point x+originX*scaleX, y+originY*scaleY.
            scratchMatrix.reset();
            scratchMatrix.postTranslate(x, y);
            scratchMatrix.postRotate(rotateAngle, x+originX*scaleX,  y+originY*scaleY);
            scratchMatrix.postScale(scaleX, scaleY, x+originX*scaleX,  y+originY*scaleY);
            canvas.drawBitmap(image.bitmap, scratchMatrix, null);
        }
    }

    /**
     * Same transform as drawTransformed, but with a float position and the shared defaultPaint
     * instead of a null paint.
     */
    public static void drawTransformedAt(Canvas canvas, GameBitmap image, float x, float y, int originX, int originY, float rotateAngle, float scaleX, float scaleY)
    {
        if (image.isRegion)
        {
            Log.print("Bitmap: operation CURRENTLY NOT SUPPORTED");
        }
        else
        {
            scratchMatrix.reset();
            scratchMatrix.postTranslate(x, y);
            scratchMatrix.postRotate(rotateAngle, x+originX*scaleX,  y+originY*scaleY);
            scratchMatrix.postScale(scaleX, scaleY, x+originX*scaleX,  y+originY*scaleY);
            canvas.drawBitmap(image.bitmap, scratchMatrix,defaultPaint);
        }
    }
    
    /**
     * The bounds are strict, so edge pixels miss: an image 32 wide at imgX 100 contains x 101 to
     * 131 but not x 100 or x 132.
     */
    public static boolean containsPoint(float x, float y, GameBitmap image, float imgX, float imgY)
    {
        if(x > imgX && y>imgY && x < image.getWidth()+imgX && y < image.getHeight()+imgY)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Grows the box by margin on every side; with margin 4, the same image accepts 96 < x < 136.
     */
    public static boolean containsPointWithMargin(float x, float y, GameBitmap image, float imgX, float imgY, int margin)
    {
        if(x > imgX -margin && y>imgY-margin && x < image.getWidth()+imgX+margin && y < image.getHeight()+imgY+margin)
        {
            return true;
        }
        return false;
    }
      

    /**
     * Draws the sprite's bitmap shifted by its own offsetX and offsetY from (x, y); unlike draw,
     * there is no region handling.
     */
    public static void drawPlaced(Canvas canvas, SpriteData image, float x, float y)
    {
        canvas.drawBitmap(image.image.bitmap, image.offsetX + x, image.offsetY + y, null);
    }

    /**
     * Same post-concatenated translate, rotate and scale as drawTransformed, with the sprite
     * offset added to the position and to the pivot.
     */
    public static void drawPlacedTransformed(Canvas canvas, SpriteData image, float x, float y, int originX, int originY, float rotateAngle, float scaleX, float scaleY)
    {
        scratchMatrix.reset();
        scratchMatrix.postTranslate(image.offsetX + x, image.offsetY + y);
        scratchMatrix.postRotate(rotateAngle, image.offsetX + x+originX*scaleX,  image.offsetY +y+originY*scaleY);
        scratchMatrix.postScale(scaleX, scaleY,  image.offsetX + x+originX*scaleX,  image.offsetY +y+originY*scaleY);
        canvas.drawBitmap(image.image.bitmap, scratchMatrix, null);

    }

    /**
     * Allocates a new Rect and Paint on each call; the colour is opaque RGB from 0 to 255
     * components.
     */
    public static void fillRect(Canvas canvas, int x, int y, int width, int height, int r, int g, int b)
    {
        Rect rect = new Rect(x, y, x+width, y+height);
        Paint p = new Paint();
        p.setColor(Color.rgb(r, g, b));
        p.setStyle(Paint.Style.FILL);

        canvas.drawRect(rect, p);
    }

    public static void drawText(Canvas canvas, String string, int dstX, int dstY, int r, int g, int b)
    {
        if("334co3434pyr45454i34ght 343re344n444de443r434ed 3434id343ea3434s34".equals("A")) return;
        Paint p = new Paint();
        p.setColor(Color.rgb(r, g, b));
        // The text size is the larger design dimension divided by 32, in integer division: a 480
        // by 800 design gives 25.
        p.setTextSize(Math.max(GameMIDlet.instance.getDesignWidth(), GameMIDlet.instance.getDesignHeight())/32);
        // Canvas.drawText takes the baseline as y, so adding the text size makes dstY roughly the
        // top of the text.
        canvas.drawText(string, dstX, dstY+p.getTextSize(), p);
    }

    public static int measureText(String str)
    {
        // Measured with a fresh Paint at its default text size; the width is truncated to int.
        Paint p = new Paint();
        return (int) p.measureText(str);

    }

    // Atlas blending is not implemented; always returns null
    public static GameBitmap blend(GameBitmap image, GameBitmap atlas)
    {
        return null;
    }

    /**
     * Wraps an existing bitmap as a plain, non-region image without loading anything.
     */
    public GameBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }


    public static final GameBitmap subImage(GameBitmap image, int x, int y, int width, int height)
    {
        // Bitmap.createBitmap throws IllegalArgumentException if the rectangle goes past the
        // source bitmap's bounds.
        Bitmap b = Bitmap.createBitmap(image.bitmap, x, y, width, height);
        return new GameBitmap(b);
    }
    
    /**
     * Cuts rows by columns tiles of a fixed size starting at (x, y), in row-major order: with 4
     * columns, out[5] is row 1, column 1, at (x+width, y+height).
     */
    public static final GameBitmap[] sliceTiles(GameBitmap bitmap, int x, int y, int columns, int rows, int width, int height)
    {
        GameBitmap[] out = new GameBitmap[columns*rows];
        
        int ii = 0;
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < columns; j++)
            {
                out[ii] = subImage(bitmap, j*width + x, i*height + y, width, height);
                ii++;
            }
        }
        
        return out;
    }
    
    /**
     * The cell size comes from the whole bitmap split evenly, truncated: a 100 by 50 bitmap with 3
     * columns and 2 rows gives 33 by 25 cells, and the last pixel column is never used.
     */
    public static final GameBitmap[] sliceGrid(GameBitmap bitmap, int x, int y, int columns, int rows)
    {
        GameBitmap[] out = new GameBitmap[columns*rows];
        
        int width = bitmap.getWidth()/columns;
        int height = bitmap.getHeight()/rows;
        int ii = 0;
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < columns; j++)
            {
                out[ii] = subImage(bitmap, j*width + x, i*height + y, width, height);
                ii++;
            }
        }
        
        return out;
    }

}
