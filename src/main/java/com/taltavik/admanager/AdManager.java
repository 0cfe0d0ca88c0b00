/*
 * Keeps an ordered list of ad providers for each spot and a cache of loaded ads. init builds the
 * default orders and registers the provider classes, then a background thread fetches the server
 * config and sets initialized. downloadAd marks the spot as busy and works on its own thread: it
 * waits for init, then tries each provider in order with a timeout and stores the first ad that
 * loads. showAd goes ahead only when an Ad is cached; it shows the ad on the main thread, removes
 * it from the cache and checks at once whether it was shown. Events go to the last constructed
 * subclass.
 */
package com.taltavik.admanager;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.admanager.implementations.AdMobInterstitial;
import com.taltavik.admanager.implementations.FacebookInterstitial;
import com.taltavik.admanager.implementations.ServerSideAd;
import com.taltavik.admanager.implementations.UnityAd;
import com.taltavik.admanager.implementations.UnityVideoAdapter;
import com.taltavik.platform2.KeyValueDictionary;
import com.taltavik.platform2.Logger;
import com.taltavik.platform2.PlatformHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdManager {

    /**
     * Receives the return and shown events; null until a subclass is constructed.
     */
    private static AdManager instance;

    /**
     * The config thread sets this to true whether loading succeeds or fails, so waiting downloads
     * always go ahead; volatile so polling threads see the change.
     */
    static volatile boolean initialized;

    /**
     * Per spot: absent means nothing cached, an empty String means a download is running, and an
     * Ad means an ad ready to show.
     */
    static KeyValueDictionary downloadCache;
    /**
     * Maps a spot name to its AdEntry[] provider order; defaults are set first, and the server
     * config replaces the entries for the spots it lists.
     */
    static KeyValueDictionary adOrders;

    /**
     * Order used for the spot named video, in any letter case, instead of adOrders.
     */
    static AdEntry[] videoAdOrders;
    /**
     * Maps a provider name to the Ad class that downloadByName instantiates for it.
     */
    private static KeyValueDictionary adClasses;

    /**
     * Called through notifyReturnFromAd, also when showing fails or times out.
     */
    public abstract void onReturnFromAd();

    public abstract void onAdShown();

    public AdManager() {
        // Registers this subclass as the event receiver; a later construction replaces it.
        instance = this;
    }

    //INITIALIZATION
    public static void init() {

        try {
            // Order matters: the caches must exist before the default orders and class map are
            // filled, and all of it is in place before the config thread starts.
            initCaches();
            initAdOrders();
            initAdSdks();
            registerAdClasses();

            // The config is fetched off the calling thread; downloads started in the meantime wait
            // on initialized.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        loadAdConfig();
                        initialized = true;
                    } catch (Exception e) {
                        // Marks init as done even on failure so downloads stop waiting; they use
                        // the built-in orders, plus any spots loadAdConfig stored before it
                        // failed.
                        initialized = true;
                        Logger.logException("AdManager->init->thread", e);
                        PlatformHelper.handleException("AdManager->init->thread", e);
                    }
                }
            };
            t.start();

        } catch (Exception e) {
            Logger.logException("AdManager->init", e);
            PlatformHelper.handleException("AdManager->init", e);
        }
    }

    //AD CACHING
    public static void downloadAd(String spot) {
        // A spot that already holds an Ad or the in-progress marker is skipped, so a repeated call
        // doesn't start another download.
        if (isDownloaded(spot)) {
            Logger.log("Ad at spot " + spot + " is already downloaded, returning...");
            return;
        }

        if (isDownloading(spot)) {
            Logger.log("Ad at spot " + spot + " is already downloading, returning...");
            return;
        }

        try {
            //an empty string marks the spot as downloading
            downloadCache.put(spot, "");

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {

                        if (!initialized)
                            Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                        //if ad manager is not initialized, wait
                        while (!initialized) {
                            // Polls until the config thread sets initialized, so the server's
                            // orders are used when they arrive.
                            PlatformHelper.sleep(1000);
                        }

                        Logger.log("Admanager:" + spot + ": (starting download)");
                        //load ad
                        Ad ad = null;

                        // Example: video or Video takes videoAdOrders, and start takes the start
                        // order; a spot with no entry gives null, and reading its length in
                        // downloadFromOrder throws, which lands in the catch below.
                        if (spot.equalsIgnoreCase("video"))
                            ad = downloadFromOrder(spot, videoAdOrders);
                        else
                            ad = downloadFromOrder(spot, (AdEntry[]) adOrders.get(spot));

                        // On success the Ad replaces the empty-string marker; on failure the
                        // marker is removed so a later call can retry. The empty end order fails
                        // at once.
                        if (ad != null) {
                            downloadCache.put(spot, ad);
                        } else {
                            downloadCache.remove(spot);
                            Logger.log("Admanager:" + spot + ": (download failed!!!)");
                        }
                    } catch (Exception e) {
                        // Clears the marker so the spot isn't left looking busy.
                        if (downloadCache.get(spot) != null)
                            downloadCache.remove(spot);
                        Logger.logException("AdManager->downloadAd->thread:" + spot, e);
                        PlatformHelper.handleException("AdManager->downloadAd->thread:" + spot, e);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            if (downloadCache.get(spot) != null)
                downloadCache.remove(spot);
            Logger.logException("AdManager->downloadAd:" + spot, e);
            PlatformHelper.handleException("AdManager->downloadAd" + spot, e);
        }
    }

    //AD SHOWING
    public static void showAd(String spot) {
        try {
            // Returns silently, without notifyReturnFromAd, when the spot is empty or still
            // downloading.
            if (downloadCache.get(spot) instanceof String || downloadCache.get(spot) == null) {
                return;
            } else {
                showAdOnUiThread(spot);
            }
        } catch (Exception e) {
            // Reports a return so the caller isn't left waiting for an ad that never opened.
            notifyReturnFromAd();
            Logger.logException("AdManager->showAd->thread:" + spot, e);
            PlatformHelper.handleException("AdManager->showAd->thread:" + spot, e);
        }
    }

    /**
     * True exactly while downloadAd's empty-string marker sits in the cache.
     */
    public static boolean isDownloading(String spot) {
        return downloadCache.get(spot) != null && downloadCache.get(spot) instanceof String;
    }

    public static boolean isDownloaded(String spot) {
        return downloadCache.get(spot) != null && downloadCache.get(spot) instanceof Ad;
    }

    public static void notifyReturnFromAd() {
        if (instance != null) {
            Logger.log("onReturnFromAdEvent");
            instance.onReturnFromAd();
        } else
            Logger.log("Admanager Instance not created!!! AdManager events will not be received");
    }

    public static void notifyAdShown() {
        if (instance != null) {
            Logger.log("onAdShownEvent");
            instance.onAdShown();
        } else
            Logger.log("Admanager Instance not created!!! AdManager events will not be received");
    }

    //INTERNAL INITIALIZATION AND HELPER METHODS
    //INITIALIZE CACHE
    private static void initCaches() {
        // Resets state, so calling init again starts from empty caches and a fresh wait for the
        // config.
        initialized = false;
        downloadCache = new KeyValueDictionary();
        adOrders = new KeyValueDictionary();
        adClasses = new KeyValueDictionary();
    }

    //INITIALIZE AD ORDERS
    private static void initAdOrders() {

        // Built-in fallbacks, tried in order until one loads. Example for start: admob, unity and
        // facebook each get 60 polls, and serverside gets 300.
        adOrders.put("start", new AdEntry[]{
                new AdEntry("admob",60),
                new AdEntry("unity",60),
                new AdEntry("facebook", 60),
                new AdEntry("serverside", 300)
        });

        adOrders.put("middle", new AdEntry[]{
                new AdEntry("serverside",60),
                new AdEntry("unity",60),
                new AdEntry("facebook", 60),
                new AdEntry("admob", 300)
        });

        // No providers, so downloads for end fail at once unless the config supplies an order.
        adOrders.put("end", new AdEntry[]{
        });

        videoAdOrders = new AdEntry[]{
                new AdEntry("unityVideo", 60)
        };
    }

    private static void initAdSdks() {
        AdMobInterstitial.initSdk();
        ServerSideAd.initSdk();
        FacebookInterstitial.initSdk();
        UnityAd.initSdk();
        UnityVideoAdapter.initSdk();
    }

    private static void registerAdClasses() {
        // These keys must match the names used in ad orders; an unknown name is logged and counts
        // as a failed provider.
        adClasses.put("admob", com.taltavik.admanager.implementations.AdMobInterstitial.class);
        adClasses.put("serverside", com.taltavik.admanager.implementations.ServerSideAd.class);
        adClasses.put("facebook", com.taltavik.admanager.implementations.FacebookInterstitial.class);
        adClasses.put("unity", com.taltavik.admanager.implementations.UnityAd.class);
        adClasses.put("unityVideo", com.taltavik.admanager.implementations.UnityVideoAdapter.class);
    }

    private static void showAdOnUiThread(final String spot) {
        // Ads are shown on the main thread; from any other thread the call is posted through the
        // activity's runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAdNow(spot);
        } else
            ((Activity) com.taltavik.AdManager.activity).runOnUiThread(new Runnable() {
                public void run() {
                    showAdNow(spot);
                }
            });
    }

    static void showAdNow(final String spot) {
        try {
            // The cast relies on showAd having ruled out the empty-string marker; if it throws,
            // the catch reports a return.
            final Ad ad = (Ad) downloadCache.get(spot);
            if (ad != null) {
                Logger.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                // Removed before showing, so the same ad can't be shown twice and the spot can be
                // downloaded again.
                downloadCache.remove(spot);
                ad.show();

                // This check runs as soon as the thread starts, right after show returns; an ad
                // not yet reported as shown is dismissed and treated as a return.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (ad != null && !ad.isShown()) {
                                Logger.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.dismiss();
                                AdManager.notifyReturnFromAd();
                            }
                        } catch (Exception e) {
                            Logger.logException("AdManager->ad.isShown:" + spot, e);
                            PlatformHelper.handleException("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                };

                t.start();
            } else {
                // Nothing cached, for example because an earlier call already took the ad, so a
                // return is reported at once.
                AdManager.notifyReturnFromAd();
            }
        } catch (Exception e) {
            notifyReturnFromAd();
            Logger.logException("AdManager->showAd:" + spot, e);
            PlatformHelper.handleException("AdManager->showAd:" + spot, e);
        }
    }

    private static void loadAdConfig() throws Exception {
        // Expects JSON with an ads array of {spot, order:[{name, timeout}]}, where timeout is a
        // string parsed as an int; any missing key or parse error aborts the rest of the method.
        String result = PlatformHelper.sendRequest("", PlatformHelper.toQueryString(PlatformHelper.buildSessionParams()));
        JSONObject obj = new JSONObject(result);
        JSONArray adsArray = obj.getJSONArray("ads");

        for (int i = 0; i < adsArray.length(); i++) {
            JSONObject ad = adsArray.getJSONObject(i);
            String spot = ad.getString("spot");
            JSONArray orderArray = ad.getJSONArray("order");
            AdEntry[] adOrder = new AdEntry[orderArray.length()];

            for (int j = 0; j < adOrder.length; j++) {
                String adName = orderArray.getJSONObject(j).getString("name");
                int timeout = Integer.parseInt(orderArray.getJSONObject(j).getString("timeout"));
                adOrder[j] = new AdEntry(adName, timeout);
            }

            // Replaces the default order for this spot; spots absent from the response keep their
            // defaults, and spots already applied stay if a later one fails.
            adOrders.put(spot, adOrder);
        }

        // The video order is replaced only when the response has videoAds; otherwise the
        // unityVideo default stays.
        if (obj.has("videoAds")) {
            JSONArray videoArray = obj.getJSONArray("videoAds");
            videoAdOrders = new AdEntry[videoArray.length()];
            for (int j = 0; j < videoArray.length(); j++) {
                String adName = videoArray.getJSONObject(j).getString("name");
                int timeout = Integer.parseInt(videoArray.getJSONObject(j).getString("timeout"));
                videoAdOrders[j] = new AdEntry(adName, timeout);
            }
        }
    }

    /**
     * Tries the entries in turn and returns the first ad that loads, or null when all of them fail
     * or the app has exited.
     */
    private static Ad downloadFromOrder(String spot, AdEntry[] adOrder) {
        for (int i = 0; i < adOrder.length; i++) {
            Ad ad = downloadWithTimeout(spot, adOrder[i]);
            if (ad != null)
                return ad;
            else {
                if (com.taltavik.AdManager.appExited) {
                    Logger.log("App exited. Cancelling ad download for:" + spot);
                    break;
                }
            }
        }
        return null;
    }

    private static Ad downloadWithTimeout(final String spot, final AdEntry entry) {

        final AdLoadResult result = new AdLoadResult();

        Thread t = new Thread() {
            @Override
            public void run() {
                result.ad = downloadByName(spot, entry, result);
                result.finished = true;
            }
        };

        t.start();

        // Checks finished after each sleep(1000), up to entry.timeout times. Example: timeout 60
        // allows at most 60 steps; timeout 0 allows none, so the result is null unless the load
        // already finished.
        for (int i = 0; i < entry.timeout; i++) {
            PlatformHelper.sleep(1000);
            if (result.finished || com.taltavik.AdManager.appExited)
                break;
        }

        // finished is volatile and written after ad, so reading it as true also makes ad visible
        // here.
        if (result.finished) {
            return result.ad;
        } else {
            Logger.log("Time out:" + entry.name + ":" + spot);
            // On timeout the load thread keeps running; the ad that downloadByName placed in
            // result.ad is dismissed, and returning null moves on to the next provider.
            if (result.ad != null)
                result.ad.dismiss();
            return null;
        }
    }

    static Ad downloadByName(String spot, AdEntry entry, AdLoadResult result) {
        // Needs a registered class with a no-argument constructor that newInstance can reach.
        Class cl = (Class) adClasses.get(entry.name);

        if (cl == null) {
            Logger.log("Ad implementation class not found for: " + entry.name);
            return null;
        } else {
            try {
                Ad ad = (Ad) cl.newInstance();
                // Published before load so that a caller that times out can dismiss the ad while
                // load is still running.
                result.ad = ad;

                Logger.log("Caching " + entry.name + " ad with spot = " + spot);

                boolean loaded = ad.load(spot);
                if (loaded) {
                    Logger.log("Ad loaded : " + entry.name + " : " + spot);
                    return ad;
                } else {
                    Logger.log("Ad caching failed for:" + entry.name);
                    return null;
                }
            } catch (Exception e) {
                // An exception from creating or loading the ad counts as a failed provider, and
                // the rest of the order is still tried.
                Logger.log("Ad caching failed with exception for:" + entry.name);
                Logger.logException("adManager->downloadbyName", e);
                return null;
            }
        }
    }

}
