/*
 * Runs Weibo single sign-on inside an ActivityControl. onCreate reads the app key from the proxy's
 * metadata bundle, builds an AuthInfo and SsoHandler on the host activity, and starts
 * authorization at once with a WeiboAuthCallback bound to this object. onActivityResult passes
 * each activity result back to the SsoHandler so the SDK can finish the flow it started. The login
 * listener comes in through the constructor and sits beside the host activity and token in
 * package-visible fields.
 */
package com.beldelin.platform.android.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import center.helps.sdk.android.common.ActivityControl;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboControl extends ActivityControl {
    private String appKey;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private WeiboAuthListener authListener = new WeiboAuthCallback(this);
    Activity hostActivity;
    Beldelin.LoginListener loginListener;
    Oauth2AccessToken accessToken;

    private BeldelinProxy proxy;

    public WeiboControl(Beldelin.LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is inherited from ActivityControl and read after super.onCreate; checkBrowser
        // depends on this copy, so it can only be used after onCreate.
        hostActivity = activity;
        proxy = BeldelinProxy.getInstance();
        Bundle meta = proxy.getMetaData();
        appKey = meta.getString("Beldelin.weibo_appkey");
        authInfo = new AuthInfo(hostActivity, appKey, "https://api.weibo.com/oauth2/default.html", "");
        ssoHandler = new SsoHandler(hostActivity, authInfo);
        // Authorization starts as soon as the control is created, and its result only arrives
        // through onActivityResult below.
        ssoHandler.authorize(authListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives before onCreate has built the handler is ignored rather than
        // causing a NullPointerException.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when the package manager knows the package, counting retained but uninstalled
     * packages because of GET_UNINSTALLED_PACKAGES. A null or empty name returns false without any
     * lookup.
     */
    public boolean checkBrowser(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            hostActivity.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
