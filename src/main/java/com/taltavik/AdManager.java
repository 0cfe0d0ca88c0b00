/*
 * Static hub of the ad, analytics and billing library. init stores the activity and one settings
 * dictionary that every part reads, so it must run before the parts start and before any request
 * to the ad server. After init, the activity's callbacks come through onPause, onResume and
 * onDestroy. Each of these walks activeAds first and then listeners. Both lists are copy-on-write,
 * so a listener may add or remove itself during a walk without a ConcurrentModificationException;
 * the walk sees the list as it was when it began.
 */
package com.taltavik;

import android.app.Activity;

import com.taltavik.analytics.AnalyticsManager;
import com.taltavik.billing.InAppBilling;
import com.taltavik.platform2.KeyValueDictionary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the activity and the settings of the ad, analytics and billing library, starts its parts
 * and hands the activity's lifecycle on to the registered listeners.
 */
public class AdManager {

    /** The key of the ad server's address in the settings, filled with the default when absent. */
    public static final String AD_SERVER_KEY = "adserver_url";
    public static final String AD_SERVER_DEFAULT = "http://ads.example/ads/adserver.php";

    /**
     * Kept as Object even though init always stores an Activity.
     */
    public static Object activity;
    /** One dictionary under two names. */
    public static KeyValueDictionary config, settings;

    /** Loaded ads that follow the activity's lifecycle. */
    public static final List<LifecycleListener> activeAds = new CopyOnWriteArrayList<LifecycleListener>();
    /**
     * Parts that want the activity's pause and destroy; they are told after the ads.
     */
    public static final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

    /** How long, in ms, a shown ad has to report itself shown before it is dismissed. */
    public static int pollDelay = 5000;
    /** Set when the activity is destroyed; pending ad downloads stop trying further networks. */
    public static volatile boolean appExited;

    /**
     * Clearing both lists and appExited means a second init, for example for a new activity,
     * starts with no ads or listeners left over from the earlier one.
     */
    public static void init(Activity activity, KeyValueDictionary settings) {
        AdManager.activity = activity;
        AdManager.config = AdManager.settings = settings;
        // An existing value is kept; only a missing key gets the default.
        if (settings.get(AD_SERVER_KEY) == null)
            settings.put(AD_SERVER_KEY, AD_SERVER_DEFAULT);
        appExited = false;
        activeAds.clear();
        listeners.clear();

        // Written fully qualified because that class has the same simple name as this one. The
        // parts start only after the settings are stored, so they can read them.
        com.taltavik.admanager.AdManager.init();
        AnalyticsManager.init();
        InAppBilling.init();
    }

    public static void onPause(Object e) {
        for (LifecycleListener l : activeAds) l.onPause(e);
        for (ActivityListener l : listeners) l.onPause(e);
    }

    /**
     * Only the ads hear of a resume, because ActivityListener has no resume method.
     */
    public static void onResume(Object e) {
        for (LifecycleListener l : activeAds) l.onResume(e);
    }

    public static void onDestroy(Object e) {
        // Raised before any ad or listener is told, so downloads that are running see it at once.
        appExited = true;
        for (LifecycleListener l : activeAds) l.onDestroy(e);
        for (ActivityListener l : listeners) l.onDestroy(e);
    }

    /** No listener has a back-key method, so there is nothing to hand on. */
    public static void onBackPressed(Object e) {
    }
}
