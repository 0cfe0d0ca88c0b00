/*
 * Draws a server-side ad in game coordinates and handles taps on it. onDraw scales game units to
 * the screen, centres the image with the text below it, or the text alone, and puts the "no"
 * button bottom-left and the "yes" button bottom-right; the first draw tells the ad manager the ad
 * is shown. Touches are mapped back to game units: a press inside the "no" button dismisses, any
 * other press opens the click URL and then dismisses. dismiss() frees the bitmaps, reports the
 * return and finishes the hosting activity.
 */
package com.taltavik.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.admanager.AdManager;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

import java.io.InputStream;

class ServerSideAdView extends View implements View.OnTouchListener {

	Bitmap image;
	Bitmap yesButton;
	Bitmap noButton;
	Matrix matrix = new Matrix();
	/**
	 * Set by the first onDraw so notifyAdShown fires only once, however often the view redraws.
	 */
	boolean initialized = false;
	/**
	 * Guards dismiss() against a second run, for example when another pointer or the back key
	 * follows a tap.
	 */
	boolean dismissed = false;
	 
	
	String clickUrl;
	String text;
	Context context;

	public ServerSideAdView(Context context, String text, String clickUrl, String[] beacons, Bitmap image) {
		super(context);

		this.context = context;
		this.text = text;
		this.clickUrl = clickUrl;
		this.image = image;
		
	    
		setOnTouchListener(this);
		
		// Read from the app's assets; loadImage gives null when reading fails, and onDraw skips a
		// null button.
		yesButton = loadImage("/donotdelete/yes.png");
		noButton = loadImage("/donotdelete/no.png");
	}

	@Override
	protected void onDraw(Canvas g) {

		if (!initialized) {
			initialized = true;
			AdManager.notifyAdShown();
		}

		matrix.reset();
		// Per-axis scale from game units to pixels; for example, a 480x800 game on a 960x1600
		// screen scales by 2.0 both ways, so everything below is drawn in game coordinates.
		matrix.preScale(PlatformHelper.getScreenWidth() / (float)PlatformHelper.getGameWidth(), PlatformHelper.getScreenHeight() / (float)PlatformHelper.getGameHeight());
		g.setMatrix(matrix);
		
		g.drawRGB(0, 0, 0);
		
		Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		if (image != null) {
			g.drawBitmap(image, PlatformHelper.getGameWidth() / 2 - image.getWidth() / 2, PlatformHelper.getGameHeight() / 2 - image.getHeight() / 2, imagePaint);
		}
		
		if (text != null) {
			Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			textPaint.setColor(Color.rgb(255, 255, 255));
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// In game units, as the matrix scales it to the screen. For example, 800 / 32 = 25,
			// drawn 50 pixels tall at scale 2.0.
			textPaint.setTextSize(Math.max(PlatformHelper.getGameWidth(), PlatformHelper.getGameHeight()) / 32);
			
			if (image == null) {
				// With no image the text is centred horizontally and its baseline sits half a text
				// height above the vertical centre.
				g.drawText(text, PlatformHelper.getGameWidth() / 2 - textPaint.measureText(text)  / 2, PlatformHelper.getGameHeight() / 2 - textPaint.getTextSize() / 2, textPaint);
			}
			else {
				// Baseline one text height below the image's bottom edge.
				g.drawText(text, PlatformHelper.getGameWidth() / 2 - textPaint.measureText(text)  / 2, PlatformHelper.getGameHeight() / 2 + image.getHeight() / 2 + textPaint.getTextSize(), textPaint);	
			}
		}
		
		if (yesButton != null)
			g.drawBitmap(yesButton,PlatformHelper.getGameWidth() - yesButton.getWidth(), PlatformHelper.getGameHeight() - yesButton.getHeight(), imagePaint);
		
		
		if (noButton != null)
			g.drawBitmap(noButton, 0, PlatformHelper.getGameHeight() - noButton.getHeight(), imagePaint);
		
		
	}

	public void onPress(int x, int y, int touchID) {
		try {
			// Game-space test for the bottom-left button; for example, with a 100x60 button in an
			// 800-high game, x < 100 and y > 740 dismisses. Any other press counts as a click.
			if (x < noButton.getWidth() && y > PlatformHelper.getGameHeight() - noButton.getHeight())
				dismiss();
			else {			
				PlatformHelper.openUrl(clickUrl);
				dismiss();
			}	
		}
		catch (Exception e) {
			// Any exception while testing the tap or opening the URL still closes the ad.
			e.printStackTrace();
			dismiss();
		}
		
	}
	
