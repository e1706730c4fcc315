/*
 * Stand-in for the platform's Google Play Games bridge (GoogleSdk), which needs Google Play services
 * that can't be had here. A local player: connectGoogle signs in, achievements unlocked and steps
 * added are kept in this process, and each call answers its Callback (0 done, -1 not signed in).
 */
package com.beldelin.platform.android.google;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleSdk {

    public interface Callback {
        void onComplete(int retCode, String retMsg);
    }

    public static boolean connected;
    public static final Set<String> unlocked = new LinkedHashSet<String>();
    /* steps added so far, per achievement id */
    public static final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();
    /* what the last showAchievements showed */
    public static String shown;

    public static void connectGoogle(Activity activity, boolean interactive, Callback callback) {
        connected = true;
        System.out.println("GoogleSdk connected");
        callback.onComplete(0, "connected");
    }

    public static void unlockAchievements(Activity activity, String id, Callback callback) {
        if (!connected) {
            callback.onComplete(-1, "not signed in");
            return;
        }
        unlocked.add(id);
        callback.onComplete(0, id);
    }

    public static void incrementAchievements(Activity activity, String id, int count, Callback callback) {
        if (!connected) {
            callback.onComplete(-1, "not signed in");
            return;
        }
        Integer now = steps.get(id);
        steps.put(id, (now == null ? 0 : now) + count);
        callback.onComplete(0, id + ":" + steps.get(id));
    }

    public static void showAchievements(Activity activity) {
        shown = "unlocked " + unlocked + ", steps " + steps;
        System.out.println("GoogleSdk achievements: " + shown);
    }
}
