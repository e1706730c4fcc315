/*
 * Passes objects to activities that have not been created yet. Each object is stored in a
 * synchronized map under a new id from a shared counter, and the id travels in an intent extra.
 * The new activity then removes the object from the map by that id. putCallback and startActivity
 * draw from the same counter, so their ids don't collide.
 */
package center.helps.sdk.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 按编号暂存对象，供新启动的Activity取回
 */
public class ActivityUtil {

    static AtomicLong idCounter = new AtomicLong(0);
    @SuppressLint("UseSparseArrays")
    static Map<Long, Object> pendingObjects = Collections.synchronizedMap(new HashMap<Long, Object>());

    static long putCallback(Object callback) {
        // Ids start at 1, so 0 stands for "no object" and nothing is stored for null.
        if (callback == null) return 0;
        long id = idCounter.incrementAndGet();
        pendingObjects.put(id, callback);
        return id;
    }

    public static Activity removeActivity(Activity activity) {
        // Without an "oldActivity" extra the id is 0, which is never stored, so null is returned.
        return (Activity) pendingObjects.remove(activity.getIntent().getLongExtra("oldActivity", 0));
    }

    public static Object removeCallback(long callback) {
        return pendingObjects.remove(callback);
    }

    public static void start(Context context, ActivityControl callback) {
        new ActivityStarter(context, callback).start();
    }

    public static void startActivity(Activity activity, Intent intent) {
        long callback = idCounter.incrementAndGet();
        pendingObjects.put(callback, activity);
        // The new activity gets this id and can fetch the launching activity with removeActivity.
        intent.putExtra("oldActivity", callback);
        activity.startActivity(intent);
    }
}
