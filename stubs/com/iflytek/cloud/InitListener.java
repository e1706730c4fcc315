/*
 * Stand-in for the iFlytek speech SDK's engine start-up callback (InitListener), which can't be had
 * here.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
