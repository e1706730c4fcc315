/*
 * Stand-in for an internal dispatcher of the iFlytek speech SDK (com.iflytek.common.dispatch.d),
 * which can't be had here. Only what its adapter g reaches: the accessor that hands it a message
 * and a code, which it keeps.
 */
package com.iflytek.common.dispatch;

class d {

    String message;
    int code;

    private void a(String message, int code) {
        this.message = message;
        this.code = code;
    }

    static void access$2300(d owner, String message, int code) {
        owner.a(message, code);
    }
}
