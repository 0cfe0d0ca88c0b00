/*
 * Hosts the game as a fullscreen landscape Activity. onCreate sets up ads, analytics and the user
 * agent, measures the screen, creates the UI-thread handler and then builds and starts a GameView
 * as the content view. Callers first fill the message fields (title, body, labels, prompt, ad
 * bitmap or URL) and then post a String message to the handler, which shows the matching dialog or
 * swaps the content view. Dialog buttons write their answer into public result fields and raise a
 * flag for the caller to poll. Lifecycle callbacks pass pause, resume, destroy and back events on
 * to the game view, the engine and AdManager, and release or re-take the wake lock.
 */
package com.taltavik.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bunnygames.bunnyskater.R;
import com.taltavik.AdManager;
import com.taltavik.analytics.AnalyticsManager;
import com.taltavik.platform2.KeyValueDictionary;

import java.util.Random;

@SuppressLint("NewApi")
public class GameMIDlet extends Activity implements SensorEventListener {

	public static boolean soundEnabled = false;
	public static boolean debugMode = false;	
	public static boolean fullscreen = false;
	public static boolean rateDialogShown = false;	
	public static boolean waitScreenPaused = false;

	public int screenWidth, screenHeight;	
	
	/**
	 * Returns a fixed 800 whatever the real screen is; the measured pixel size is kept in
	 * screenWidth and screenHeight.
	 */
	public int getDesignWidth(){		
		return 800;		
	}
	
	public int getDesignHeight(){		
		return 480;		
	}

	/**
	 * Set in the constructor, so it points at the newest activity; the handler's close-button
	 * listener reaches the handler and game view through it.
	 */
	public static GameMIDlet instance;
	public GameView gameView;
	public Handler handler;

	/**
	 * Read by the handler when it builds a dialog, so they must be set before the matching message
	 * is posted.
	 */
	String messageTitle, messageBody, positiveLabel, negativeLabel, inputPrompt;
	public boolean yesNoResult = false;	
	/**
	 * Set to 1 by the positive button and 2 by the negative button of either options dialog.
	 */
	public int dialogResult = 1;
	public boolean ratingShown = false;

	boolean invertSensor = false;

	public boolean showFps = false;
	Display display;
	
	public String userAgent = "";
	
	public boolean touchEnabled=false;

	/**
	 * Runs before onCreate, so instance is already set and the dialog flags already start false by
	 * the time the handler can be used.
	 */
	public GameMIDlet() {
		instance = this;
		new PreferencesStore(); // initialize preferences
		random = new Random();		
		
		inputReady = false;
		dialogAnswered = false;
		dialogDismissed = false;
		messageBoxClosed = false;
	}

	public boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
			
		// full screen mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();

		// Keys pair an ad network with a placement (start, middle, end); only the "start"
		// placement is downloaded right away.
		KeyValueDictionary settings = new KeyValueDictionary();

		settings.put("admob_start", "YOUR_ADMOB_AD_UNIT_ID");
		settings.put("admob_middle", "YOUR_ADMOB_AD_UNIT_ID");
		settings.put("admob_end", "YOUR_ADMOB_AD_UNIT_ID");

		settings.put("facebook_start", "");
		settings.put("facebook_middle", "");
		settings.put("facebook_end", "");

		settings.put("flurry_key", "");

		settings.put("unity_key", "");
		settings.put("unity_start", "start");
		settings.put("unity_middle", "middle");
		settings.put("unity_end", "end");

		// initialise ad manager
		AdManager.init(this, settings);
		// This calls the AdManager in com.taltavik.admanager, not the imported
		// com.taltavik.AdManager that was just initialised.
		com.taltavik.admanager.AdManager.downloadAd("start");
	
		// session begins now
		AnalyticsManager.startSession();
		