	/**
	 * Order matters: free the bitmaps, tell the manager play resumes, then finish the host.
	 * context must be an Activity. Only the first call does this; a later tap or back key finds
	 * the ad already closed.
	 */
	public void dismiss() {
		if (dismissed)
			return;
		dismissed = true;
		clearResources();
		AdManager.notifyReturnFromAd();
		((Activity) context).finish();
	}

	public void onRelease(int x, int y, int touchID) {

	}

	public void onMove(int x, int y, int touchID) {

	}

	/**
	 * Drops this view's and ServerSideAd's references to the bitmaps so they can be collected
	 * after the ad closes.
	 */
	private void clearResources() {
		ServerSideAd.sharedBitmap=null;
		image = null;
		noButton = null;
		yesButton = null;
		

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int touchAction = event.getActionMasked();
		switch (touchAction) {
			case MotionEvent.ACTION_DOWN:
			{
				for (int p = 0; p < event.getPointerCount(); p++) {
					int x = (int) event.getX(p);
					int y = (int) event.getY(p);
					int touchID = event.getPointerId(p);
					
					// Divides pixels by the screen-to-game ratio; for example, x = 600 on a
					// 960-wide screen for a 480-wide game gives 600 / 2.0 = 300.
					onPress((int) (x / ((float)PlatformHelper.getScreenWidth() / PlatformHelper.getGameWidth())), (int) (y / ((float)PlatformHelper.getScreenHeight() / PlatformHelper.getGameHeight())), 0);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				for (int p = 0; p < event.getPointerCount(); p++) {
					int x = (int) event.getX(p);
					int y = (int) event.getY(p);
					int touchID = event.getPointerId(p);
					
					onRelease((int) (x / ((float)PlatformHelper.getScreenWidth() / PlatformHelper.getGameWidth())), (int) (y / ((float)PlatformHelper.getScreenHeight() / PlatformHelper.getGameHeight())), 0);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				for (int p = 0; p < event.getPointerCount(); p++) {
					int x = (int) event.getX(p);
					int y = (int) event.getY(p);
					int touchID = event.getPointerId(p);
					
					onMove((int) (x / ((float)PlatformHelper.getScreenWidth() / PlatformHelper.getGameWidth())), (int) (y / ((float)PlatformHelper.getScreenHeight() / PlatformHelper.getGameHeight())), touchID);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: 
			{				
				// The index of the pointer that went down is packed into the action bits, so only
				// that pointer is pressed.
				int p = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int x = (int) event.getX(p);
				int y = (int) event.getY(p);
				int touchID = p;
				
				onPress((int) (x / ((float)PlatformHelper.getScreenWidth() / PlatformHelper.getGameWidth())), (int) (y / ((float)PlatformHelper.getScreenHeight() / PlatformHelper.getGameHeight())), touchID);
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP: 
			{
				int p = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int x = (int) event.getX(p);
				int y = (int) event.getY(p);
				int touchID = p;
				
				onRelease((int) (x / ((float)PlatformHelper.getScreenWidth() / PlatformHelper.getGameWidth())), (int) (y / ((float)PlatformHelper.getScreenHeight() / PlatformHelper.getGameHeight())), touchID);
				break;
			}
			
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}


	private Bitmap loadImage(String imgName) {
		Logger.log("Loding..."+imgName);
		InputStream inputStream = null;
		Bitmap bmp = null;
		// Names get ".png" if it is absent and lose a leading slash, since asset paths are
		// relative: "/donotdelete/yes.png" opens "donotdelete/yes.png".
		if (!imgName.endsWith(".png"))
			imgName += ".png";
		
		if (imgName.startsWith("/"))
			imgName = imgName.substring(1, imgName.length());
		try {			
			inputStream = context.getAssets().open(imgName);
			bmp = BitmapFactory.decodeStream(inputStream);								
			inputStream.close();
		} catch (Exception e) {
			// A missing or unreadable asset leaves bmp null.
			e.printStackTrace();
		}

		return bmp;

	}
}
