/*
 * Stand-in for the iFlytek speech SDK's parameter names (SpeechConstant), which can't be had here:
 * the names XFVoice sets, and the cloud engine type.
 */
package com.iflytek.cloud;

public class SpeechConstant {
    /* with a null value, clears every parameter */
    public static final String PARAMS = "params";
    public static final String DOMAIN = "domain";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    /* "-1": the caller gives the audio through writeAudio */
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String ASR_DWA = "asr_dwa";
}
