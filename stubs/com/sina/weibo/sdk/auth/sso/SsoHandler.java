/*
 * Stand-in for SsoHandler of the Sina Weibo Android SDK (a sign-in service that can't be had here).
 * When a Weibo client is installed, authorize asks it for the token with startActivityForResult and
 * authorizeCallBack reads its answer (RESULT_OK with the token extras, an "error" extra, or a
 * cancel). Without one, the account on this device grants at once: a token for the app key, a
 * day long, for a uid fixed by the app key and package.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";
    public static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent sso = new Intent().setClassName(WEIBO_PACKAGE, SSO_ACTIVITY)
                .putExtra("appKey", authInfo.getAppKey())
                .putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope())
                .putExtra("packagename", authInfo.getPackageName());
        if (activity.getPackageManager().resolveActivity(sso, 0) != null) {
            activity.startActivityForResult(sso, REQUEST_CODE);
            return;
        }
        String key = authInfo.getAppKey() + ":" + authInfo.getPackageName();
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes(key.getBytes()).getMostSignificantBits() >>> 1));
        values.putString("access_token", authInfo.getAppKey() + "." + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
