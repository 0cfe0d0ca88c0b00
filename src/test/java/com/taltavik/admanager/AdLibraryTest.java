/*
 * Robolectric tests that launch the game against local servers on port 80 and check how AdManager
 * reads spot orders, caches interstitials from several networks, shows them and reports back, and
 * how analytics events and error reports leave the game. serve starts the report and score servers
 * once and replaces only the ad server afterwards. The @After method stops the game, waits for
 * AdManager's nested-class threads to end and resets the static SDK switches and poll delay that
 * tests change. spots builds a JSON ad configuration from spot and order text, and order turns a
 * parsed order back into that text, so assertions compare strings.
 */
package com.taltavik.admanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.flurry.android.FlurryAgent;
import com.taltavik.admanager.implementations.AdMobInterstitial;
import com.taltavik.admanager.implementations.FacebookInterstitial;
import com.taltavik.admanager.implementations.ServerSideAd;
import com.taltavik.admanager.implementations.UnityAd;
import com.taltavik.billing.InAppBilling;
import com.taltavik.platform.GameSession;
import com.taltavik.platform.Start;
import com.taltavik.screens.Assets;
import com.taltavik.screens.GameFlow;
import com.taltavik.screens.LevelScreen;
import com.taltavik.stubs.AdServer;
import com.taltavik.stubs.ReportServer;
import com.taltavik.stubs.ScoreServer;
import com.unity3d.ads.android.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/**
 * The ad, analytics and billing library as the game starts and uses it, on the stand-ins.
 */
public class AdLibraryTest extends GameSession {
	private static final String DIR = "src/test/resources/ads/";

	/** A recording receiver of the library's events; the newest AdManager receives them. */
	static class Receiver extends AdManager {
		/**
		 * volatile so the polling lambdas on the test thread see increments made on other threads.
		 */
		volatile int shown, returned;
		@Override public void onAdShown() { shown++; }
		@Override public void onReturnFromAd() { returned++; }
	}

	/** Downloads still trying their networks stop, so none of them fills the next test's cache. */
	@After
	public void exitAndResetSwitches() throws Exception {
		// pause, stop and destroy run in that order on the chained game object, which is null when
		// a test never launched.
		if (host.game != null) host.game.pause().stop().destroy();
		// Waits up to 100 polls of 100 ms, about ten seconds, while any live thread has a stack
		// frame from a nested class of AdManager; after that the test ends regardless.
		for (int i = 0; i < 100 && Thread.getAllStackTraces().values().stream().anyMatch(st -> st.length > 0 && Arrays.stream(st).anyMatch(e -> e.getClassName().startsWith(AdManager.class.getName() + "$"))); i++)
			Thread.sleep(100);
		// These switches are static, so without the reset one test's filling SDKs would also fill
		// the next test's requests.
		com.google.android.gms.ads.InterstitialAd.fillForTest = false;
		com.facebook.ads.InterstitialAd.fillForTest = com.facebook.ads.InterstitialAd.failForTest = false;
		UnityAds.fillForTest = false;
		// pollDelay goes back to 5000 because the filled-networks test lowers it to 300.
		com.taltavik.AdManager.pollDelay = 5000;
	}

	/** Serves the given ad configuration and ad (null: empty answers) on port 80 from now on. */
	private static void serve(String config, String ad) throws Exception {
		// The first call also starts the report and score servers; each later call stops only the
		// ad server and starts a new one, so the other two keep running.
		if (Start.adServer == null) {
			Start.reportServer = ReportServer.start(80);
			Start.scoreServer = ScoreServer.start(80);
		} else Start.adServer.stop();
		// Every served ad carries the bytes of ad.png as its image, whatever the JSON says.
		Start.adServer = AdServer.start(80, config, ad, Files.readAllBytes(Paths.get(DIR + "ad.png")));
	}