		// user agent
		userAgent = new WebView(this).getSettings().getUserAgentString();
		
		
		// An existing game view is brought back to the foreground and attached again; otherwise
		// the screen is measured and a new handler and view are made.
		if (gameView != null) {			
			gameView.enterForeground();
			setContentView(gameView);

		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			System.out.println("w:" + screenWidth);
			System.out.println("h:" + screenHeight);

			// The handler is made on the UI thread, so dialogs and view swaps run there whatever
			// thread posts. msg.obj must be a non-null String, and unknown strings are ignored.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					String message = (String) msg.obj;
					
					if (message.equals("enableGestures"))
						enableGestures();
					else if (message.equals("preventScreenSleep"))
						acquireWakeLock();
					else if (message.equals("showMessageBox"))
						showMessageBox(messageTitle, messageBody);
					else if (message.equals("showYesNoDialog"))
						showYesNoDialog(messageTitle, messageBody);
					else if (message.equals("showOptionsDialog"))
						showOptionsDialog(messageTitle, messageBody, positiveLabel, negativeLabel);
					else if (message.equals("showOptionsDialog2"))
						showImageOptionsDialog(messageTitle, adBitmapHolder, messageBody, positiveLabel, negativeLabel);
					else if (message.equals("getUserInput"))
						getUserInput(inputPrompt);
					else if (message.equals("showRateAppDialog"))
						showRateAppDialog();
					else if (message.equals("setAdWebview")) {	
						
						// Replaces the game with the ad layout; its close button posts
						// "setGameCanvas" back through this handler, and any exception here puts
						// the game view back at once.
						try{
						setContentView(R.layout.adview);	
						
						Button closeButton = (Button)instance.findViewById(R.id.closeButton);
						closeButton.setOnClickListener(new View.OnClickListener(){

							public void onClick(View arg0) {
								Message m = Message.obtain();
								m.obj = new String("setGameCanvas");
								instance.handler.sendMessage(m);
							}							
						});
						
						((WebView)instance.findViewById(R.id.webview)).loadUrl(adUrl);					
								
						}catch(Exception ex){
							 setContentView(gameView);
						 }
					}
					else if (message.equals("setGameCanvas")) {				
						 setContentView(instance.gameView);
					 }
				}
			};

			// The handler already exists when the view is built and started.
			gameView = new GameView(instance);
			gameView.startGame();
			setContentView(gameView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Lets the screen sleep while paused; onResume takes the lock again only if one was
		// created before, that is after "preventScreenSleep".
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		try {
			if (gameView != null){
				
				// game loop
				if(gameView.rendererReady)
				gameView.onPause();
				gameView.enterBackground();				
			}

			AdManager.onPause(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (wakeLock != null) acquireWakeLock();
		try {
			if (gameView != null){				
				// game loop
				if(gameView.rendererReady)
				gameView.onResume();				
				gameView.enterForeground();
			}

			AdManager.onResume(null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.print("destroyed :(");

		AdManager.onDestroy(null);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back does not close the activity by itself; the
		// engine and AdManager decide what it does.
		if (gameView.engine != null)
			gameView.engine.onBackKeyPressed();		
		AdManager.onBackPressed(null);
	}

	/**
	 * Ends the analytics session, marks the view inactive, blocks the calling thread for 50 ms and
	 * then finishes the activity.
	 */
	public void exitGame() {
		
		// analytics
		AnalyticsManager.endSession();
		
		// deactivate gameview
		gameView.isActive = false;
		
		// wait
		NativeBridge.sleepMillis(50);
		
		// close the activity
		finish();
	}

	/**
	 * Passes raw axis values plus the sensor's range bounds; it needs both gameView and its engine
	 * to be set.
	 */
	public void forwardSensor(double x, double y, double z, double minSensorValue, double maxSensorValue) {
		gameView.engine.accelerometerChanged(x, y, z, minSensorValue, maxSensorValue);
	}

	/**
	 * Created lazily by acquireWakeLock and reused after that, so there is at most one lock.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * The one lock is let go while the activity is paused and taken again when it resumes.
	 */
	public void acquireWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on but lets it dim.
		if (wakeLock == null) wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TaltaVik Game");
		if (!wakeLock.isHeld()) wakeLock.acquire();
	}


	// 5 stars dialog
	public void showRateAppDialog() {

		// Throws NumberFormatException if launchCount is missing or not a number. The dialog only
		// appears when the count is exactly 10 or 15.
		int launchCount = Integer.parseInt(PreferencesStore.loadPreference("launchCount"));
		if (launchCount == 10 || launchCount == 15) {
			Log.print("show");
			final String title = getAppName();
			// Not cancelable, so it can only be closed by one of its three buttons. Each button
			// logs "rateApp" with selection true, false or "never" and the stored launchCount.
			final Dialog dialog = new Dialog(this);
			dialog.setTitle("Enjoying " + title + "?");

			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(this);
			tv.setText("Please rate this game 5 stars at Google Play, so that we can make more free games for you.");
			tv.setWidth(240);
			tv.setPadding(10, 0, 10, 10);
			ll.addView(tv);

			Button b1 = new Button(this);
			b1.setText("Rate 5 Stars");
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyValueDictionary params = new KeyValueDictionary();
					params.put("selection", true);
					params.put("launchCount", PreferencesStore.loadPreference("launchCount"));
					AnalyticsManager.logEvent("rateApp", params, false);
					// The market: URI opens the store listing for this app's own package name.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
					dialog.dismiss();
				}
			});
			ll.addView(b1);

			Button b2 = new Button(this);
			b2.setText("Later");
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyValueDictionary params = new KeyValueDictionary();
					params.put("selection", false);
					params.put("launchCount", PreferencesStore.loadPreference("launchCount"));
					AnalyticsManager.logEvent("rateApp", params, false);
					dialog.dismiss();
				}
			});
			ll.addView(b2);

			Button b3 = new Button(this);
			b3.setText("Don't show again");
			b3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyValueDictionary params = new KeyValueDictionary();
					params.put("selection", "never");
					params.put("launchCount", PreferencesStore.loadPreference("launchCount"));
					AnalyticsManager.logEvent("rateApp", params, false);
					// Storing 9999 means the count can never again equal 10 or 15, so the dialog
					// stays hidden.
					PreferencesStore.savePreference("launchCount", "9999");
					dialog.dismiss();
				}
			});
			ll.addView(b3);

			dialog.setContentView(ll);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Shows "title : message". Yes sets yesNoResult true and No sets it false, and both set
	 * dialogDismissed; this method never clears that flag.
	 */
	public void showYesNoDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title + " : " + message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					yesNoResult = true;
					dialogDismissed = true;
					dialog.dismiss();
					break;
				}
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_NEGATIVE:
					yesNoResult = false;
					dialog.dismiss();
					dialogDismissed = true;
					break;
				}
			}
		}).setCancelable(false).show();
	}

	/**
	 * oopt labels the positive button (result 1) and topt the negative one (result 2);
	 * dialogAnswered is set but never cleared here.
	 */
	public void showOptionsDialog(String title, String message, String oopt, String topt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title + " : " + message).setPositiveButton(oopt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					dialogResult = 1;
					dialogAnswered = true;
					dialog.dismiss();
					break;
				}
			}
		}).setNegativeButton(topt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialogResult = 2;
					dialog.dismiss();
					dialogAnswered = true;
					break;
				}
			}
		}).setCancelable(false).show();
	}

	/**
	 * Must be set before "showOptionsDialog2" is posted; its bitmap field is read with no null
	 * check.
	 */
	GameBitmap adBitmapHolder;
	
	/**
	 * Loaded into the ad layout's WebView when "setAdWebview" is handled.
	 */
	public String adUrl;
	/**
	 * Works like showOptionsDialog but with the ad bitmap shown in an ImageView as the dialog's
	 * custom view.
	 */
	public void showImageOptionsDialog(String title, GameBitmap adBitmap, String message, final String oopt, String topt) {
		
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(adBitmap.bitmap);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title + " : " + message).setPositiveButton(oopt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					dialogResult = 1;
					dialogAnswered = true;
					dialog.dismiss();
					break;
				}
			}
		}).setNegativeButton(topt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialogResult = 2;
					dialog.dismiss();
					dialogAnswered = true;
					break;
				}
			}
		}).
			setCancelable(false).setView(imageView).show();
	}
	

	/**
	 * messageBoxClosed becomes true only when Ok is pressed.
	 */
	public void showMessageBox(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title + " : " + message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					messageBoxClosed = true;
					dialog.dismiss();
					break;
				}
			}
		}).setCancelable(false).show();
	}

	/**
	 * Opens an ACTION_SEND chooser with one recipient and the app name in the subject line.
	 */
	public void sendFeedbackEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName() + " Android Feedback");
		startActivity(i);
	}

	protected String userInput;

	/**
	 * Clears inputReady before showing the prompt. The only button is Ok and the dialog can't be
	 * cancelled, so inputReady becomes true only once userInput holds the text, at most 8
	 * characters.
	 */
	public void getUserInput(String title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("");
		alert.setMessage(title);

		final EditText input = new EditText(this);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) }); // enforce length limit
		alert.setView(input);
		alert.setCancelable(false);
		inputReady = false;

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				userInput = input.getText().toString();
				inputReady = true;
			}
		});

		alert.show();
	}

	/**
	 * Uses gameView as the gesture listener; disableGestures sets the detector back to null.
	 */
	public void enableGestures() {		
		gameView.gestureDetector = new GestureDetector(gameView);
	}

	public void disableGestures() {
		gameView.gestureDetector = null;
	}

	/**
	 * Polling flags raised by dialog buttons: inputReady, dialogAnswered, dialogDismissed and
	 * messageBoxClosed.
	 */
	public boolean inputReady, dialogAnswered, dialogDismissed, messageBoxClosed;
	public Random random;

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * With invertSensor on, the axes are rotated: readings (1, 2, 9.8) are sent as (2, -1, 9.8).
	 * The bounds are ± the accelerometer's maximum range.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (invertSensor) {
			forwardSensor(event.values[1], -event.values[0], event.values[2], -accelerometer.getMaximumRange(), accelerometer.getMaximumRange());
		} else
			forwardSensor(event.values[0], event.values[1], event.values[2], -accelerometer.getMaximumRange(), accelerometer.getMaximumRange());
	}

	Sensor accelerometer;

	public String getAppName() {
		// Resolves the application label through its string resource ID.
		return getString(getApplicationInfo().labelRes);
	}

	/**
	 * Returns -1 if the package lookup throws.
	 */
	public int getVersionCode() {
		int versionCode = -1;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception ex) {

		}
		return versionCode;
	}

}
