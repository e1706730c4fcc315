/*
 * Stand-in for WeiboAuthListener of the Sina Weibo Android SDK: the answer to an authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /* values holds uid, access_token and expires_in (seconds) */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
