/*
 * Checks the platform's dialog and command plumbing. Blocking NativeBridge calls made from a
 * worker thread wait for a dialog and return its answer. Commands sent as handler messages show
 * option dialogs whose choice lands in dialogResult. The rate dialog follows the stored launch
 * count and stops after "never again", while the ad webview, the gesture detector and the wake
 * lock follow their commands and the activity's pause and resume. A queued exception must also
 * reach the report server with its title and the stack of the thread that raised it.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.PowerManager;
import android.webkit.WebView;

import com.bunnygames.bunnyskater.R;
import com.taltavik.platform2.PlatformHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PlatformCommandsTest extends GameSession {
	/**
	 * Holds the last call's result or its exception; it is reset for each call so that a stale
	 * answer can't pass.
	 */
	private final AtomicReference<Object> answer = new AtomicReference<>();

	/** Runs a blocking call the way the game's own threads make it, and keeps its result. */
	private Thread ask(java.util.concurrent.Callable<Object> call) {
		answer.set(null);
		// The call runs on its own thread because it blocks until the dialog is answered, and the
		// answer has to come from the test thread.
		Thread thread = new Thread(() -> {
			try {
				answer.set(call.call());
			} catch (Exception e) {
				answer.set(e);
			}
		});
		thread.start();
		return thread;
	}

	private void send(String command) {
		Message message = Message.obtain();
		message.obj = command;
		// The handler receives the command name as the message's obj, which is how these tests
		// trigger showOptionsDialog, setAdWebview and preventScreenSleep.
		GameMIDlet.instance.handler.sendMessage(message);
	}

	private void answered(Thread thread, String label) throws Exception {
		// Answering before the dialog is up would find no button to click, so the test waits for
		// it.
		until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30);
		host.command("answer", label);
		// The join is bounded, so a caller that is never released makes the answer check fail
		// instead of hanging the test.
		thread.join(2000);
		// One more step runs whatever the answer posted to the main looper.
		steps(1);
	}

	/** Sends the command that shows an options dialog, answers it, and gives the game's result. */
	private int optionAnswered(String command, String label) throws Exception {
		// The flag is cleared first, so the assert proves that this dialog set it.
		GameMIDlet.instance.dialogAnswered = false;
		send(command);
		steps(1);
		host.command("answer", label);
		assertTrue(GameMIDlet.instance.dialogAnswered);
		return GameMIDlet.instance.dialogResult;
	}

	@Test
	public void dialogsAnswerTheThreadsThatAskAndQueuedErrorsAreReported() throws Exception {
		host.launch();
		Exception error = new Exception("index=3");
		// The exception is queued with an empty title; the report-server check at the end of the
		// test picks it up.
		PlatformHelper.handleException("", error);
		Thread t = ask(() -> { NativeBridge.showMessageBox("Note", "Saved"); return "closed"; });
		answered(t, "Ok");
		assertEquals("closed", answer.get());
		answered(ask(() -> NativeBridge.showYesNoDialog("Exit", "Sure?")), "No");
		assertEquals(false, answer.get());
		answered(ask(() -> NativeBridge.showYesNoDialog("Exit", "Sure?")), "Yes");
		assertEquals(true, answer.get());

		t = ask(() -> NativeBridge.getUserInput("Name"));
		until("input dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30);
		host.command("text", "ABCDEFGHIJK");
		t.join(2000);
		// Eleven letters go in and eight come out.
		assertEquals("at most 8 characters", "ABCDEFGH", answer.get());
		t = ask(() -> NativeBridge.getUserInput("Name"));
		until("input dialog", () -> ShadowDialog.getLatestDialog().isShowing(), 30);
		// A single space counts as blank and yields null rather than a string.
		host.command("text", " ");
		t.join(2000);
		assertNull("a blank answer", answer.get());

		GameMIDlet midlet = GameMIDlet.instance;
		midlet.messageTitle = "Pick";
		midlet.messageBody = "one";
		midlet.positiveLabel = "Left";
		midlet.negativeLabel = "Right";
		// Right maps to 2 here and Left to 1 below.
		assertEquals(2, optionAnswered("showOptionsDialog", "Right"));
		// With an ad bitmap set, showOptionsDialog2 still maps Left to 1.
		midlet.adBitmapHolder = new GameBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		assertEquals(1, optionAnswered("showOptionsDialog2", "Left"));

		Map<String, String> sent = new HashMap<>();
		// Reports hold numbered keys exception0, title0, stacktrace0 and so on; the inner scan
		// stops at the first missing index and matches each entry by the exception's toString.
		until("error reported", () -> {
			for (Map<String, String> report : Start.reportServer.reports)
				for (int i = 0; report.containsKey("exception" + i); i++)
					if (report.get("exception" + i).equals(error.toString())) {
						sent.put("title", report.get("title" + i));
						sent.put("stacktrace", report.get("stacktrace" + i));
					}
			return !sent.isEmpty();
		}, 800);
		assertEquals("", sent.get("title"));
		// The trace names this test method, so the stack was recorded where handleException was
		// called, not on the reporting thread.
		assertTrue(sent.get("stacktrace"), sent.get("stacktrace").contains("PlatformCommandsTest.dialogsAnswer"));
	}

	@Test
	public void rateDialogShowsOnTheTenthLaunchUntilNeverAgain() throws Exception {
		// Nine stored launches become ten with this launch, the count at which the rate dialog
		// appears.
		saved("launchCount", "9");
		host.launch();
		NativeBridge.showRateAppDialog();
		steps(1);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Later closes the dialog and lets it show again on the next call.
		host.command("answer", "Later");
		assertFalse(first.isShowing());
		NativeBridge.showRateAppDialog();
		steps(1);
		host.command("answer", "Rate 5 Stars");
		steps(1);
		// Rating opens the store page for the app's package.
		assertEquals("market://details?id=com.bunnygames.bunnyskater", host.intents.get(host.intents.size() - 1).getDataString());
		NativeBridge.showRateAppDialog();
		steps(1);
		Dialog last = ShadowDialog.getLatestDialog();
		host.command("answer", "Don't show again");
		// "Don't show again" stores 9999 as the launch count, after which no rate dialog is shown.
		assertEquals("9999", PreferencesStore.loadPreference("launchCount"));
		NativeBridge.showRateAppDialog();
		steps(1);
		// The same dialog object as before means no new dialog was created.
		assertEquals("no dialog after never again", last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void adWebviewClosesBackToTheGameGesturesTurnOnAndOffAndTheWakeLockFollowsThePause() throws Exception {
		host.launch();
		GameMIDlet midlet = GameMIDlet.instance;
		midlet.adUrl = "https://games.example/ad";
		send("setAdWebview");
		steps(1);
		// The webview loads adUrl, and the game view is detached while it shows.
		assertEquals("https://games.example/ad", org.robolectric.Shadows.shadowOf((WebView) midlet.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNull("the game view gives way", midlet.gameView.getParent());
		midlet.findViewById(R.id.closeButton).performClick();
		steps(1);
		assertNotNull("the game view is shown again", midlet.gameView.getParent());
		// Close removes the webview and puts the game view back.
		assertNull(midlet.findViewById(R.id.webview));

		NativeBridge.enableGestures();
		steps(1);
		// Enabling gestures takes a step to apply, while disabling applies at once.
		assertNotNull(midlet.gameView.gestureDetector);
		NativeBridge.disableGestures();
		assertNull(midlet.gameView.gestureDetector);

		send("preventScreenSleep");
		steps(1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		host.command("pause", "");
		assertFalse("let go while paused", lock.isHeld());
		host.command("resume", "");
		assertTrue("taken again on resume", lock.isHeld());
		// A second preventScreenSleep keeps the held lock instead of creating a new one.
		send("preventScreenSleep");
		steps(1);
		assertTrue(lock.isHeld());
		assertEquals("the same lock", lock, ShadowPowerManager.getLatestWakeLock());
		host.command("pause", "");
		assertFalse(lock.isHeld());
	}
}
