/*
 * Wraps a cloud speech recognizer for Mandarin dictation with punctuation. EnableXunFei creates
 * the SDK utility, recognizer and dialog once. IatStart clears the previous session, applies
 * parameters, and runs either the dialog or a listener-driven session. Listener callbacks append
 * parsed text to m_strIatResultAll and call OnIatFinished, which sets the flags callers poll.
 * pcm2Txt feeds a stored PCM file from the voicedata directory into a listener session. setDataDir
 * must run before pcm2Txt or a dialog session, because both build file paths from
 * m_strVoiceDatDir.
 */
package com.beldelin.nogi;

import android.app.Activity;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class XFVoice {

    String app_tag = "xfvoice";
    /**
     * EnableXunFei reads this static value to build the "appid=..." parameter for createUtility,
     * so a change takes effect only at the next creation, which needs destroy first.
     */
    public static String xfvoice_android_appid = "YOUR_XFVOICE_APPID";
    /**
     * Set by setDataDir with a trailing slash so file names can be appended directly, and null
     * until then.
     */
    String m_strVoiceDatDir;
    String m_strLogsDir;
    String m_strLogFilePath;

    /**
     * These three helpers only add a prefix and pass the text to LogWriter.writeLog2.
     */
    void showErr(String strInfo) {
        LogWriter.writeLog2 ("showErr:" + strInfo);
    }

    void showTip(String strInfo) {
        LogWriter.writeLog2("Tip:" + strInfo);
    }


    void ShowDbgInfo(String strInfo) {
        LogWriter.writeLog2("Dbg:" + strInfo);
    }

    /**
     * After destroy, mIat is null and m_bXunFeiInitOnce is false, so EnableXunFei creates it again.
     */
    public void destroy()
    {
        LogWriter.writeLog2("xfvoice destroying.");
        // When the engine is disabled, the recognizer and m_bXunFeiInitOnce are left untouched, so
        // a later EnableXunFei(true) reuses them.
        if (m_bEnableXunFei) {
            if (mIat != null) {
                // cancel comes before destroy so that any running session is ended first.
                mIat.cancel();
                mIat.destroy();
                mIat = null;
                m_bXunFeiInitOnce = false;
            }
        }
    }

    /**
     * Returns 0 when disabled, otherwise the SDK code for writing len bytes from offset 0. It only
     * makes sense during a non-dialog session started by IatStart(false).
     */
    int writeAudio(byte[] audio, int len)
    {
        int iRet = 0;
        if (m_bEnableXunFei) {
            iRet= mIat.writeAudio(audio,0, len);
        }
        return iRet;
    }

    public void setDataDir(String path)
    {
        // For example, path "/sdcard/app" gives "/sdcard/app/voicedata/", so pcm2Txt("42") reads
        // "/sdcard/app/voicedata/42.pcm".
        m_strVoiceDatDir = path + "/voicedata";
        File file = new File(m_strVoiceDatDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        m_strVoiceDatDir  += "/";

        m_strLogsDir = path + "/logs";
        File filelog = new File(m_strLogsDir);
        if (!filelog.exists()) {
            filelog.mkdirs();
        }
        m_strLogsDir  += "/";


        // With the same path this gives "/sdcard/app/logs/xunfeivoice.log".
        m_strLogFilePath = m_strLogsDir + "xunfeivoice.log";

        LogWriter mLog = LogWriter.mLogWriter;
        // Opens the shared LogWriter instance on that file, so later log lines from this class go
        // there.
        mLog.open(m_strLogFilePath, true);
        ShowDbgInfo("xfvoice setDataDir:" +path);
    }


    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int channelConfig = 2;
    private static int sampleRateInHz = 16000;

    /**
     * Only logs. The engine objects are created in EnableXunFei.
     */
    public void init(Activity mainActivity)
    {
        ShowDbgInfo("xfvoice init xx.");
    }

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog iatDialog;
    /**
     * Holds the parsed text of every result chunk in the current session. reset clears it.
     */
    String m_strIatResultAll = "";

    private InitListener mInitListener;
    private RecognizerDialogListener recognizerDialogListener;
    private RecognizerListener recognizerListener;

    /**
     * Defaults to true. Every entry point checks it and does nothing, or returns 0, when it is
     * false.
     */
    boolean m_bEnableXunFei = true;

    void XFInitListener()
    {
        if(!m_bEnableXunFei) {
            ShowDbgInfo("XFInitListener !m_bEnableXunFei.");
            return;
        }
        // The same listener is passed to both the recognizer and the dialog when they are created.
        // It only logs the code, so an init failure changes no flags.
        mInitListener = new InitListener() {

            @Override
            public void onInit(int code) {
                if(!m_bEnableXunFei) return;

                ShowDbgInfo("SpeechRecognizer init() code = " + code);
                if (code != ErrorCode.SUCCESS) {
                    ShowDbgInfo("锟斤拷始锟斤拷失锟斤拷,锟斤拷锟斤拷锟诫：" + code);
                }
            }
        };

    }

    /**
     * Applied only to non-dialog sessions in setParam.
     */
    private String mEngineType = SpeechConstant.TYPE_CLOUD;

    void setParam(boolean bDialog)
    {
        if(!m_bEnableXunFei) {
            ShowDbgInfo("XFInitListener !setParam.");
            return;
        }

        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // Domain and engine type are set only for listener sessions.
        if(!bDialog) {
            // 设置听写引擎
            mIat.setParameter(SpeechConstant.DOMAIN, "iat");
            mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        }

        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "5000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "2000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1"); //Open punctuation

        // 设置音频保存路径；非对话框模式下音频由writeAudio写入
        if (bDialog){
            mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, m_strVoiceDatDir + "/wavaudioyy.pcm");
        }
        else{
            mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        }


        // 修正结果
        mIat.setParameter(SpeechConstant.ASR_DWA, "1");
    }

    public void IatStop()
    {
        showTip("IatStop.");
        // Stopping ends the audio input; the session's result still comes to the listener.
        if (m_bEnableXunFei && mIat != null) mIat.stopListening();
    }

    /**
     * Because reset clears m_isRecognizeFinished, a caller polling isRecognizeFinished sees false
     * after a cancel, not a finished session.
     */
    public void IatCancel()
    {
        showTip("IatCancel.");
        reset();
    }

    /**
     * Builds the listener that IatStart attaches to the dialog on every dialog session.
     */
    void InitRecognizerDialog()
    {
        if(!m_bEnableXunFei) {
            ShowDbgInfo("XFInitListener !InitRecognizerDialog.");
            return;
        }
        recognizerDialogListener = new RecognizerDialogListener() {

            // 返回听写结果
            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // Each chunk's JSON is parsed by JsonParser and appended, so the full text builds
                // up across calls.
                String text = JsonParser.parseIatResult(result.getResultString());
                m_strIatResultAll += text;

                if(isLast) { showTip("iat result Last:" + text); OnIatFinished(true); }
                else showTip("iat result:" + text);
            }


            // 返回错误码
            @Override
            public void onError(SpeechError err) {
                showTip(err.getPlainDescription(true));
                // Marks the session as finished and failed. Any text appended before the error
                // stays in m_strIatResultAll.
                OnIatFinished(false);
            }

        };


    }

    /**
     * Builds the listener that startListening uses for non-dialog sessions, including those fed by
     * pcm2Txt.
     */
    void InitRecognizerListener()
    {
        if(!m_bEnableXunFei) {
            ShowDbgInfo("XFInitListener !InitRecognizerListener.");
            return;
        }

        //using listening
        recognizerListener = new RecognizerListener() {

            // 返回听写结果
            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                String text = JsonParser.parseIatResult(results.getResultString());

                // The tip logs the running total, not just the new chunk.
                m_strIatResultAll += text;
                if (isLast) {
                    showTip("iat 锟斤拷锟斤拷锟斤拷锟斤拷锟斤拷:" + m_strIatResultAll);
                    OnIatFinished(true);
                }
                else {
                    showTip("iat \u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8857\u51e4\u62f7\u951f\u622a\u2605\u62f7" + m_strIatResultAll);
                }
            }

            // 音量改变时的回调
            @Override
            public void onVolumeChanged(int volume) {
                // Logged only after EnableDebugVolume(true).
                if(m_bDebugVolume) ShowDbgInfo("\u951f\u65a4\u62f7\u524d\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8bf4\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5c0f\u951f\u65a4\u62f7" + volume);
                // Keeps the latest level reported by the recognizer.
                m_iVolume = volume;
            }

            //开始说话
            @Override
            public void onBeginOfSpeech() {
                showTip("iat 锟斤拷始说锟斤拷");
            }

            // 错误回调
            @Override
            public void onError(SpeechError error) {
                showTip("iat RecognizerListener SpeechError:" +error.getPlainDescription(true));
                OnIatFinished(false);
            }

            // 结束说话
            @Override
            public void onEndOfSpeech() {
                showTip("iat 锟斤拷锟斤拷说锟斤拷");
            }

            // 扩展接口回调
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };

    }

    boolean m_bDebugVolume  = false;
    public void EnableDebugVolume(boolean bEnable)
    {
        m_bDebugVolume  = bEnable;
    }

    void OnIatFinished(boolean bSucc)
    {
        // m_isAllRecognized is set before m_isRecognizeFinished, so a caller polling from another
        // thread that sees finished also sees the success flag.
        ShowDbgInfo("xfvoice OnIatFinished sucess:" + (bSucc?"success":"failed") + ",IatResultAll:" +m_strIatResultAll);
        // Called by the result and error callbacks, and directly by IatStart and pcm2Txt when they
        // fail early.
        m_isAllRecognized = bSucc;
        m_isRecognizeFinished = true;
    }

    int m_iVolume = 0;

    /**
     * Needs EnableXunFei to have created mIat, iatDialog and the listeners first. It returns 0
     * when disabled without starting anything, and dialog sessions always return 0.
     */
    public  int  IatStart(boolean bDialog)
    {
        String strHint = "xfvoice IatStart.m_bEnableXunFei:" + (m_bEnableXunFei?"Yes":"No");
        showTip(strHint);

        // Cancels any running session and clears the flags and text before the new session starts.
        reset();

        if(m_bEnableXunFei) {
            setParam(bDialog);
            if (bDialog) {
                iatDialog.setListener(recognizerDialogListener);
                iatDialog.show();
            } else {
                int iRet = mIat.startListening(recognizerListener);
                if (iRet != ErrorCode.SUCCESS) {
                    showTip("IatStart failed.\u951f\u65a4\u62f7\u5199\u5931\u951f\u65a4\u62f7,\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8beb\uff1a" + iRet);
                    OnIatFinished(false);
                    // The failure is recorded first, so pollers stop waiting even though -5 is
                    // returned.
                    return -5;
                } else {
                    showTip("IatStart ok.");
                }

            }
        }

        return 0;
    }

    /**
     * Returns 0 when the engine is disabled or the audio was handed over, -5 when listening fails
     * to start, and -1 when voicedata/<strID>.pcm does not exist or can't be sent. Poll
     * isRecognizeFinished for the outcome.
     */
    int pcm2Txt(String strID)
    {
        showTip("pcm2Txt start:" + strID);

        if(!m_bEnableXunFei){
            return 0;
        }

        // A non-dialog session is started so the recognizer takes audio from writeAudio, as set up
        // by setParam(false).
        int iRet = IatStart(false);
        if(iRet < 0)
        {
            String strInfo = String.format("pcm2Txt iat start err voiceid:%s ret:%d.", strID, iRet );
            showTip(strInfo);
            return iRet;
        }

        File fileAudio;
        String strAudioFilePath = m_strVoiceDatDir + strID + ".pcm";

        {
            String strInfo = String.format("pcm2Txt strAudioFilePath:%s", strAudioFilePath);
            ShowDbgInfo(strInfo);
        }

        fileAudio = new File(strAudioFilePath);
        if (!fileAudio.exists()) {
            String strInfo = String.format("pcm2Txt not exites.strAudioFilePath:%s", strAudioFilePath);
            ShowDbgInfo(strInfo);
            // The session is marked failed before returning, so a poller sees the session finish.
            OnIatFinished(false);
            return -1;
        }

        int iLenTotal = 0;
        try {

            InputStream origin = new FileInputStream(strAudioFilePath);
            // The buffer is sized by available(), and the whole file is sent in one writeAudio
            // call.
            iLenTotal = origin.available();
            byte audiodata[] = new byte[iLenTotal];
            DataInputStream is = new DataInputStream(new BufferedInputStream(origin));
            is.read(audiodata);
            is.close();

            // The return code is only logged. The recognition outcome arrives later through
            // recognizerListener.
            int iRet1 = mIat.writeAudio(audiodata, 0, audiodata.length );
            String strInfo = String.format("writeAudio len:%d iRet:%d", audiodata.length, iRet1);
            ShowDbgInfo(strInfo);

        } catch (Exception e) {
            LogWriter.writeLog2("pcm2Txt exception:"+ e);
            OnIatFinished(false);
            return -1;
        }

        // Stopping ends the audio input. The text then comes through onResult with isLast, or
        // through onError.
        mIat.stopListening();
        String strInfo = String.format("pcm2Txt all written.iLenTotal:%d strAudioFilePath:%s", iLenTotal, strAudioFilePath );
        ShowDbgInfo(strInfo);

        return 0;
    }



    /**
     * Volatile because callers poll it while SDK callbacks set it.
     */
    volatile boolean m_isRecognizeFinished  = false;
    boolean m_isAllRecognized  = false;

    /**
     * Guards the one-time creation in EnableXunFei. destroy clears it.
     */
    boolean m_bXunFeiInitOnce = false;

    /**
     * Clears the per-session state, then cancels any active session. stopListening is called only
     * if the recognizer still reports listening after the cancel.
     */
    void reset() {
        m_isRecognizeFinished = false;
        m_isAllRecognized = false;
        m_strIatResultAll = "";

        if(m_bEnableXunFei) {
            if (mIat != null) {
                mIat.cancel();
                if (mIat.isListening()) {
                    mIat.stopListening();
                }
            }
        }
    }

    public String getIatResultAll()
    {
        return m_strIatResultAll;
    }

    /**
     * Becomes true when a session ends in success or failure. IatStart and IatCancel reset it to
     * false.
     */
    public boolean isRecognizeFinished()
    {
        return m_isRecognizeFinished;
    }

    /**
     * Meaningful only once isRecognizeFinished returns true.
     */
    public boolean isAllRecognized()
    {
        return m_isAllRecognized;
    }

    public void EnableXunFei(Activity  appContext, boolean bEnable)
    {
        String strInitSDKInfo = "ver 201603151809.EnableXunFei :" + (bEnable?"Enable":"Disabled");
        ShowDbgInfo(strInitSDKInfo);

        // Passing false only clears the flag, and the created objects are kept.
        m_bEnableXunFei = bEnable;
        if(!m_bEnableXunFei){
            return;
        }


        // Engine objects are created once until destroy; later calls with bEnable true only turn
        // the flag back on and reuse mIat and iatDialog.
        if (m_bXunFeiInitOnce) {
            ShowDbgInfo("EnableXunFei already initiated!");
            return;
        } else {
            m_bXunFeiInitOnce = true;
            ShowDbgInfo("EnableXunFei XunFeiInitOnce.");
        }

        // bPrepared is true only on a thread without a Looper. One is prepared for the creation
        // calls below and quit afterwards.
        boolean bPrepared = Looper.myLooper() == null;
        if(bPrepared){
            Looper.prepare();
        }

        // The listeners must exist before createRecognizer and the RecognizerDialog constructor,
        // because mInitListener is passed to them there.
        InitRecognizerListener();
        InitRecognizerDialog();
        XFInitListener();
        // 设置你申请的应用appid
        StringBuilder param = new StringBuilder();
        param.append("appid="+xfvoice_android_appid+"");
        // The utility is created with the app id before the recognizer and dialog are built from
        // the same context.
        SpeechUtility.createUtility(appContext, param.toString());
        mIat = SpeechRecognizer.createRecognizer(appContext, mInitListener);
        iatDialog = new RecognizerDialog(appContext, mInitListener);
        // Only a looper prepared here is stopped; a thread's own loop, such as the main thread's, runs on.
        if(bPrepared) Looper.myLooper().quit();
    }

}
