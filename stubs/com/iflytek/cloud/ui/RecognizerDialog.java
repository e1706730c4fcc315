/*
 * Stand-in for the iFlytek speech SDK's dictation dialog (RecognizerDialog), a speech service that
 * can't be had here. A plain dialog that asks the player to speak; there is no microphone here, so
 * no audio comes, and closing it answers the listener with the no-audio error.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Speak now");
        setContentView(text);
        initListener.onInit(ErrorCode.SUCCESS);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onError(new SpeechError(ErrorCode.ERROR_NO_AUDIO, "no audio"));
        }
    }
}
