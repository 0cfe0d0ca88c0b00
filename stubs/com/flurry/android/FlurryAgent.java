package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for Flurry analytics (sends nothing): it keeps what it is given in static lists a test
 * can read.
 */
public class FlurryAgent {
    public static String apiKey;
    /** "start" and "end", one per session call, in order. */
    public static final List<String> sessions = new CopyOnWriteArrayList<String>();
    /** The event names, and beside each a copy of its parameters. */
    public static final List<String> events = new CopyOnWriteArrayList<String>();
    public static final List<Map<String, String>> eventParams = new CopyOnWriteArrayList<Map<String, String>>();

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        sessions.add("start");
    }

    public static void onEndSession(Context context) {
        sessions.add("end");
    }

    /**
     * The timed flag is ignored; Flurry would start a timed event, ended later by endTimedEvent.
     */
    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        eventParams.add(new HashMap<String, String>(params));
        events.add(name);
    }
}
