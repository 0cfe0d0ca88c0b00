package com.taltavik.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.admanager.implementations.ServerSideAdActivity;
import com.taltavik.stubs.AdServer;
import com.taltavik.stubs.ReportServer;
import com.taltavik.stubs.ScoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, not a test: starts the stand-in servers, builds GameMIDlet under Robolectric,
 * plays the GL thread through the real GameRenderer one frame at a time, idles the main looper,
 * shows the activities the game starts, and follows a script (see README):
 * mvn -q test -Dtest=Start -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static AdServer adServer;
	public static ReportServer reportServer;
	public static ScoreServer scoreServer;

	/**
	 * ad is non-null only while a ServerSideAdActivity stands over the game, and step draws no
	 * game frames during that time.
	 */
	public ActivityController<GameMIDlet> game;
	public ActivityController<ServerSideAdActivity> ad;
	/**
	 * Counts the frames stepped so far; script lines name the frame to reach before their command
	 * runs.
	 */
	public int frame;
	/** The intents the game started for other apps, in order. */
	public final List<Intent> intents = new ArrayList<>();
	/**
	 * frameRequested lets the GL thread draw one frame and frameDrawn reports that it finished;
	 * drawing stays true while a requested frame is still unreported.
	 */
	private final Semaphore frameRequested = new Semaphore(0), frameDrawn = new Semaphore(0);
	private boolean drawing;

	@Test
	public void run() throws Exception {
		launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			// A line splits into at most three words, so the third keeps its spaces as the
			// arguments: "120 drag 10 20 300 20" gives frame 120, verb drag and arguments "10 20
			// 300 20".
			String[] words = line.trim().split("\\s+", 3);
			// Blank lines, single words and lines starting with # are skipped.
			if (words.length < 2 || words[0].startsWith("#")) continue;
			while (frame < Integer.parseInt(words[0])) step();
			command(words[1], words.length > 2 ? words[2] : "");
		}
	}

	public void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
			// Robolectric's fake player restarts a looping player twice at each end, so it is
			// rewound just before its end instead
			media.scheduleEventAtOffset(999, (player, shadow) -> {
				if (player.isLooping()) {
					shadow.setCurrentPosition(0);
					shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
				}
			});
			return media;
		});
		// The servers are static, so only the first launch in a JVM starts them, all on port 80,
		// and later launches and test classes share them.
		if (adServer == null) {
			adServer = AdServer.start(80, resource("config.json"), resource("ad.json"), Files.readAllBytes(Paths.get("src/test/resources/ads/ad.png")));
			reportServer = ReportServer.start(80);
			scoreServer = ScoreServer.start(80);
		}
		game = Robolectric.buildActivity(GameMIDlet.class).setup();
		Thread glThread = new Thread(() -> {
			while (game.get().gameView.renderer == null) NativeBridge.sleepMillis(10);
			GameRenderer renderer = game.get().gameView.renderer;
			renderer.onSurfaceCreated(null, null);
			// The surface gets the 800 by 480 landscape size that the configuration qualifiers
			// set.
			renderer.onSurfaceChanged(null, 800, 480);
			while (true) {
				frameRequested.acquireUninterruptibly();
				// Each frame has a 16 ms budget from its start, and the sleep after drawing pads
				// the frame to that budget.
				long vsync = System.currentTimeMillis() + 16;
				renderer.onDrawFrame(null);
				// swapping the buffers waits for the display's next refresh
				NativeBridge.sleepMillis((int) (vsync - System.currentTimeMillis()));
				frameDrawn.release();
			}
		}, "GLThread");
		glThread.setDaemon(true);
		glThread.start();
	}

	private static String resource(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/test/resources/ads/" + name)));
	}

	/**
	 * One frame: the GL thread draws it (or, while a dialog holds it, up to half a second
	 * passes), the main looper's clock moves on by a frame, and the activities the game started
	 * are shown.
	 */
	public void step() throws Exception {
		// No frame is requested while the ad is on top, or while an earlier request is still
		// unreported, for example when a dialog outlasts the half-second wait; an extra release
		// would let the thread draw two frames for one step.
		if (ad == null && !drawing) {
			drawing = true;
			frameRequested.release();
		}
		long end = System.currentTimeMillis() + 500;
		do {
			// The main looper is idled while waiting so that work the frame posts to the main
			// thread, such as showing a dialog it waits on, can run.
			shadowOf(Looper.getMainLooper()).idle();
			if (drawing && frameDrawn.tryAcquire(2, TimeUnit.MILLISECONDS)) drawing = false;
		} while (drawing && System.currentTimeMillis() < end);
		// Main-looper time then advances by one 16 ms frame, which runs delayed messages that fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		for (Intent intent; (intent = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
			// An ad activity is built and shown with the game paused, and any other intent is only
			// recorded.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ServerSideAdActivity.class.getName())) {
				game.pause();
				ad = Robolectric.buildActivity(ServerSideAdActivity.class, intent).setup();
			} else {
				System.out.println("intent: " + intent + " " + intent.getExtras());
				intents.add(intent);
			}
		}
		if (ad != null) {
			screen();
			if (ad.get().isFinishing()) {
				// A finishing ad is torn down in lifecycle order and the game resumed, after which
				// step requests frames again.
				ad.pause().stop().destroy();
				ad = null;
				game.resume();
			}
		}
		frame++;
	}

	/**
	 * What the display shows: the ad activity's views while it is on top, else the frame buffer,
	 * with the showing dialog's window over it, centred.
	 */
	public Bitmap screen() {
		Bitmap bitmap;
		if (ad == null) {
			// Returning a copy means later frames drawing into frameBuffer leave the returned
			// image unchanged.
			bitmap = game.get().gameView.frameBuffer.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
			ad.get().getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			Canvas canvas = new Canvas(bitmap);
			// A 600-wide dialog on an 800-wide screen is shifted 100 px right.
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		return bitmap;
	}

	public void command(String name, String args) throws Exception {
		// Arguments are split on whitespace; commands that take no numbers ignore them.
		String[] a = args.split("\\s+");
		switch (name) {
		case "tap": touch(MotionEvent.ACTION_DOWN, a[0], a[1]); touch(MotionEvent.ACTION_UP, a[0], a[1]); break;
		case "down": touch(MotionEvent.ACTION_DOWN, a[0], a[1]); break;
		case "move": touch(MotionEvent.ACTION_MOVE, a[0], a[1]); break;
		case "up": touch(MotionEvent.ACTION_UP, a[0], a[1]); break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
			for (int i = 1; i <= 4; i++) {
				// Four moves go to the quarter points, e.g. from 0,0 to 100,40 they visit 25,10,
				// then 50,20, 75,30 and 100,40, with integer division truncating.
				touch(MotionEvent.ACTION_MOVE, "" + (Integer.parseInt(a[0]) + (Integer.parseInt(a[2]) - Integer.parseInt(a[0])) * i / 4), "" + (Integer.parseInt(a[1]) + (Integer.parseInt(a[3]) - Integer.parseInt(a[1])) * i / 4));
			}
			touch(MotionEvent.ACTION_UP, a[2], a[3]);
			break;
		// Back goes to the ad while it is on top, and otherwise to the game.
		case "back": (ad != null ? ad.get() : game.get()).onBackPressed(); break;
		case "pause": game.pause(); break;
		case "resume": game.resume(); break;
		case "answer": click(dialogView(), args); break;
		case "text":
			View dialog = dialogView();
			// Types into the dialog's first EditText, then presses its Ok.
			find(dialog, EditText.class, null).setText(args);
			click(dialog, "Ok");
			break;
		case "save":
			new java.io.File(args).getAbsoluteFile().getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(args)) {
				screen().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default: throw new IllegalArgumentException("unknown command: " + name);
		}
		// Idling after every command lets the main-thread work it caused run before the next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long downTime, touchTime;

	/**
	 * Events of one gesture are 10 ms apart, so a drag has a speed.
	 */
	private void touch(int action, String x, String y) {
		// Each event comes at least 10 ms after the last one, or at the current clock if that is
		// later.
		touchTime = Math.max(touchTime + 10, SystemClock.uptimeMillis());
		// The down time is kept for the rest of the gesture, so move and up events carry it too.
		if (action == MotionEvent.ACTION_DOWN) downTime = touchTime;
		MotionEvent event = MotionEvent.obtain(downTime, touchTime, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		(ad != null ? ad.get().getWindow().getDecorView() : game.get().gameView).dispatchTouchEvent(event);
		event.recycle();
	}

	private static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	private static void click(View root, String label) {
		find(root, Button.class, label).performClick();
	}

	/**
	 * The first view of the type under root, with the label when one is given.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type, String label) {
		// The search is depth first in child order; a label match casts to Button, so a label is
		// only given with Button or one of its subclasses as the type.
		if (type.isInstance(root) && (label == null || label.equalsIgnoreCase(((Button) root).getText().toString()))) return (T) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, label);
				if (found != null) return found;
			}
		}
		return null;
	}
}
