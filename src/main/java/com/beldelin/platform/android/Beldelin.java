/*
 * Holds the platform's shared static state and declares the callback interfaces its features use.
 * That state is the region, language, signed-in user and application context. init stores the
 * context and loads BeldelinConf, and setLoginUser can persist the user only after init has run.
 * setLocation and setLang turn null into "", so readers such as BeldelinLang call string methods
 * without a null check. asyncRequest runs a blocking request on a new thread and calls its
 * listener from that thread.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import center.helps.sdk.android.HelpsCenter;
import center.helps.sdk.android.common.CommonUtil;

import java.util.Locale;

/**
 * 平台的公共状态与回调接口
 */
public class Beldelin {

    /* 游戏设置的地区与语言，永不为null */
    private static String location = "";
    private static String lang = "";
    /* 已登录用户，null表示未登录 */
    private static String userId;
    /* BeldelinProxy.init交给平台的Activity的应用上下文 */
    static Context context;

    public interface initCallback {
        void onComplete(int retCode, Object data);
    }

    public interface LogoutListener {
        void onLogout(Object data);
    }

    public interface PurchaseListener {
        void onComplete(int retCode, String retMsg);
    }

    public interface PurchaseDialogListener {
        void onComplete(int retCode, String retMsg);
    }

    public interface LoginListener {
        void onComplete(int retCode, String retMsg, BeldelinEntity entity);
    }

    public interface ExitCallback {
        void onComplete();

        void onNodialog();
    }

    /**
     * asyncRequest的结果回调
     */
    public interface RequestListener {
        void onComplete(String response);

        void onFailure(Exception e);
    }

    /**
     * 平台取得宿主Activity时调用：记住应用上下文并载入平台设置
     */
    public static void init(Context activity) {
        // Keeping the application context stops this static field from holding an Activity.
        context = activity.getApplicationContext();
        BeldelinConf.getConf().load(context);
    }

    public static String getLocation() {
        return location;
    }

    public static void setLocation(String location) {
        Beldelin.location = location == null ? "" : location;
    }

    public static String getLang() {
        return lang;
    }

    public static void setLang(String lang) {
        Beldelin.lang = lang == null ? "" : lang;
    }

    public static String getSystemLocation(Context context) {
        // Reads the system-wide locale, so an app-level locale override does not change it; for
        // example, en_US gives "us". Lowercasing with Locale.ROOT keeps the result the same
        // whatever the device's language.
        return Resources.getSystem().getConfiguration().locale.getCountry().toLowerCase(Locale.ROOT);
    }

    public static String getSystemLang(Context context) {
        return HelpsCenter.getInstance().getSystemLang();
    }

    public static boolean isLogin() {
        // Depends only on the in-memory field, so after a process restart this is false until
        // setLoginUser runs again, even if uid is still in the preferences.
        return userId != null;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * 登录得到用户时设置，登出时传null；用户编号同时存入BeldelinUser
     */
    static void setLoginUser(String userId) {
        Beldelin.userId = userId;
        // Before init, context is null and only the in-memory user changes.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("BeldelinUser", Context.MODE_PRIVATE).edit();
            // A null user removes the uid key rather than storing null.
            if (userId == null) editor.remove("uid");
            else editor.putString("uid", userId);
            editor.apply();
        }
    }

    public static String getOpenUDID(Context context) {
        return CommonUtil.getDeviceUuid(context);
    }

    /**
     * 在后台线程请求url，结果交给callback
     */
    public static void asyncRequest(final String url, final Bundle params, final String method, final RequestListener callback) {
        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    // openUrl blocks, which is why it runs on this thread; an exception goes to
                    // onFailure, and a null callback simply drops the result.
                    response = CommonUtil.openUrl(url, method, params, "");
                } catch (Exception e) {
                    CommonUtil.logd("Beldelin", "asyncRequest:" + e.getMessage());
                    if (callback != null) callback.onFailure(e);
                    return;
                }
                // The callback runs on this worker thread, not the main thread, so a listener that
                // touches views must post back to the UI thread.
                if (callback != null) callback.onComplete(response);
            }
        }.start();
    }
}
