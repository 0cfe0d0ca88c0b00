/*
 * Builds sprite frames from an atlas. A .sprites text file gives each frame's rectangle and
 * offsets, and each frame becomes a sub-image of one shared .png loaded from the same path. The
 * parsing is plain string search, so the text must hold its attributes in the order the code reads
 * them.
 */
package com.taltavik.platform;

public class SpriteData {
    public GameBitmap image;
    public int offsetX, offsetY;
    public int trimmedWidth, trimmedHeight;

    public static final SpriteData[] loadSprites(String path) {
        String xmlStr = AssetLoader.loadText(path + ".sprites");

        int pos = 0;
        int spriteCount = 0;
        // The count starts its search at index 1, so the text must not begin with a '<spr' tag.
        while ((pos = xmlStr.indexOf("<spr", pos + 1)) != -1) {
            spriteCount++;
        }

        int scale = 100;
        int idx1, idx2;
        if ((idx1 = xmlStr.indexOf("scale=\"")) != -1) {
            // The first scale attribute, in percent, applies to every rectangle. Without one, the
            // rectangles are used as read.
            scale = Integer.parseInt(xmlStr.substring(idx1 + 7, xmlStr.indexOf("\"", idx1 + 7 + 1)));
        }

        SpriteData[] data = new SpriteData[spriteCount];
        GameBitmap bitmap = new GameBitmap(path + ".png");

        pos = 0;
        for (int i = 0; i < spriteCount; i++) {
            data[i] = new SpriteData();

            pos = xmlStr.indexOf("<spr", pos);
            // get x,y,w,h values
            idx1 = xmlStr.indexOf("x=\"", pos) + 3;
            int x = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));
            idx2 = xmlStr.indexOf("y=\"", idx1) + 3;
            int y = Integer.parseInt(xmlStr.substring(idx2, xmlStr.indexOf("\"", idx2)));
            idx1 = xmlStr.indexOf("w=\"", idx2) + 3;
            int w = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));
            idx2 = xmlStr.indexOf("h=\"", idx1) + 3;
            int h = Integer.parseInt(xmlStr.substring(idx2, xmlStr.indexOf("\"", idx2)));

            // get offset x, y values
            idx1 = xmlStr.indexOf("fx=\"", idx2) + 4;
            data[i].offsetX = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));
            idx1 = xmlStr.indexOf("fy=\"", idx1) + 4;
            data[i].offsetY = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));
            idx1 = xmlStr.indexOf("fw=\"", idx1) + 4;
            data[i].trimmedWidth = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));
            idx1 = xmlStr.indexOf("fh=\"", idx1) + 4;
            data[i].trimmedHeight = Integer.parseInt(xmlStr.substring(idx1, xmlStr.indexOf("\"", idx1)));

            // Only the atlas rectangle is scaled, with integer truncation: scale 50 turns x 33
            // into 16. Offsets and trimmed sizes stay unscaled.
            int scaledX = x * scale / 100;
            int scaledY = y * scale / 100;
            int scaledW = w * scale / 100;
            int scaledH = h * scale / 100;

            data[i].image = GameBitmap.subImage(bitmap, scaledX, scaledY, scaledW, scaledH);

            // The next '<spr' search starts from the fh value, past this tag's attributes.
            pos = idx1;
        }

        return data;
    }
}
