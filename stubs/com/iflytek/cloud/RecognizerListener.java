/*
 * Stand-in for the iFlytek speech SDK's recognition callbacks (RecognizerListener), which can't be
 * had here.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onVolumeChanged(int volume);

    void onBeginOfSpeech();

    void onError(SpeechError error);

    void onEndOfSpeech();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
