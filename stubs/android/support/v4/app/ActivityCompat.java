/*
 * Stand-in for ActivityCompat of Google's Android support library (android.support.v4), which the
 * registries here do not serve. Only the member the project calls; it hands on to the platform.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * No API-level check here, unlike the support library, which returns false below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
