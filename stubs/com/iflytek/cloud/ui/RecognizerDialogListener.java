/*
 * Stand-in for the iFlytek speech SDK's dictation dialog callbacks (RecognizerDialogListener),
 * which can't be had here.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
