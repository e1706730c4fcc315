/*
 * Stand-in for the iFlytek speech SDK's recognition result (RecognizerResult), which can't be had
 * here: one result in the dictation JSON form.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
