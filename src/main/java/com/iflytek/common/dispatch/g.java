/*
 * Forwards b's a(message, code) calls to d.access$2300 with its owner.
 */
package com.iflytek.common.dispatch;

final class g implements b {
    final d a;

    g(d owner) {
        this.a = owner;
    }

    @Override
    public final void a(String message, int code) {
        d.access$2300(this.a, message, code);
    }
}
