/*
 * Maps each of the three Weibo SDK outcomes for a WeiboControl onto one loginListener.onComplete
 * call, then finishes the control's host activity.
 */
package com.beldelin.platform.android.weibo;

import android.os.Bundle;

import com.beldelin.platform.android.BeldelinEntity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权结果：有效令牌作为该微博用户的登录结果交给loginListener（0），取消或出错回调非0；之后关闭宿主Activity
 */
final class WeiboAuthCallback implements WeiboAuthListener {

    final WeiboControl control;

    WeiboAuthCallback(WeiboControl control) {
        this.control = control;
    }

    @Override
    public void onComplete(Bundle values) {
        // The parsed token is stored on the control even when it is not valid, so
        // control.accessToken always holds the latest attempt.
        control.accessToken = Oauth2AccessToken.parseAccessToken(values);
        if (control.accessToken.isSessionValid()) {
            String uid = control.accessToken.getUid();
            // The entity gets the token string, "weibo" plus the uid (uid 123 gives weibo123), and
            // the bare uid.
            control.loginListener.onComplete(0, "login success",
                    new BeldelinEntity(control.accessToken.getToken(), "weibo" + uid, uid));
        } else {
            control.loginListener.onComplete(-1, "invalid token", null);
        }
        // Finishing comes after the listener call in every branch, so the listener runs while the
        // host activity is still alive.
        control.hostActivity.finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        control.loginListener.onComplete(-1, e.getMessage(), null);
        control.hostActivity.finish();
    }

    @Override
    public void onCancel() {
        control.loginListener.onComplete(-2, "login cancel", null);
        control.hostActivity.finish();
    }
}
