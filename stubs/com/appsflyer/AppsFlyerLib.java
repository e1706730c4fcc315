/*
 * Stand-in for the AppsFlyer attribution SDK (AppsFlyerLib), an outside service that can't be had
 * here. init, startTracking and trackEvent print and keep what would be reported, in order.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /* "init <key>", "startTracking", then "<event> {values}" for each event */
    public final List<String> events = new ArrayList<String>();
    AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // The listener is kept but never called, unlike the SDK, which answers it with conversion
        // data.
        this.listener = listener;
        keep("init " + devKey);
    }

    public void startTracking(Application application) {
        keep("startTracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        keep(eventName + (eventValues == null ? "" : " " + new TreeMap<String, Object>(eventValues)));
    }

    private void keep(String event) {
        System.out.println("AppsFlyer " + event);
        events.add(event);
    }
}
