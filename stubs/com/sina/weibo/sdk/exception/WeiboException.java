/*
 * Stand-in for WeiboException of the Sina Weibo Android SDK: a failed authorisation.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
