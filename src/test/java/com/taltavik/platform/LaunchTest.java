package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.taltavik.core.ScreenConfig;
import com.taltavik.screens.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LaunchTest extends GameSession {
	@Test
	public void splashLoadsThenMenuShowsTheLaunchIsCountedAndTheViewFeedsTheEngine() throws Exception {
		// Four launches are stored beforehand, so one launch must leave exactly 5.
		saved("launchCount", "4");
		host.launch();
		assertEquals(SplashView.class, screen().getClass());
		launchToMenu();
		assertEquals("5", PreferencesStore.loadPreference("launchCount"));

		// an engine whose first step starts the background loop, as a level's load does, and whose
		// third step, on that loop, ends it
		GameView view = GameMIDlet.instance.gameView;
		ScreenConfig game = view.engine;
		// inside counts update calls in progress, so a value above 1 means two threads are inside
		// at once, and that latches together[0]; stepped numbers every call.
		AtomicInteger inside = new AtomicInteger(), stepped = new AtomicInteger();
		boolean[] together = { false };
		List<String> touches = new ArrayList<>();
		view.engine = new ScreenConfig() {
			@Override
			public void update() {
				together[0] |= inside.incrementAndGet() > 1;
				int step = stepped.incrementAndGet();
				// Starting the loop from inside update means the loop's first call could overlap
				// this one unless the view keeps them apart; the 20 ms sleep widens that window so
				// an overlap would be caught.
				if (step == 1) view.startBackgroundLoop();
				if (step == 3) NativeBridge.stopBackgroundLoop();
				NativeBridge.sleepMillis(20);
				inside.decrementAndGet();
			}

			@Override
			public void onPointerDown(int id, int x, int y) { touches.add("down " + id); }

			@Override
			public void onPointerUp(int id, int x, int y) { touches.add("up " + id); }

			@Override
			public void onPointerMove(int id, int x, int y) { touches.add("move " + id); }
		};
		// The loop stops at step 3, so a count above 3 shows that the view's frames kept calling
		// update after the loop ended.
		steps(5);
		assertTrue(stepped.get() > 3);
		assertFalse("stepped on two threads at once", together[0]);
		// three fingers down, the first two lift, the last moves and lifts
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1);
		touch(MotionEvent.ACTION_POINTER_DOWN, 2, 0, 1, 2);
		// Index 0 among ids 0, 1, 2 lifts pointer 0, so the engine hears "up 0".
		touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 2);
		// With pointer 0 gone, index 0 among ids 1, 2 is pointer 1, so the engine hears "up 1":
		// events are reported by id, not by index.
		touch(MotionEvent.ACTION_POINTER_UP, 0, 1, 2);
		touch(MotionEvent.ACTION_MOVE, 0, 2);
		touch(MotionEvent.ACTION_UP, 0, 2);
		view.engine = ScreenConfig.input = game;
		assertEquals(List.of("down 0", "down 1", "down 2", "up 0", "up 1", "move 2", "up 2"), touches);
	}

	/** A touch event with the pointers of the given ids; index picks the one that goes down or up. */
	private static void touch(int action, int index, int... ids) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers are spread by id, e.g. id 2 sits at x 300, y 200.
			coords[i].x = 100 + 100 * ids[i];
			coords[i].y = 200;
		}
		// OR-ing the index shifted by ACTION_POINTER_INDEX_SHIFT puts the pointer index in the
		// action's upper bits, as Android encodes POINTER_DOWN and POINTER_UP; both times are 0
		// and both precisions are 1.
		MotionEvent event = MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		GameMIDlet.instance.gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Loads on a thread of its own, so a loader that never ends fails the test instead of hanging it. */
	private static Object loaded(java.util.concurrent.Callable<Object> load) throws Exception {
		// The result starts non-null, and a thrown exception is returned as the result, so a
		// timeout or a throw fails assertNull just as a loaded value would.
		Object[] result = { "not ended" };
		Thread thread = new Thread(() -> { try { result[0] = load.call(); } catch (Exception e) { result[0] = e; } });
		thread.setDaemon(true);
		thread.start();
		// The wait lasts at most five seconds; because the thread is a daemon, a hung loader is
		// left behind without keeping the JVM alive.
		thread.join(5000);
		assertFalse("the load ends", thread.isAlive());
		return result[0];
	}

	@Test
	public void assetsThatEndEarlyLoadAsNull() throws Exception {
		// The activity is only built, not set up, before the loads run.
		Robolectric.buildActivity(GameMIDlet.class);
		assertNull("a map one row taller than its file", loaded(() -> AssetLoader.loadShortGrid("/Maps/newlevel1.dat", 400, 21)));
		assertNull("values without the closing entry", loaded(() -> AssetLoader.loadBytes("/Fonts/font_gameplay.txt")));
	}

	@Test
	public void regionImagesDrawAtTheirPositionInTheirSize() {
		Bitmap atlas = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		atlas.eraseColor(Color.RED);
		GameBitmap.atlases[0] = new GameBitmap(atlas);
		GameBitmap image = new GameBitmap();
		image.isRegion = true;
		// The region spans 20 by 10 pixels, so drawn at (50,60) it covers x 50..69 and y 60..69
		// and leaves (70,70) transparent; drawAt at (5,80) covers x 5..24 and y 80..89.
		image.region = new Rect(10, 10, 30, 20);
		Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		GameBitmap.draw(new Canvas(screen), image, 50, 60);
		GameBitmap.drawAt(new Canvas(screen), image, 5f, 80f);
		// The shared atlas slot is cleared once drawing is done so that later tests don't see this
		// bitmap.
		GameBitmap.atlases[0] = null;
		assertEquals(Color.RED, screen.getPixel(50, 60));
		assertEquals(Color.RED, screen.getPixel(69, 69));
		assertEquals(0, screen.getPixel(70, 70));
		assertEquals(Color.RED, screen.getPixel(5, 80));
		assertEquals(Color.RED, screen.getPixel(24, 89));
		assertEquals(0, screen.getPixel(25, 90));
	}
}
