/*
 * Draws text with a TrueType asset set up from a two-value style file. The constructor reads the
 * size and colour once into a shared Paint. Each draw then places y at the text's top instead of
 * its baseline. The width and height helpers measure with the same Paint, for centring.
 */
package com.taltavik.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.taltavik.platform.AssetLoader;
import com.taltavik.platform.GameMIDlet;

/**
 * Text in one font file, size and colour: PATH.ttf holds the glyphs and PATH.txt holds
 * "SIZE RRGGBB". y is the top of the text.
 */
public class BitmapFont {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BitmapFont(String path) {
		// Asset paths are relative, so a leading slash is dropped before the .txt and .ttf are
		// opened.
		if (path.startsWith("/")) path = path.substring(1);
		String[] style = AssetLoader.loadText(path + ".txt").trim().split("\\s+");
		paint.setTypeface(Typeface.createFromAsset(GameMIDlet.instance.getAssets(), path + ".ttf"));
		paint.setTextSize(Integer.parseInt(style[0]));
		// The hex colour gets full alpha, so "24 FF8800" gives size 24 and colour 0xFFFF8800.
		paint.setColor(0xFF000000 | Integer.parseInt(style[1], 16));
	}

	public void draw(String text, Canvas g, float x, float y) {
		// ascent is negative, so subtracting it moves the baseline down below y.
		g.drawText(text, x, y - paint.ascent(), paint);
	}

	public void draw(String text, Canvas g, float x, float y, float scaleX, float scaleY) {
		g.save();
		// Scales around (x, y), so the text's top-left stays where it was asked to be. restore
		// keeps the scale from reaching later drawing.
		g.scale(scaleX, scaleY, x, y);
		draw(text, g, x, y);
		g.restore();
	}

	public int getTextWidth(String text) {
		return (int) paint.measureText(text);
	}

	public int getHeight() {
		return (int) (paint.descent() - paint.ascent());
	}
}
