/*
 * Stand-in for an internal callback of the iFlytek speech SDK (com.iflytek.common.dispatch.b),
 * which can't be had here: the one member its adapter g implements.
 */
package com.iflytek.common.dispatch;

interface b {
    void a(String message, int code);
}
