/*
 * Stand-in for the iFlytek speech SDK's error (SpeechError), which can't be had here: a code from
 * ErrorCode and its description.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (code " + code + ")" : description;
    }
}
