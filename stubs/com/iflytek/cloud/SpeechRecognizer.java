/*
 * Stand-in for the iFlytek speech SDK's dictation recogniser (SpeechRecognizer), a speech service
 * that can't be had here. It recognises no speech: a session takes audio through writeAudio, and
 * stopListening answers the listener, later on the main thread, with one last result in the
 * dictation JSON form ({"ws":[{"cw":[{"w":...}]}]}) whose one word tells how many bytes of audio
 * came, or with an error when none came. cancel drops the session's answers.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening;
    /* counts sessions, so answers of a cancelled session are dropped */
    private int session;
    private int bytes;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        session++;
        bytes = 0;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    /* 16-bit PCM; the volume (0-30) follows the loudest sample */
    public int writeAudio(byte[] buffer, int offset, int length) {
        if (!listening) {
            return ErrorCode.ERROR_NOT_LISTENING;
        }
        int loudest = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        bytes += length;
        final int volume = loudest * 30 / 32768;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onVolumeChanged(volume);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        final int got = bytes;
        answer(new Runnable() {
            @Override
            public void run() {
                if (got == 0) {
                    listener.onError(new SpeechError(ErrorCode.ERROR_NO_AUDIO, "no audio"));
                    return;
                }
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(result("<" + got + " bytes>")), true);
            }
        });
    }

    public void cancel() {
        listening = false;
        session++;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void answer(final Runnable runnable) {
        final int current = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == session) {
                    runnable.run();
                }
            }
        });
    }

    static String result(String word) {
        try {
            JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