	private static void serveDefault() throws Exception {
		serve(read("config.json"), read("ad.json"));
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(DIR + name)));
	}

	/**
	 * Joins entries as name:timeout separated by single spaces, the form spots takes, e.g. admob:5
	 * facebook:5; an empty array gives an empty string.
	 */
	private static String order(AdEntry[] entries) {
		StringBuilder sb = new StringBuilder();
		for (AdEntry e : entries) sb.append(e.name).append(':').append(e.timeout).append(' ');
		return sb.toString().trim();
	}

	private static String order(String spot) {
		// The map's value is cast to AdEntry[], so a spot missing from adOrders makes the loop
		// above throw a NullPointerException.
		return order((AdEntry[]) AdManager.adOrders.get(spot));
	}

	/**
	 * Arguments alternate spot name and order text; spots("end", "facebook:2 admob:2") gives
	 * {"ads":[{"spot":"end","order":[{"name":"facebook","timeout":"2"},{"name":"admob","timeout":"2"}]}]},
	 * with timeouts as strings. An odd argument count or an entry without a colon throws.
	 */
	private static String spots(String... order) {
		StringBuilder sb = new StringBuilder("{\"ads\":[");
		for (int i = 0; i < order.length; i += 2) {
			sb.append(i > 0 ? "," : "").append("{\"spot\":\"").append(order[i]).append("\",\"order\":[");
			String[] entries = order[i + 1].split(" ");
			for (int j = 0; j < entries.length; j++) {
				String[] e = entries[j].split(":");
				sb.append(j > 0 ? "," : "").append("{\"name\":\"").append(e[0]).append("\",\"timeout\":\"").append(e[1]).append("\"}");
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	/** Taps the level until it is played. */
	private void untilPlaying() throws Exception {
		// Taps the screen centre every 20 frames while the level screen is up and gives up after
		// 2000 frames; 400 is the screen state the assertion calls playing.
		for (int i = 0; i < 2000 && !(screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400); i++) {
			if (i % 20 == 0 && screen() instanceof LevelScreen) tap(400, 240);
			host.step();
		}
		assertTrue("playing", screen() instanceof LevelScreen && LevelScreen.instance.screenState == 400);
	}

	@Test
	public void launchLoadsTheServersOrdersStartsTheSessionAndLeavesBillingUnset() throws Exception {
		serveDefault();
		FlurryAgent.sessions.clear();
		host.launch();
		until("config loaded", () -> AdManager.initialized, 300);
		assertEquals("admob:5 facebook:5 serverside:10", order("start"));
		assertEquals("serverside:10", order("middle"));
		// The assertion messages mark the end spot and video orders as the built-in ones rather
		// than those served.
		assertEquals("built-in", "", order("end"));
		assertEquals("built-in", "unityVideo:60", order(AdManager.videoAdOrders));
		assertEquals("", FlurryAgent.apiKey);
		assertEquals("[start]", FlurryAgent.sessions.toString());
		// billingReady is private, so it is read by reflection; getBoolean(null) works because the
		// field is static.
		Field ready = InAppBilling.class.getDeclaredField("billingReady");
		ready.setAccessible(true);
		assertFalse(ready.getBoolean(null));
		assertTrue(com.taltavik.AdManager.listeners.isEmpty());
	}

	@Test
	public void cachingMovesOnPastNoFillAndTimeoutsAndAFailedSpotCanBeAskedAgain() throws Exception {
		// start puts two 30-second entries ahead of the server-side ad, middle begins with an
		// unknown network name, and end has no server-side ad at all, so each spot tests another
		// way an entry is passed over.
		String config = spots("start", "admob:30 facebook:30 serverside:10", "middle", "nosuch:5 admob:1 serverside:5", "end", "facebook:2 admob:2");
		serve(config, read("ad.json"));
		long t0 = System.currentTimeMillis();
		host.launch();
		until("start cached", () -> AdManager.isDownloaded("start"), 1500);
		// 25 seconds is less than the 60 the two 30-second entries would take if waited out, so
		// their no-fill answers must have been taken at once.
		assertTrue("no fill is not waited out", System.currentTimeMillis() - t0 < 25000);
		ServerSideAd ad = (ServerSideAd) AdManager.downloadCache.get("start");
		assertEquals("PLAY OUR OTHER GAME", ad.text);
		assertEquals("https://games.example/other", ad.clickUrl);
		assertArrayEquals(new String[] {"http://ads.example/beacon/shown"}, ad.beacons);
		// 300 is the width of the served ad.png, so the image was downloaded and decoded.
		assertEquals(300, ad.image.getWidth());
		assertTrue(ad.openExternal);

		// the main looper stands still: AdMob never answers and is dropped after its second;
		// an action without the open-externally key is an ad all the same
		serve(config, read("ad.json").replace(",\"action\":\"1\"", ""));
		AdManager.downloadAd("middle");
		// Sleeps for up to eight seconds instead of stepping the host, so the main looper stays
		// still as the comment above needs.
		for (int i = 0; i < 80 && !AdManager.isDownloaded("middle"); i++) Thread.sleep(100);
		assertTrue(AdManager.downloadCache.get("middle") instanceof ServerSideAd);
		assertFalse(((ServerSideAd) AdManager.downloadCache.get("middle")).openExternal);

		AdManager.downloadAd("end");
		until("end tried", () -> !AdManager.isDownloading("end"), 600);
		assertFalse(AdManager.isDownloaded("end"));
		com.google.android.gms.ads.InterstitialAd.fillForTest = true;
		AdManager.downloadAd("end");
		// Right after the new request the spot counts as downloading, so a spot that failed before
		// is not barred from asking again.
		assertTrue(AdManager.isDownloading("end"));
		until("end cached", () -> AdManager.isDownloaded("end"), 600);
		assertTrue(AdManager.downloadCache.get("end") instanceof AdMobInterstitial);

		// an SDK that throws while creating its ad: on the UI thread the load task runs at once
		com.facebook.ads.InterstitialAd.failForTest = true;
		// load returns false when the SDK throws, so the failure comes back as a result rather
		// than an exception.
		assertFalse(new FacebookInterstitial().load("end"));
	}

	@Test
	public void theServerSideAdShowsAndTheGameGoesOnWhereItLeft() throws Exception {
		serveDefault();
		FlurryAgent.events.clear();
		launchToMenu();
		assertTrue(AdManager.isDownloaded("start"));
		toLevelSelect();
		// This is the block the analytics test finds to be level 1; the start spot's cached ad
		// shows before the level opens.
		tap(124, 156);
		until("ad shown", () -> host.ad != null, 100);
		Bitmap shown = host.screen();
		// The centre pixel must carry the ad image's colour, and rows 316 to 345 across x 250 to
		// 549 must hold over 100 white pixels, taken as the ad's text.
		assertEquals("image", Color.rgb(40, 160, 220), shown.getPixel(400, 240));
		int white = 0;
		for (int y = 316; y < 346; y++) for (int x = 250; x < 550; x++) if (shown.getPixel(x, y) == Color.WHITE) white++;
		assertTrue("text", white > 100);
		until("beacon", () -> Start.adServer.beacons.get() == 1, 100);

		tap(60, 450);
		until("pending state: the level", () -> host.ad == null && screen() instanceof LevelScreen, 100);
		assertTrue("No opens nothing", host.intents.isEmpty());
		untilPlaying();
		until("middle cached", () -> AdManager.isDownloaded("middle"), 300);

		// the game-over flow, as the player's last fall calls it
		LevelScreen.instance.onAdShown();
		until("ad shown", () -> host.ad != null, 100);
		tap(400, 240);
		until("ad closed", () -> host.ad == null, 100);
		// Tapping the ad centre opened its click URL as an intent, and the beacon count reaches 2,
		// one per show.
		assertEquals("https://games.example/other", host.intents.get(0).getDataString());
		until("pending action: game over", () -> LevelScreen.instance.screenState == 406, 100);
		assertEquals(50, GameFlow.pendingAction);
		assertEquals(2, Start.adServer.beacons.get());
		assertEquals("[gameOver]", FlurryAgent.events.toString());
	}

	@Test
	public void filledNetworksReportShownAndReturnAndAnAdNeverShownIsDismissed() throws Exception {
		// Each spot has one network and the ad server answers empty, so with all three fill
		// switches on each spot must be cached by its own network.
		serve(spots("start", "admob:5", "middle", "facebook:5", "end", "unity:5"), null);
		com.google.android.gms.ads.InterstitialAd.fillForTest = com.facebook.ads.InterstitialAd.fillForTest = UnityAds.fillForTest = true;
		com.taltavik.AdManager.pollDelay = 300;
		host.launch();
		// The unity_end key names the zone the end spot's Unity ad plays, checked after the loop.
		com.taltavik.AdManager.config.put("unity_end", "endZone");
		AdManager.downloadAd("middle");
		AdManager.downloadAd("end");
		until("cached", () -> AdManager.isDownloaded("start") && AdManager.isDownloaded("middle") && AdManager.isDownloaded("end"), 600);
		assertTrue(AdManager.downloadCache.get("start") instanceof AdMobInterstitial);
		assertTrue(AdManager.downloadCache.get("middle") instanceof FacebookInterstitial);
		assertTrue(AdManager.downloadCache.get("end") instanceof UnityAd);
		Receiver game = new Receiver();
		String[] spots = {"start", "middle", "end"};
		for (int i = 0; i < 3; i++) {
			AdManager.showAd(spots[i]);
			int n = i + 1;
			// n is a final copy of i + 1 because the lambda cannot capture the changing loop
			// variable.
			until(spots[i] + " closed", () -> game.returned == n, 100);
			assertEquals(spots[i], n, game.shown);
		}
		assertEquals("the configured zone plays", "endZone", UnityAds.zone);
		// Unity's shown flag is one for all its ads: the next show waits for this check
		Thread.sleep(500);
		// Sleeping 500 ms outlasts one 300 ms poll set earlier, which the comment above says the
		// next show waits for.
		AdManager.downloadAd("end");
		until("cached again", () -> AdManager.isDownloaded("end"), 300);
		UnityAds.fillForTest = false;
		// With fill off, the cached Unity ad never shows, so the library reports a return without
		// a show: returned reaches 4 while shown stays 3, and 60 more frames prove no late show
		// arrives.
		AdManager.showAd("end");
		until("dismissed", () -> game.returned == 4, 200);
		steps(60);
		assertEquals(4, game.returned);
		assertEquals(3, game.shown);
	}

	@Test
	public void analyticsEventsAndAHandledErrorReachTheirServers() throws Exception {
		// Invalid config JSON keeps the built-in orders and makes init report a handled error
		// whose values include AdManager->init->thread.
		serve("not json", null);
		Start.reportServer.reports.clear();
		FlurryAgent.events.clear();
		// A saved launchCount of 9 becomes 10 after this launch, as the rateApp event's parameters
		// show.
		saved("launchCount", "9");
		launchToMenu();
		assertEquals("the built-in order stays", "admob:60 unity:60 facebook:60 serverside:300", order("start"));
		until("error reported", () -> Start.reportServer.reports.stream().anyMatch(r -> r.containsValue("AdManager->init->thread")), 700);

		startLevel(124, 156);
		LevelScreen.instance.onAdShown();
		assertEquals("[gameOver]", FlurryAgent.events.toString());
		assertEquals("1", FlurryAgent.eventParams.get(0).get("levelID"));
		steps(90);
		// Taps the centre of the game-over menu button, found from its target point plus half the
		// button image's size.
		tap((int) Assets.gameOverMenuTarget.x + Assets.menuButtonImage.getWidth() / 2, (int) Assets.gameOverMenuTarget.y + Assets.menuButtonImage.getHeight() / 2);
		until("rate dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 200);
		// Answering with the five-star choice records rateApp with selection true.
		host.command("answer", "Rate 5 Stars");
		assertEquals("[gameOver, rateApp]", FlurryAgent.events.toString());
		Map<String, String> params = FlurryAgent.eventParams.get(1);
		assertEquals("true", params.get("selection"));
		assertEquals("10", params.get("launchCount"));
	}
}
