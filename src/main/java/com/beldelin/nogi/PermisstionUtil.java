/*
 * Finds which of a set of runtime permissions the app still lacks and requests only those. When
 * none are missing, it runs the caller's callback at once.
 */
package com.beldelin.nogi;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermisstionUtil {

    // 录音
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    /**
     * 返回permissions中尚未授予的权限，全部已授予时为空数组
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // Checking against this process's own pid and uid tests the app itself. For example,
            // {RECORD_AUDIO} already granted gives an empty array.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * 向用户申请尚未授予的权限，结果回到activity的onRequestPermissionsResult(requestCode)；
     * 已全部授予时不再申请，直接运行granted（可为null）
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, String name, Runnable granted) {
        String[] denied = getDeniedPermissions(activity, permissions);
        if (denied.length == 0) {
            if (granted != null) {
                granted.run();
            }
            return;
        }
        // name is used only in this log line.
        Log.i("PermisstionUtil", "request " + name + ", code " + requestCode);
        // granted is not run on this path; the caller must act on the outcome in
        // onRequestPermissionsResult with the same requestCode.
        activity.requestPermissions(denied, requestCode);
    }
}
