/*
 * Stand-in for the iFlytek speech SDK's result codes (ErrorCode), which can't be had here: success
 * and the two failures the stand-in recogniser can give.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /* the session ended with no audio */
    public static final int ERROR_NO_AUDIO = 1001;
    /* audio came while no session was listening */
    public static final int ERROR_NOT_LISTENING = 1002;
}
