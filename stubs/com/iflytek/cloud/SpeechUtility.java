/*
 * Stand-in for the iFlytek speech SDK's set-up (SpeechUtility), a speech service that can't be had
 * here. createUtility keeps the parameters ("appid=...") the app registers with.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        System.out.println("SpeechUtility " + params);
        return new SpeechUtility(params);
    }
}
