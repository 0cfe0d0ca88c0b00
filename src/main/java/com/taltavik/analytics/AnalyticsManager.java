/*
 * Forwards analytics to Flurry using the activity and config held by com.taltavik.AdManager. init
 * starts Flurry only when the config has a flurry_key; sessions and events are sent with the same
 * activity. Exceptions from the Flurry calls are printed and swallowed.
 */
package com.taltavik.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.taltavik.AdManager;
import com.taltavik.platform2.KeyValueDictionary;
import com.taltavik.platform2.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    /**
     * Reused by every logEvent call and cleared first, so one event's parameters don't carry into
     * the next.
     */
    private static Map<String,String> eventParams=new HashMap<String, String>();

    public static void init(){
        Logger.log("Analytics Manager init");

        if(AdManager.config.get("flurry_key")==null) {
            Logger.log("flurry not found");
            return;
        }

        try {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init((Context) AdManager.activity, (String)AdManager.config.get("flurry_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startSession()
    {
        Logger.log("Analytics Manager startSession");

        try {
            FlurryAgent.onStartSession((Context) AdManager.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void endSession()
    {
        Logger.log("Analytics Manager endSession");

        try {
            FlurryAgent.onEndSession((Context) AdManager.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void logEvent(String eventName, KeyValueDictionary parameters, boolean timed)
    {
        Logger.log("Analytics Manager logEvent:"+eventName);

        eventParams.clear();
        if(parameters!=null) {
            Object[] keys = parameters.keys();
            // Only warns; all the parameters are still passed to Flurry.
            if (keys.length > 10)
                Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 PARAMETERS SUPPORTED WITH EACH EVENT)");

            for (int i = 0; i < keys.length; i++) {
                // Keys and values are sent in their toString forms.
                eventParams.put(keys[i].toString(), parameters.get(keys[i]).toString());
            }
        }
        try {
            FlurryAgent.logEvent(eventName, eventParams, timed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
